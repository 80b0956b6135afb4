/*
 * Logs in through a third-party account, identified by a type number and an authorization code.
 * The constructor posts type, code and forceBind (as "1" or "0") with encryption. onParserData
 * returns only the sessionId string, and onHandleCode acts on it. Code 181 asks the
 * ThirdLoginListener to bind. Code 100 stores the session, clears the cached user info and posts a
 * LoginEvent before calling success. Any other code goes to fail. Unlike PhoneLoginTask, the
 * session is stored in onHandleCode rather than during parsing.
 */
package com.welvodor.breader.commonlib.request.login;

import android.app.Activity;
import android.text.TextUtils;

import com.colossus.common.net.callback.AdStubCallback;
import com.welvodor.breader.commonlib.event.LoginEvent;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ThirdLoginTask extends EncryptedTask {
    /**
     * The callback must be a ThirdLoginListener because code 181 casts listener to it, and this
     * parameter type enforces that.
     */
    public ThirdLoginTask(Activity activity, int type, String code, boolean forceBind, ThirdLoginListener callback) {
        super(activity, callback);

        requestAdvancedEncrypt();

        String url = UserSession.getApiHost() + "/api/user/thirdLogin";
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(type));
        params.put("code", code);
        params.put("forceBind", forceBind ? "1" : "0");
        onStartTaskPost(url, params, "请稍后...");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        if (null != data) {
            // optString gives an empty string when sessionId is missing, and the empty check in
            // onHandleCode then skips storing it.
            return data.optString("sessionId");
        }
        return null;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // Code 181 passes only the server message to onBindRequired; neither success nor fail is
        // called.
        if (code == 181) {
            if (null != listener)
                ((ThirdLoginListener) listener).onBindRequired(msg);
        } else if (code == 100) {
            // If data is not a String, for example null from a null body, storing is skipped but
            // success is still called with that value.
            if (data instanceof String) {
                String sessionId = (String) data;
                if (!TextUtils.isEmpty(sessionId)) {
                    UserInfoStore.setSessionKey(sessionId);
                    UserInfoStore.getInstance().clearUserInfo();

                    EventBus.getDefault().post(new LoginEvent());
                }
            }

            // The listener is notified after the session is stored and the profile cleared, so
            // the bind flag it saves is kept.
            if (null != listener)
                listener.success(data);
        } else {
            if (null != listener)
                listener.fail(msg);
        }

        return true;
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
    public void onRequestCancel() {

    }

    /**
     * Adds the bind-required callback to the usual success and fail pair.
     */
    public interface ThirdLoginListener extends AdStubCallback {
        void onBindRequired(String msg);
    }
}
