/*
 * Copies the fields of the nested payInfo object of a server response into strings that payment
 * code reads through getters; they are set only in the constructor, and there are no setters.
 */
package com.welvodor.breader.commonlib.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo {

    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timestamp;
    private String packageStr;
    private String sign;
    private String appId;
    private String aliOrderInfo;
    private String outTradeNo;
    private String orderId;

    /**
     * If the response or its payInfo object is missing, every field stays null, while a key
     * missing inside payInfo gives an empty string. For example, a payInfo holding only orderId
     * yields that id and empty strings for the other nine fields.
     */
    public PayInfo(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null){
            JSONObject payInfo = jsonObject.optJSONObject("payInfo");
            if (payInfo != null) {
                this.appId = payInfo.optString("appId");
                this.partnerId = payInfo.optString("partnerId");
                this.prepayId = payInfo.optString("prepayId");
                this.nonceStr = payInfo.optString("nonceStr");
                this.timestamp = payInfo.optString("timestamp");
                this.packageStr = payInfo.optString("packageStr");
                this.sign = payInfo.optString("sign");
                // The order-info string is read from the key orderInfo, not from a key named after
                // this field.
                this.aliOrderInfo = payInfo.optString("orderInfo");
                this.outTradeNo = payInfo.optString("outTradeNo");
                this.orderId = payInfo.optString("orderId");
            }
        }
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageStr() {
        return packageStr;
    }

    public String getSign() {
        return sign;
    }

    public String getAliOrderInfo() {
        return aliOrderInfo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getAppId() {
        return appId;
    }

    public String getOrderId() {
        return orderId;
    }
}
