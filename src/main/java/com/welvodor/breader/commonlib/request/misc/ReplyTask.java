/*
 * Posts a reply to a comment, sending commentId and content with a sending message. It follows the
 * same pattern as CommentTask: the raw body is the result, codes other than 100 report fail, and
 * code 100 returns false so delivery goes through onRequestSuccess.
 */
package com.welvodor.breader.commonlib.request.misc;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyTask extends EncryptedTask {
    public ReplyTask(Activity activity, String commentId, String comment, AdStubCallback listener) {
        super(activity, listener);

        String url = UserSession.getApiHost() + "/api/bookstore/reply";
        Map<String, String> params = new HashMap<String, String>();
        params.put("commentId", commentId);
        params.put("content", comment);
        onStartTaskPost(url, params, "正在发送...");
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        if (code != 100 && null != listener) {
            listener.fail(msg);
            return true;
        }

        return false;
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (null != listener)
            listener.fail(message);

        // Returns false after reporting the failure.
        return false;
    }

    @Override
    public void onRequestSuccess(Object data) {
        if (null != listener)
            listener.success(data);
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        // The listener receives the raw JSONObject.
        return data;
    }

    @Override
    public void onRequestCancel() {

    }
}
