/*
 * Fetches the app configuration with a plain POST that has no parameters and a null wait message.
 * onParserData builds an AppConfigInfo only when responseCode is 100 and data is present.
 * onHandleCode reports fail for other codes and otherwise returns false, leaving delivery to
 * onRequestSuccess.
 */
package com.welvodor.breader.commonlib.request.misc;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.AppConfigInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigTask extends EncryptedTask {

    public AppConfigTask(Activity activity, AdStubCallback listener) {
        super(activity, listener);

        String url = UserSession.getApiHost() + "/api/other/config";
        Map<String, String> params = new HashMap<String, String>();
        onStartTaskPost(url, params, null);
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        // Any other code, or a null body, yields null, so no AppConfigInfo is ever built from an
        // error response.
        if (responseCode == 100 && null != data) {
            return (new AppConfigInfo(data));
        }

        return null;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // With a null listener, a non-100 code also falls through to return false.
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
    public void onRequestCancel() {

    }
}
