package com.welvodor.breader.commonlib.model;

import org.json.JSONObject;

/**
 * One item of data.bookInfo of /api/bookshelf/bookUpdateInfo: a shelf book's latest chapter.
 */
public class BookUpdateInfo {
    public String bookId;
    public String bookName;
    public int chapterTotalNum;
    public String lastChapterName;
    public String updateTime;

    /**
     * Only opt lookups, so a missing key leaves "" or 0; a null item leaves every field unset.
     */
    public BookUpdateInfo(JSONObject item) {
        if (item != null) {
            bookId = item.optString("bookId");
            bookName = item.optString("bookName");
            chapterTotalNum = item.optInt("chapterTotalNum");
            lastChapterName = item.optString("lastChapterName");
            updateTime = item.optString("updateTime");
        }
    }
}
