/*
 * Carries a channel id. Router posts it sticky, so a bookstore created afterwards still receives
 * it.
 */
package com.welvodor.breader.commonlib.event;

/**
 * 要求书城切换到某个频道的标签
 */
public class ChangeTabEvent {

    private final String channelId;

    public ChangeTabEvent(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
