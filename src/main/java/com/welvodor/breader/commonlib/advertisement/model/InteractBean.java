package com.welvodor.breader.commonlib.advertisement.model;

/**
 * One interact ad: the icon image shown on the shelf and the page its tap opens.
 */
public class InteractBean {
    public String imgUrl;
    public String url;
}
