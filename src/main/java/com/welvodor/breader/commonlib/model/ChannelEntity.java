package com.welvodor.breader.commonlib.model;

/**
 * One bookstore channel (tab). The id is the JSON key channelId, read both as the field and
 * through getId(). Channel "1" is the recommend channel.
 */
public class ChannelEntity {
    public String channelId;
    public String title;
    public boolean isDefault;

    public String getId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }
}
