package com.welvodor.breader.commonlib.model;

/**
 * data.recommendInfo of /api/operation/recommendToNewUser, shown once in the new-user dialog.
 */
public class NewUserActivityModel {
    public String picUrl;
    public String message;
}
