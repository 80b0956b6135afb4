/*
 * Posts an interact ad list request with no parameters as soon as it is constructed, and parses
 * the response data into an InteractModel. On success the parsed model goes to the listener's
 * success. On failure the message goes to fail and true is returned. onHandleCode returns false
 * for every code.
 */
package com.welvodor.breader.commonlib.advertisement.request;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.commonlib.advertisement.model.InteractModel;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 互动广告列表
 */
public class InteractAdRequest extends EncryptedTask {

    public InteractAdRequest(AdStubCallback listener) {
        super(null, listener);
        onStartTaskPost(UserSession.getApiHost() + "/api/ad/interactAdList", new HashMap<String, String>(), null);
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return JsonUtil.fromJson(data.toString(), InteractModel.class);
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        return false;
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (listener != null) {
            listener.fail(message);
        }
        return true;
    }

    @Override
    public void onRequestSuccess(Object data) {
        if (listener != null) {
            listener.success(data);
        }
    }

    /**
     * Cancellation notifies no one.
     */
    @Override
    public void onRequestCancel() {
    }
}
