/*
 * Tells the server an Alipay payment was cancelled by posting the trade number with the result
 * code and message. It uses the advanced encryption option and has no activity or listener. The
 * reply is discarded: parsing returns null, and the code and failure handlers return true without
 * other action.
 */
package com.welvodor.breader.commonlib.request.pay;

import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelAliPayRequest extends EncryptedTask {

    public CancelAliPayRequest(String outTradeNo, String code, String msg) {
        // Null for both means no screen or callback is attached, so this can be sent from code
        // that has neither.
        super(null, null);
        // Requested before the post that this constructor starts.
        this.requestAdvancedEncrypt();
        String url = UserSession.getApiHost() + "/api/recharge/cancelAliPayInfo";
        Map<String, String> map = new HashMap<>();
        map.put("outTradeNo", outTradeNo);
        map.put("code", code);
        map.put("msg", msg);
        onStartTaskPost(url, map, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        return null;
    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        return true;
    }

    @Override
    public boolean onRequestFailed(String message) {
        return true;
    }

    @Override
    public void onRequestSuccess(Object model) {

    }
}
