package com.welvodor.breader.commonlib.model.read;

/**
 * /api/read/chapterContent data: one chapter's text.
 */
public class ChapterContentModel {
    public String chapterId;
    public int chapterNum;
    public String chapterName;
    public String content;
}
