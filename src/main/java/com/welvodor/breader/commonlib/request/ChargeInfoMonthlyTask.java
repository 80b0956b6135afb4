/*
 * Requests the monthly recharge information and passes the result to the callback. The constructor
 * turns on advanced encryption and starts a POST with no parameters and a wait message.
 * onParserData maps the JSON body into a ChargeInfoMonthlyModel. onHandleCode then sends that
 * model to listener.success on code 100 and the server message to listener.fail on any other code.
 */
package com.welvodor.breader.commonlib.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.ChargeInfoMonthlyModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChargeInfoMonthlyTask extends EncryptedTask {

    public ChargeInfoMonthlyTask(Activity activity, AdStubCallback listener) {
        super(activity, listener);

        // Called before onStartTaskPost, because onStartTaskPost starts the request from inside
        // this constructor.
        requestAdvancedEncrypt();

        String url = UserSession.getApiHost() + "/api/recharge/changeInfoMonthly";
        Map<String, String> params = new HashMap<String, String>();
        onStartTaskPost(url, params, "请稍后...");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return JsonUtil.fromJson(data.toString(), ChargeInfoMonthlyModel.class);
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // Code 100 is the only success code here. The parsed model goes to success, while any
        // other code passes only the server message to fail. The null checks let the task run
        // without a callback.
        if (code == 100) {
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
