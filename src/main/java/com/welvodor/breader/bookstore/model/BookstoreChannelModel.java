/*
 * Holds the store's channels as ChannelEntity items; the list starts empty rather than null.
 */
package com.welvodor.breader.bookstore.model;

import com.welvodor.breader.commonlib.model.ChannelEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/bookstore/channelList data: the store's channels (tabs).
 */
public class BookstoreChannelModel {
    public List<ChannelEntity> channelList = new ArrayList<>();
}
