/*
 * Sends a new-user action log that nothing waits on. The POST has no parameters, no activity and
 * no listener. Every handler ignores the outcome: onHandleCode and onRequestFailed return true,
 * and onParserData returns null.
 */
package com.welvodor.breader.commonlib.request.misc;

import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewUserActionLogTask extends EncryptedTask {
    public NewUserActionLogTask() {
        super(null, null);

        String url = UserSession.getApiHost() + "/api/other/newUserActionLog";
        Map<String, String> params = new HashMap<String, String>();
        onStartTaskPost(url, params, null);
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        return true;
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return null;
    }

    @Override
    public boolean onRequestFailed(String message) {
        return true;
    }

    @Override
    public void onRequestSuccess(Object data) {

    }

    @Override
    public void onRequestCancel() {

    }
}
