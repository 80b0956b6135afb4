package com.welvodor.breader.bookshelf.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/bookshelf/history data: the books read, latest first, each with the last chapter read
 * (chapterNum, chapterName) and the time read.
 */
public class HistoryModel {
    public List<BookInfo> historyList = new ArrayList<>();
}
