package com.welvodor.breader.commonlib.model;

/**
 * The signed-in user (or guest) as /api/user/userInfo sends it: data.userInfo, with data.vipInfo
 * and data.incentiveVideoInfo attached by UserInfoTask. Stored with Gson by UserInfoStore.
 */
public class UserInfo {

    private String username;
    private String phoneNum;
    private boolean bindWechat;
    private boolean bindQQ;
    private boolean bindWb;

    public VipInfo vipInfo;
    public IncentiveVideoInfo incentiveVideoInfo;

    public String getUsername() {
        return username;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }

    public void setBindQQ(boolean bindQQ) {
        this.bindQQ = bindQQ;
    }

    public void setBindWb(boolean bindWb) {
        this.bindWb = bindWb;
    }

    /**
     * data.vipInfo; no member of it is read in the app.
     */
    public static class VipInfo {
    }

    /**
     * data.incentiveVideoInfo: status 0 disabled (used today), 1 enabled, 2 hidden; title is the
     * gift text.
     */
    public static class IncentiveVideoInfo {
        public int status;
        public String title;
    }
}
