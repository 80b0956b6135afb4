/*
 * Plain data for one recommended book shown at the end of a book.
 */
package com.welvodor.breader.bookview.model;

/**
 * 书末推荐中的一本书，scheme为点击打开的链接
 */
public class BookEndItemCellModel {
    public String scheme;
    public String bookCoverUrl;
    public String bookName;
    public String author;
    public String picUrl;
}
