package com.welvodor.breader.commonlib.model.read;

/**
 * A book as the server sends it (shelf, store lists, history), and, for a priced chapter the
 * server refused, that chapter with the reader's account (chapterNum ... accountInfo). The shelf
 * adds the local time and recommend flag; the reader adds its position (elementNum/Offset).
 * Filled from JSON through JsonUtil; JSON key = field name.
 */
public class BookInfo {

    public String bookId;
    public String bookName;
    public String author;
    public boolean isSerial;
    public int chapterTotalNum;
    public String bookCoverUrl;
    /**
     * True when no chapter of the book is priced.
     */
    public boolean isFree;
    /**
     * 0 hides the VIP button of the buy panel, 1 shows it.
     */
    public int canVip;
    public IncentiveVideoInfo incentiveVideoInfo;

    public int chapterNum;
    public String chapterId;
    public String chapterName;
    public int chapterPrice;
    public AccountInfo accountInfo = new AccountInfo();

    public int elementNum;
    public int elementOffset;
    public long time;
    public boolean recommendToBookshelf;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setSerial(boolean serial) {
        isSerial = serial;
    }

    public int getChapterTotalNum() {
        return chapterTotalNum;
    }

    public void setChapterTotalNum(int chapterTotalNum) {
        this.chapterTotalNum = chapterTotalNum;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public boolean isFree() {
        return isFree;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getChapterPrice() {
        return chapterPrice;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public int getElementNum() {
        return elementNum;
    }

    public int getElementOffset() {
        return elementOffset;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRecommendToBookshelf(boolean recommendToBookshelf) {
        this.recommendToBookshelf = recommendToBookshelf;
    }

    /**
     * Status 0 shows the reward-video button disabled, 1 enabled with the title, 2 hides it.
     */
    public static class IncentiveVideoInfo {
        public int status;
        public String title;
    }

    /**
     * The reader's money: balance (书币) and scrolls (书券).
     */
    public static class AccountInfo {
        private int balance;
        private int scrolls;

        public int getBalance() {
            return balance;
        }

        public int getScrolls() {
            return scrolls;
        }
    }
}
