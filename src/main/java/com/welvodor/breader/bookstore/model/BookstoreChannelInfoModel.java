package com.welvodor.breader.bookstore.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/bookstore/channelInfo data: one page of a channel's books. changeInfoList (the ids shown,
 * comma-separated) is sent back by the next request to get the others first.
 */
public class BookstoreChannelInfoModel {
    public String channelId;
    public String title;
    public List<BookInfo> bookInfoList = new ArrayList<>();
    public String changeInfoList;
}
