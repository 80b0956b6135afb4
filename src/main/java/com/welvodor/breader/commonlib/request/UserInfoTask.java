/*
 * Fetches the current user's profile, VIP details and incentive video details, caches them and
 * passes them to the callback. The constructor starts an encrypted POST with no parameters and an
 * empty wait message. onParserData builds one UserInfo from up to three sub-objects of the body
 * and saves it to UserInfoStore before returning it. onHandleCode then calls success for code 100
 * and fail for any other code.
 */
package com.welvodor.breader.commonlib.request;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoTask extends EncryptedTask {
    public UserInfoTask(AdStubCallback callback) {
        super(null, callback);

        requestAdvancedEncrypt();

        String url = UserSession.getApiHost() + "/api/user/userInfo";
        Map<String, String> params = new HashMap<String, String>();
        onStartTaskPost(url, params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        try {
            // Starts from an empty UserInfo so that a body without userInfo still gives an object
            // to attach vipInfo and incentiveVideoInfo to. When userInfo is present, the mapped
            // instance replaces this one.
            UserInfo info = new UserInfo();
            JSONObject userObj = data.optJSONObject("userInfo");
            if (null != userObj) {
                info = JsonUtil.fromJson(userObj.toString(), UserInfo.class);
            }

            JSONObject vipObj = data.optJSONObject("vipInfo");
            if (null != vipObj) {
                info.vipInfo = JsonUtil.fromJson(vipObj.toString(), UserInfo.VipInfo.class);
            }

            JSONObject videoObj = data.optJSONObject("incentiveVideoInfo");
            if (null != videoObj) {
                info.incentiveVideoInfo = JsonUtil.fromJson(videoObj.toString(), UserInfo.IncentiveVideoInfo.class);
            }

            // The store receives the merged object. A body holding only vipInfo therefore saves a
            // UserInfo whose other fields keep their defaults.
            UserInfoStore.getInstance().saveUserInfo(info);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            // A response that does not map fails the request instead of passing null as success.
            throw new JSONException(e.toString());
        }
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // On code 100 the listener gets the same UserInfo that was just saved. Any other code
        // passes only the message.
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
