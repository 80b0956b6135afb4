package com.welvodor.breader.bookshelf.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/bookshelf/addBookshelf data: the user's server shelf after the add.
 */
public class AddBookshelfModel {
    public List<BookInfo> bookInfoList = new ArrayList<>();
}
