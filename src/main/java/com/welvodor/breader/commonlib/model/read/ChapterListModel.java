package com.welvodor.breader.commonlib.model.read;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/read/chapterList data: the book and its catalogue.
 */
public class ChapterListModel {
    public BookInfo bookInfo = new BookInfo();
    public List<ChapterInfo> chapterList = new ArrayList<>();
}
