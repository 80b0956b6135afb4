package com.welvodor.breader.bookshelf.model;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/bookshelf/noticeList data: the notices of the shelf's notice bar.
 */
public class NoticeModel {
    public List<NoticeInfo> noticeInfoList = new ArrayList<>();

    public static class NoticeInfo {
        public String id;
        public String title;
        /**
         * The notice's page (/page/notice?id=).
         */
        public String url;
    }
}
