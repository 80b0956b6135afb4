/*
 * Sends the given identifier as phoneInfo to one of two endpoints, chosen by the portrayal flag.
 * The portrayal endpoint is called with message text and the phoneInfo endpoint with an empty one.
 * The reply JSON object is passed through unparsed, and the outcome goes to the listener's success
 * or fail.
 */
package com.welvodor.breader.commonlib.request.misc;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhoneInfoRequest extends EncryptedTask {

    public PhoneInfoRequest(Activity activity, String imei, boolean portrayal, AdStubCallback listener) {
        super(activity, listener);
        Map<String, String> map = new HashMap<>();
        map.put("phoneInfo", imei);
        if (portrayal) {
            String url = UserSession.getApiHost() + "/api/other/portrayal";
            onStartTaskPost(url, map, "正在获取数据...");
        } else {
            String url = UserSession.getApiHost() + "/api/other/phoneInfo";
            onStartTaskPost(url, map, "");
        }
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        // Branches on the inherited responseCode field and reports the inherited responseMessage,
        // not on the code and message parameters.
        if (responseCode == 100) {
            if (listener != null) {
                listener.success(data);
            }
        } else {
            if (listener != null) {
                listener.fail(responseMessage);
            }
        }
        return true;
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (listener != null) {
            listener.fail(message);
        }
        return true;
    }

    @Override
    public void onRequestSuccess(Object model) {
        if (listener != null) {
            listener.success(model);
        }
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Returns the reply object unchanged, so success receives the raw JSONObject.
        return data;
    }

    @Override
    public void onRequestCancel() {

    }
}
