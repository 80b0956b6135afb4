/*
 * Posts a bookIds string to the deleteHistory endpoint when it is constructed, showing a wait
 * message. Only onHandleCode tells the listener anything: status 100 passes data to success, and
 * any other status passes the server message to fail and also logs it. No model is parsed, and
 * onRequestFailed returns false without notifying.
 */
package com.welvodor.breader.bookshelf.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeleteHistoryTask extends EncryptedTask {
    public DeleteHistoryTask(Activity activity, String bookIds, AdStubCallback callback) {
        super(activity, callback);
        String url = UserSession.getApiHost() + "/api/bookshelf/deleteHistory";
        Map<String, String> params = new HashMap<>();
        // bookIds is sent exactly as the caller passed it; this task does no joining.
        params.put("bookIds", bookIds);

        onStartTaskPost(url, params, "请稍后...");
    }

    @Override
    public boolean onHandleCode(int status, String message, Object data) {
        if (status == 100) {
            if (listener != null) {
                listener.success(data);
            }
        } else {
            if (listener != null) {
                listener.fail(message);
            }
            // Non-100 messages are logged as well as passed to the listener.
            LogUtil.log(message, false);
        }
        return true;
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Returns null, so whatever data reaches success does not come from a model parsed here.
        return null;
    }

    @Override
    public boolean onRequestFailed(String reason) {
        return false;
    }

    @Override
    public void onRequestSuccess(Object object) {

    }

    @Override
    public void onRequestCancel() {

    }
}
