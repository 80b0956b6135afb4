/*
 * Two-level classify tree: each Classify holds its SubClassify entries, and a sub-classify id
 * selects a book list. Every list starts empty instead of null.
 */
package com.welvodor.breader.bookstore.model;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/bookstore/classifyList data: classifies and their sub-classifies (subClassifyId goes to
 * BookListRequest.bySubClassify).
 */
public class ClassifyListModel {
    public List<Classify> classifyList = new ArrayList<>();

    public static class Classify {
        public String classifyId;
        public String classifyName;
        public List<SubClassify> subClassifyList = new ArrayList<>();
    }

    public static class SubClassify {
        public String subClassifyId;
        public String subClassifyName;
        public int bookCount;
    }
}
