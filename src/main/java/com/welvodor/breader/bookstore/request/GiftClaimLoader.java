/*
 * Posts an empty form to the gift-claim endpoint as soon as it is constructed, and passes the
 * response's message string to the callback. onHandleCode sends only code 100 to success and every
 * other code to fail. The flag is stored for 100 and 102 before either callback runs.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.PreferenceUtil;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 书城礼包领取，成功时返回服务器的提示文字；领过（102）或领到后记下"fy_gift_key"=1，书城不再显示礼包图标
 */
public class GiftClaimLoader extends EncryptedTask {

    public GiftClaimLoader(Activity activity, AdStubCallback listener) {
        super(activity, listener);
        String url = UserSession.getApiHost() + "/api/bookstore/giftClaim";
        // Building the object sends the request, so each instance claims exactly once.
        onStartTaskPost(url, new HashMap<String, String>(), "");
    }

    @Override
    public Object onParserData(JSONObject json) throws Exception {
        return json.optString("message");
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // Storing the flag for both codes hides the gift icon whether the claim just succeeded or
        // was made earlier.
        if (code == 100 || code == 102) {
            PreferenceUtil.putString("fy_gift_key", "1");
        }
        if (code == 100) {
            if (listener != null) {
                listener.success(data);
            }
        } else {
            if (listener != null)
                listener.fail(msg);
        }
        return true;
    }

    @Override
    public boolean onRequestFailed(String msg) {
        // A failed request reaches the same fail callback as a rejected code, with the failure
        // message.
        if (listener != null)
            listener.fail(msg);
        return true;
    }

    @Override
    public void onRequestSuccess(Object data) {
        if (listener != null)
            listener.success(data);
    }

    @Override
    public void onRequestCancel() {
    }
}
