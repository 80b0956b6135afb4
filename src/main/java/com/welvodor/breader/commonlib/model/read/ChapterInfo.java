package com.welvodor.breader.commonlib.model.read;

/**
 * One chapter of a book's catalogue (server chapterList item, ChapterDirectoryDao row) and the
 * reader's place in it: chapterOffset within the chapter, bookOffset within the book, size of the
 * composed chapter. JSON key = field name.
 */
public class ChapterInfo {

    private String bookId;
    private String chapterId;
    private int chapterNum;
    private String chapterName;
    private String chapterUrl;
    private String timestamp;
    private int bookOffset;
    private int chapterOffset;
    private boolean isAd;
    /**
     * Set by the reader's chapter model when it holds the composed chapter.
     */
    protected int size;

    public String getBookID() {
        return bookId;
    }

    public void setBookID(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getBookOffset() {
        return bookOffset;
    }

    public void setBookOffset(int bookOffset) {
        this.bookOffset = bookOffset;
    }

    public int getChapterOffset() {
        return chapterOffset;
    }

    public void setChapterOffset(int chapterOffset) {
        this.chapterOffset = chapterOffset;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setIsAd(boolean isAd) {
        this.isAd = isAd;
    }

    public int getSize() {
        return size;
    }

    /**
     * A plain copy with every field, the size included (read through getSize, so a subclass's
     * size is kept).
     */
    public ChapterInfo cloneChapterinfo() {
        ChapterInfo copy = new ChapterInfo();
        copy.bookId = bookId;
        copy.chapterId = chapterId;
        copy.chapterNum = chapterNum;
        copy.chapterName = chapterName;
        copy.chapterUrl = chapterUrl;
        copy.timestamp = timestamp;
        copy.bookOffset = bookOffset;
        copy.chapterOffset = chapterOffset;
        copy.isAd = isAd;
        copy.size = getSize();
        return copy;
    }
}
