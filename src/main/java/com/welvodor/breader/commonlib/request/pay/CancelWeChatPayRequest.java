/*
 * Tells the server a WeChat payment was cancelled by posting the order id with the result code and
 * message, using the advanced encryption option. There is no activity or listener. Parsing returns
 * null and the handlers return true without acting on the reply.
 */
package com.welvodor.breader.commonlib.request.pay;

import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CancelWeChatPayRequest extends EncryptedTask {

    public CancelWeChatPayRequest(String orderId, String code, String msg) {
        // Null activity and listener mean no screen or callback is attached to this request.
        super(null, null);
        // Requested before the post that this constructor starts.
        this.requestAdvancedEncrypt();
        String url = UserSession.getApiHost() + "/api/recharge/cancelWeChatPayInfo";
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("code", code);
        map.put("msg", msg);
        onStartTaskPost(url, map, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return null;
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

    @Override
    public void onRequestCancel() {

    }
}
