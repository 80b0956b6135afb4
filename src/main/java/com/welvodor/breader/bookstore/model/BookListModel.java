package com.welvodor.breader.bookstore.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/bookstore/bookInfoList data: one page of a sub-classify, ranking, book list or related
 * list.
 */
public class BookListModel {
    public List<BookInfo> bookInfoList = new ArrayList<>();
}
