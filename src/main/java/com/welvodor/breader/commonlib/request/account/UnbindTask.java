/*
 * Posts an unbind request for one third-party account through EncryptedTask, showing a wait
 * message, and reports back to an UnbindListener. No data is parsed from the reply. Code 182 is
 * consumed here and goes to onUnbindRequired with the server message. Every other code makes
 * onHandleCode return false, and outcomes reach the listener through onRequestSuccess or
 * onRequestFailed.
 */
package com.welvodor.breader.commonlib.request.account;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 解绑第三方账号：type 0 微信、1 QQ、2 微博。182 表示解绑后将无法登录（需先绑定手机号）。
 */
public class UnbindTask extends EncryptedTask {
    public UnbindTask(Activity activity, int type, UnbindListener callback) {
        super(activity, callback);

        String url = UserSession.getApiHost() + "/api/user/unbind";
        Map<String, String> params = new HashMap<String, String>();
        // The account type is sent as a decimal string, e.g. 1 becomes "1".
        params.put("type", String.valueOf(type));
        onStartTaskPost(url, params, "请稍后...");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return null;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // Returning true reports 182 as consumed here, so the listener's extra callback receives
        // the message.
        if (code == 182) {
            if (null != listener)
                ((UnbindListener) listener).onUnbindRequired(msg);
            return true;
        }
        return false;
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (null != listener)
            listener.fail(message);

        // Returning true reports the failure as handled once the listener has been told.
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
     * 在 success、fail 之外增加 182：需先绑定手机号才能解绑
     */
    public interface UnbindListener extends AdStubCallback {
        void onUnbindRequired(String message);
    }
}
