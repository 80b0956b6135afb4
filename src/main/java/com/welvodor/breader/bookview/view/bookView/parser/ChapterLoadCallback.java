/*
 * Lets the parser locate chapter files and report load results; getChapterPath names the chapter
 * in failure reports.
 */
package com.welvodor.breader.bookview.view.bookView.parser;

/**
 * 章节加载回调
 */
public interface ChapterLoadCallback {

    String getChapterPath(String bookId, int chapterNum);

    /**
     * 本地章节文件路径，未下载时返回null
     */
    String getChapterFile(String bookId, int chapterNum);

    void onLoadSuccess();

    void onLoadFailed(String chapterPath);
}
