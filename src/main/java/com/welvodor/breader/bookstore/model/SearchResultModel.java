package com.welvodor.breader.bookstore.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/bookstore/search and /api/bookstore/associativeSearch data: one page of the books whose
 * title or author holds the keyword, and how many there are in all.
 */
public class SearchResultModel {
    public String keyword;
    public int total;
    public List<BookInfo> bookInfoList = new ArrayList<>();
}
