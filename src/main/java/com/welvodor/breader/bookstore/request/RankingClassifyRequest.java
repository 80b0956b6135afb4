/*
 * Requests the bookstore ranking categories for a userPath and parses the reply into a
 * RankingClassifyModel. The constructor posts userPath alone with an empty loading text. The
 * overridden hooks turn the server code or a network failure into a success or fail call on the
 * AdStubCallback.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.bookstore.model.RankingClassifyModel;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class RankingClassifyRequest extends EncryptedTask {
    public RankingClassifyRequest(Activity context, String userPath, AdStubCallback listener) {
        super(context, listener);
        String url = UserSession.getApiHost() + "/api/bookstore/ranking";
        Map<String, String> params = new HashMap<>();
        // userPath is the single parameter sent to the ranking endpoint.
        params.put("userPath", userPath);
        onStartTaskPost(url, params, "");
    }

    @Override
    public Object onParserData(JSONObject json) throws Exception {
        String jsonStr;
        // A non-null json always takes the instrumented branch.
        if (!(json instanceof JSONObject)) {
            jsonStr = json.toString();
        } else {
            jsonStr = NBSJSONObjectInstrumentation.toString(json);
        }
        return JsonUtil.fromJson(jsonStr, RankingClassifyModel.class);
    }

    /**
     * Code 100 forwards data to success, and any other code forwards msg to fail; the method
     * returns true in both cases.
     */
    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // 100 is the success code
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

    /**
     * Network failures share this fail path.
     */
    @Override
    public boolean onRequestFailed(String msg) {
        if (listener != null)
            listener.fail(msg);

        return true;
    }

    @Override
    public void onRequestSuccess(Object data) {
        if (listener != null)
            listener.success(data);
    }

    /**
     * No callback fires on cancel.
     */
    @Override
    public void onRequestCancel() {

    }
}
