/*
 * Posts a replacement-ad request to the adStubInfo endpoint as soon as it is constructed, reusing
 * the parent request's callback handling and response parsing.
 */
package com.welvodor.breader.commonlib.advertisement.config;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.Base64Util;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 替补广告：一个 isStub 的广告位项换成同一广告位的另一条广告，结果与 AdConfigRequest 一样解析成 AdConfigModel。
 */
public class AdStubInfoRequest extends AdConfigRequest {

    public AdStubInfoRequest(String appId, String adCodeId, int adPos, int advertiserId, AdStubCallback callback) {
        super(callback);
        String url = UserSession.getApiHost() + "/api/ad/adStubInfo";
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("adCodeId", adCodeId);
        params.put("adPos", String.valueOf(adPos));
        params.put("advertiserId", String.valueOf(advertiserId));
        // adReq carries the geneAdApiJson output, Base64-encoded from the platform-default charset
        // bytes and turned back into a String.
        params.put("adReq", new String(Base64Util.encode(geneAdApiJson().getBytes())));
        onStartTaskPost(url, params, null);
    }
}
