package com.welvodor.breader.bookshelf.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/bookshelf/recommendBook data: the preset books to put on the shelf (given once).
 */
public class BookshelfPushRecommendModel {
    public List<BookInfo> bookInfoList = new ArrayList<>();
}
