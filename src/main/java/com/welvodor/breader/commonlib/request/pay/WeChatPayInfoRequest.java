/*
 * Fetches WeChat payment details for one goods id from either the monthly or the regular pay-info
 * endpoint, with advanced encryption requested before posting. The reply is wrapped in a PayInfo,
 * and success and transport failures go to the listener. A cancel reports the charge_cancel string
 * through fail, so callers see a cancel as a failure. onHandleCode returns false and notifies
 * nobody.
 */
package com.welvodor.breader.commonlib.request.pay;

import android.app.Activity;

import com.colossus.common.AppContextHolder;
import com.colossus.common.net.callback.AdStubCallback;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.PayInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPayInfoRequest extends EncryptedTask {

    public WeChatPayInfoRequest(Activity activity, String goodsId, boolean monthlyPurchase, AdStubCallback listener) {
        super(activity, listener);
        this.requestAdvancedEncrypt();
        // A true monthlyPurchase picks weChatPayInfoMonthly; false picks weChatPayInfo.
        String url = null;
        if(monthlyPurchase){
            url = UserSession.getApiHost() + "/api/recharge/weChatPayInfoMonthly";
        }else {
            url = UserSession.getApiHost() + "/api/recharge/weChatPayInfo";
        }
        Map<String, String> map = new HashMap<>();
        map.put("goodsId", goodsId);
        onStartTaskPost(url, map, "获取订单信息...");
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        // Returns false without calling the listener, unlike the requests here that report code
        // 100 themselves.
        return false;
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        // PayInfo reads its fields from the whole data object; a JSONException from it propagates,
        // as this method declares.
        return new PayInfo(data);
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (listener != null) {
            listener.fail(message);
        }
        return true;
    }

    @Override
    public void onRequestSuccess(Object model) {
        if (listener != null) {
            listener.success(model);
        }
    }

    @Override
    public void onRequestCancel() {
        if (listener != null) {
            // The text comes from AppContextHolder.context, not from the activity passed in.
            listener.fail(AppContextHolder.context.getString(R.string.charge_cancel));
        }
    }
}
