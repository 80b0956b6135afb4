/*
 * Fetches the server's RSA public key with a GET and no parameters, and converts the reply JSON
 * into an RsaPublicKeyInfo through JsonUtil. Code 100 sends that object to the listener's success,
 * and any other code sends the message to fail. Transport failures also call fail but return
 * false. onPublicKeyInvalid, onRequestSuccess and onRequestCancel are overridden to do nothing.
 */
package com.welvodor.breader.commonlib.request.security;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.RsaPublicKeyInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取公钥
 */

public class PublicKeyRequest extends EncryptedTask {

    public PublicKeyRequest(Activity activity, AdStubCallback listener) {
        super(activity, listener);
        String url = UserSession.getApiHost() + "/api/getPublicKey";
        // Uses GET where the other requests here post, with a fresh empty parameter map.
        onStartTaskGet(url, new HashMap<String, String>(), "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // The JSON is turned back into text and mapped onto RsaPublicKeyInfo fields by JsonUtil.
        return JsonUtil.fromJson(data.toString(), RsaPublicKeyInfo.class);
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
        // Returns false after notifying, where the other requests here return true.
        return false;
    }

    /**
     * Overridden empty, so this request takes no action of its own when this hook runs.
     */
    @Override
    protected void onPublicKeyInvalid() {

    }

    @Override
    public void onRequestSuccess(Object model) {

    }

    @Override
    public void onRequestCancel() {

    }
}
