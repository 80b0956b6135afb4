/*
 * Logs in with a phone number and an SMS auth code, sent as phoneNum and msgAuthCode in an
 * encrypted POST with a logging-in message. When the response carries a non-empty sessionId,
 * onParserData stores it as the session key, posts a LoginEvent on the default EventBus and clears
 * the cached user info. It returns null, so the listener's success receives null. On code 100,
 * onHandleCode shows the server message as a toast before it notifies success.
 */
package com.welvodor.breader.commonlib.request.login;

import android.app.Activity;
import android.text.TextUtils;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.commonlib.event.LoginEvent;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PhoneLoginTask extends EncryptedTask {
    public PhoneLoginTask(Activity activity, String phone, String authCode, AdStubCallback callback) {
        super(activity, callback);


        requestAdvancedEncrypt();

        String url = UserSession.getApiHost() + "/api/user/phoneNumLogin";
        Map<String, String> params = new HashMap<String, String>();
        params.put("phoneNum", phone);
        params.put("msgAuthCode", authCode);

        onStartTaskPost(url, params, "正在登录...");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        String sessionId = data.optString("sessionId");
        // An empty or missing sessionId leaves the stored session and the cached user info
        // unchanged and posts no event. The method still returns null without error.
        if (!TextUtils.isEmpty(sessionId)) {
            UserInfoStore.setSessionKey(sessionId);

            LoginEvent event = new LoginEvent();
            // The event is posted before clearUserInfo runs.
            // ThirdLoginTask does these two steps in the opposite order.
            EventBus.getDefault().post(event);

            UserInfoStore.getInstance().clearUserInfo();
        }
        return null;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        if (code == 100) {
            // The toast appears only for code 100 with a non-empty message. Other codes pass the
            // message to fail without showing it here.
            if (!TextUtils.isEmpty(msg)) {
                 LogUtil.showToast( msg,false);
            }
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
}
