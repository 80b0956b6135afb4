/*
 * Wraps a loaded chapter's full text. Its size is the text length, and its name is the text before
 * the first newline, or the whole text if there is no newline.
 */
package com.welvodor.breader.bookview.view.bookView.parser.model;

import com.welvodor.breader.commonlib.model.read.ChapterInfo;

/**
 * 已载入的章节：章节文件的文字，每个字一个位置（0 .. size-1）
 */
public class Chapter extends ChapterInfo {
    private final String text;

    public Chapter(int chapterNum, String text) {
        this.text = text;
        this.size = text.length();
        setChapterNum(chapterNum);
        // 章节文件第一行是章节名
        int end = text.indexOf('\n');
        setChapterName(end < 0 ? text : text.substring(0, end));
    }

    public String getText() {
        return text;
    }

    public int getLength() {
        return size;
    }

    /**
     * Index of the last character; it is -1 for an empty text.
     */
    public int getEndPosition() {
        return size - 1;
    }
}
