/*
 * Cycles the notice titles of a NoticeModel through this TextView and reports a tap on the notice
 * showing at that moment. setDataAndClickListener goes back to the first notice and starts the
 * timer. pause and resume remove and repost it, and stop also drops the list.
 */
package com.welvodor.breader.bookshelf.view.notice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welvodor.breader.bookshelf.model.NoticeModel;

import java.util.List;

/**
 * 书架公告栏：一条一条轮播公告标题，点击回调当前公告
 */
public class NoticeView extends TextView {

    private static final long INTERVAL = 3000;

    private List<NoticeModel.NoticeInfo> notices;
    private int index;
    private NoticeClickListener listener;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps around: three notices show 0, 1, 2, 0.
            index = (index + 1) % notices.size();
            showNotice();
            postDelayed(this, INTERVAL);
        }
    };

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && notices != null && !notices.isEmpty()) {
                    listener.onNoticeClick(index, notices.get(index).id);
                }
            }
        });
    }

    /**
     * The list must be non-empty, because showNotice reads the notice at index 0 directly.
     */
    public void setDataAndClickListener(NoticeModel model, NoticeClickListener listener) {
        this.notices = model.noticeInfoList;
        this.listener = listener;
        index = 0;
        showNotice();
        resume();
    }

    private void showNotice() {
        setText(notices.get(index).title);
    }

    public void pause() {
        removeCallbacks(next);
    }

    /**
     * Only two or more notices get a timer; a single notice stays on screen without one.
     */
    public void resume() {
        removeCallbacks(next);
        if (notices != null && notices.size() > 1) {
            postDelayed(next, INTERVAL);
        }
    }

    public void stop() {
        removeCallbacks(next);
        notices = null;
    }
}
