package com.welvodor.breader.commonlib.advertisement.config;

import com.colossus.common.net.callback.AdStubCallback;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 替补广告：为 isStub 的广告位项请求一个替补，结果与 adInfoList 同形（AdConfigModel）
 */
public class AdStubInfoRequest extends AdConfigRequest {

    public AdStubInfoRequest(String appId, String adCodeId, int adPos, int advertiserId, AdStubCallback callback) {
        super(callback);
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("adCodeId", adCodeId);
        params.put("adPos", String.valueOf(adPos));
        params.put("advertiserId", String.valueOf(advertiserId));
        onStartTaskPost(UserSession.getApiHost() + "/api/ad/adStubInfo", params, null);
    }
}
