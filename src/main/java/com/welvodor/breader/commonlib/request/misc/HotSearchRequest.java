/*
 * Posts an empty parameter map to the bookstore hot-search endpoint as soon as the object is
 * constructed, then turns the reply into an array of keyword strings. onParserData reads
 * searchInfoList. onHandleCode sends the data to the listener's success when the code is 100 and
 * sends the message to fail otherwise. Transport failures also go to fail.
 */
package com.welvodor.breader.commonlib.request.misc;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotSearchRequest extends EncryptedTask {

    public HotSearchRequest(Activity activity, AdStubCallback listener) {
        super(activity, listener);
        // The request starts inside the constructor, so creating the object is enough to send it.
        String url = UserSession.getApiHost() + "/api/bookstore/hotSearch";
        Map<String, String> map = new HashMap<>();
        onStartTaskPost(url, map, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        JSONArray searchInfoListJsonArray = data.optJSONArray("searchInfoList");
        if (searchInfoListJsonArray != null) {
            // The array keeps the list's length, and an entry that is not an object leaves a null
            // slot. Example: [{"keyword":"a"}, 5] gives ["a", null].
            String[] results = new String[searchInfoListJsonArray.length()];
            for (int i = 0; i < searchInfoListJsonArray.length(); i ++) {
                JSONObject jsonObject = searchInfoListJsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    results[i] = jsonObject.optString("keyword");
                }
            }
            return results;
        }
        // A missing or non-array searchInfoList yields an empty array rather than null.
        return new String[0];
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        if (code == 100) {
            if (listener != null) {
                listener.success(data);
            }
        } else {
            if (listener != null) {
                listener.fail(message);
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

    /**
     * Cancellation notifies nobody, so the listener gets neither callback.
     */
    @Override
    public void onRequestCancel() {

    }
}
