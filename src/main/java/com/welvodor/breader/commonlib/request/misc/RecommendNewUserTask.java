/*
 * Fetches the recommendation shown to new users. The recommendInfo object in the body is mapped
 * into a NewUserActivityModel. Code 100 goes through onRequestSuccess and any other code through
 * onRequestFailed.
 */
package com.welvodor.breader.commonlib.request.misc;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.NewUserActivityModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecommendNewUserTask extends EncryptedTask {
    public RecommendNewUserTask(AdStubCallback listener) {
        super(null, listener);

        String url = UserSession.getApiHost() + "/api/operation/recommendToNewUser";
        Map<String, String> params = new HashMap<String, String>();
        onStartTaskPost(url, params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Stays null when recommendInfo is missing, so a code 100 response without it reaches
        // success with null.
        NewUserActivityModel model = null;
        // data is used without a null check, so a null body throws here.
        JSONObject recommendInfo = data.optJSONObject("recommendInfo");
        if (recommendInfo != null) {
            model = JsonUtil.fromJson(recommendInfo.toString(), NewUserActivityModel.class);
        }
        return model;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        if (code == 100) {
            onRequestSuccess(data);
        } else {
            onRequestFailed(msg);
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
