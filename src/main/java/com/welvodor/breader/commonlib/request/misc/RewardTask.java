/*
 * Sends a reward for a book, posting bookId and the amount argument under the key rewardId, with a
 * rewarding message. onParserData returns null, so success carries null. onHandleCode reports fail
 * for codes other than 100 and returns false for 100.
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

public class RewardTask extends EncryptedTask {
    public RewardTask(Activity activity, String bookId, String amount, AdStubCallback listener) {
        super(activity, listener);

        String url = UserSession.getApiHost() + "/api/read/reward";
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        // The amount argument is sent unchanged as the rewardId value.
        params.put("rewardId", amount);

        onStartTaskPost(url, params, "正在打赏...");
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

        return true;
    }

    @Override
    public void onRequestSuccess(Object data) {
        if (null != listener)
            listener.success(data);
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        // The response body is discarded, so the listener learns only whether the reward went
        // through.
        return null;
    }

    @Override
    public void onRequestCancel() {

    }
}
