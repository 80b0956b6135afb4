/*
 * Reads the gift bag offered for binding a phone number. The constructor posts with no parameters
 * and no activity. onParserData reduces the body to a BindPhoneGiftInfo that holds only the
 * scrolls count. onHandleCode sends code 100 through onRequestSuccess and any other code through
 * onRequestFailed, so each listener path is handled in one place.
 */
package com.welvodor.breader.commonlib.request.misc;

import com.colossus.common.net.callback.AdStubCallback;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.BindPhoneGiftInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneGiftTask extends EncryptedTask {
    public BindPhoneGiftTask(AdStubCallback listener) {
        super(null, listener);

        String url = UserSession.getApiHost() + "/api/user/bindPhoneGiftBagInfo";
        Map<String, String> params = new HashMap<String, String>();
        onStartTaskPost(url, params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        // An object is always returned. A null body or a missing giftInfo leaves scrolls unset,
        // and optInt gives 0 when giftInfo lacks scrolls.
        BindPhoneGiftInfo bindPhoneGiftInfo = new BindPhoneGiftInfo();
        if (data != null) {
            JSONObject giftInfo = data.optJSONObject("giftInfo");
            if (null != giftInfo) {
                int scrolls = giftInfo.optInt("scrolls");
                bindPhoneGiftInfo.setScrolls(scrolls);
            }
        }

        return bindPhoneGiftInfo;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        if (code == 100) {
            onRequestSuccess(data);
        } else {
            onRequestFailed(msg);
        }
        // Returns true for both branches, after the listener has already been notified through the
        // delegated methods.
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
