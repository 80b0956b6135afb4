package com.welvodor.breader.bookshelf.view.notice;

/**
 * 公告点击：position 为公告序号，noticeId 为公告 id
 */
public interface NoticeClickListener {
    void onNoticeClick(int position, String noticeId);
}
