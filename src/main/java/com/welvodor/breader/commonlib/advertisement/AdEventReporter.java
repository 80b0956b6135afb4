/*
 * Sends an analytics event for an ad slot, tagged with its advertiser and ad code id;
 * AdManager.reportEvent is the public method that forwards here.
 */
package com.welvodor.breader.commonlib.advertisement;

import android.text.TextUtils;

import com.colossus.common.AppContextHolder;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.analytics.Analytics;

import java.util.HashMap;

/**
 * 广告事件上报工具类
 */
class AdEventReporter {
    
    /**
     * 上报广告事件
     * @param eventName 事件名称
     * @param adPosItem 广告位项
     */
    static void reportEvent(String eventName, AdConfigModel.AdPosItem adPosItem) {
        // A blank event name or a missing slot drops the report without any event being sent.
        if (TextUtils.isEmpty(eventName) || adPosItem == null) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        // The numeric advertiser id is turned into a fixed short label, one for each of five known
        // ids.
        param.put("advertiser", getAdvertiserName(adPosItem.advertiserId));
        param.put("ad_id", adPosItem.adCodeId);
        Analytics.onEvent(AppContextHolder.context, eventName, param);
    }
    
    
    /**
     * 根据广告商ID获取广告商名称
     */
    private static String getAdvertiserName(int advertiserId) {
        switch (advertiserId) {
            case 1:
                return "baidu";
            case 2:
                return "baidu_yk";
            case 4:
                return "csj";
            case 8:
                return "gdt";
            case 128:
                return "sogou";
            default:
                // Unknown ids fall back to their decimal text, so id 16 reports "16" and every
                // event still carries an advertiser value.
                return String.valueOf(advertiserId);
        }
    }
}
