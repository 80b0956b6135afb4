package com.welvodor.breader.bookstore.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.model.read.EditorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/bookstore/editorRecommendList data: the editor and one page of the books they recommend.
 */
public class EditorRecommendModel {
    public EditorInfo editorInfo;
    public List<BookInfo> bookInfoList = new ArrayList<>();
}
