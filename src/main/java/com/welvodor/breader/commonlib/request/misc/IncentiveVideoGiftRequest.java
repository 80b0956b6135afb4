/*
 * Requests the reward for an incentive video by posting an empty parameter map, with the advanced
 * encryption option requested before the post starts. The parsed result is the integer status
 * field. Both the code check and transport failures route through onRequestSuccess and
 * onRequestFailed to the listener.
 */
package com.welvodor.breader.commonlib.request.misc;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 激励视频奖励接口
 */

public class IncentiveVideoGiftRequest extends EncryptedTask {

    public IncentiveVideoGiftRequest(Activity activity, AdStubCallback listener) {
        super(activity, listener);
        String url = UserSession.getApiHost() + "/api/operation/incentiveVideoGift";
        Map<String, String> map = new HashMap<>();
        // Must stay before onStartTaskPost, which starts the request from within this constructor.
        this.requestAdvancedEncrypt();
        onStartTaskPost(url, map, "正在获取奖励...");
    }


    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // optInt gives 0 when status is missing or not a number.
        return data.optInt("status");
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        if (code == 100) {
            // Code 100 counts as success; any other code passes the server message to fail.
            onRequestSuccess(data);
        } else {
            onRequestFailed(message);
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
    public void onRequestCancel() {

    }
}
