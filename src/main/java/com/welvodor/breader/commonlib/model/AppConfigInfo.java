/*
 * Holds app configuration read from a server JSON object: a hotfix switch, customer-service
 * contacts, a rank-hiding flag, recharge and payment settings, and forum URLs. The constructor
 * copies each value into a field, and getters expose them. The raw object is kept so keys not
 * mapped here can still be read.
 */
package com.welvodor.breader.commonlib.model;

import org.json.JSONObject;

public class AppConfigInfo {
    private JSONObject jsonObject;
    private boolean isOpenHotfix;
    private String wechatServiceName;
    private String qqNumber;
    private String servicePhone;
    private boolean isHideRank;
    private String rechargeCenter;
    private boolean isPaynow;
    private String rechargeUrl;
    private String bbsUrl;
    private String bbsCloseUrl;

    /**
     * A null object leaves every field at its Java default: null strings, false flags, and hotfix
     * off. For a non-null object, missing string keys become empty strings and missing flags
     * become false, except isOpenHotfix, which defaults to true.
     */
    public AppConfigInfo(JSONObject jsonObject) {
        if (jsonObject != null){
            this.jsonObject = jsonObject;
            this.isOpenHotfix = jsonObject.optBoolean("isOpenHotfix", true);
            this.wechatServiceName = jsonObject.optString("wechatServiceName");
            this.qqNumber = jsonObject.optString("qqNumber");
            this.servicePhone = jsonObject.optString("servicePhone");
            this.isHideRank = jsonObject.optBoolean("isHideRank");
            this.rechargeCenter = jsonObject.optString("rechargeCenter");
            this.isPaynow = jsonObject.optBoolean("isPaynow");
            this.rechargeUrl = jsonObject.optString("rechargeUrl");
            this.bbsUrl = jsonObject.optString("bbsUrl");
            this.bbsCloseUrl = jsonObject.optString("bbsCloseUrl");
        }
    }

    /**
     * Raw configuration object, or null when the instance was built from null.
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public boolean isOpenHotfix() {
        return isOpenHotfix;
    }

    public String getWechatServiceName() {
        return wechatServiceName;
    }

    public String getQQNumber() {
        return qqNumber;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public boolean isHideRank() {
        return isHideRank;
    }

    public String getRechargeCenter() {
        return rechargeCenter;
    }

    public boolean isPaynow() {
        return isPaynow;
    }

    public String getRechargeUrl() {
        return rechargeUrl;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public String getBbsCloseUrl() {
        return bbsCloseUrl;
    }
}
