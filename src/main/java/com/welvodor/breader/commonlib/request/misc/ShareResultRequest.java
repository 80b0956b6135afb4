/*
 * Reports a finished share by posting its title, content and URL, with no listener and null
 * message text. Every callback ignores the reply: parsing yields null, onHandleCode and
 * onRequestFailed return false, and success and cancel do nothing.
 */
package com.welvodor.breader.commonlib.request.misc;

import android.app.Activity;

import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享结果回调
 */

public class ShareResultRequest extends EncryptedTask {

    public ShareResultRequest(Activity activity, String title, String content, String shareUrl) {
        // With a null listener nobody hears the outcome, although the activity is still handed to
        // the base task.
        super(activity, null);
        String url = UserSession.getApiHost() + "/api/user/shareResult";
        Map<String, String> map = new HashMap<>();
        // Null arguments go into the map as they are, since HashMap accepts null values.
        map.put("title", title);
        map.put("content", content);
        map.put("shareUrl", shareUrl);
        onStartTaskPost(url, map, null);
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        return false;
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        return null;
    }

    @Override
    public boolean onRequestFailed(String message) {
        return false;
    }

    @Override
    public void onRequestSuccess(Object model) {

    }

    @Override
    public void onRequestCancel() {

    }
}
