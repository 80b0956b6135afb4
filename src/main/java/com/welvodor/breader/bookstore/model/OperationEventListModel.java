package com.welvodor.breader.bookstore.model;

/**
 * One item of data.activityList of /api/bookstore/activity_list.
 */
public class OperationEventListModel {
    public String activityId;
    public String title;
    public String picUrl;
    /**
     * breader:// link opened by a tap.
     */
    public String scheme;
}
