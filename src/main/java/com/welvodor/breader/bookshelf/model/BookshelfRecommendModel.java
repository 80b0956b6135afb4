package com.welvodor.breader.bookshelf.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/bookshelf/recommendBookList data: one page of recommendations for an empty shelf.
 */
public class BookshelfRecommendModel {
    public List<BookInfo> bookInfoList = new ArrayList<>();
}
