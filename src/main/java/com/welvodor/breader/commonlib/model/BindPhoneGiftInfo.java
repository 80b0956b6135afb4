package com.welvodor.breader.commonlib.model;

/**
 * data.giftInfo of /api/user/bindPhoneGiftBagInfo: the scrolls offered for binding a phone.
 */
public class BindPhoneGiftInfo {
    private int scrolls;

    public int getScrolls() {
        return scrolls;
    }

    public void setScrolls(int scrolls) {
        this.scrolls = scrolls;
    }
}
