/*
 * Requests the bookstore classification list for a userPath and converts the whole reply into a
 * ClassifyListModel. The constructor posts userPath as the only parameter. onParserData,
 * onHandleCode and the onRequest hooks then pass the model or the error message on to the
 * AdStubCallback.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.bookstore.model.ClassifyListModel;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class ClassifyListRequest extends EncryptedTask {
    public ClassifyListRequest(Activity context, String userPath, AdStubCallback listener) {
        super(context, listener);
        String url = UserSession.getApiHost() + "/api/bookstore/classifyList";
        Map<String, String> params = new HashMap<>();
        // userPath is the only parameter, and it is put as given.
        params.put("userPath", userPath);
        onStartTaskPost(url, params, "请稍后...");
    }

    @Override
    public Object onParserData(JSONObject json) throws Exception {
        String jsonStr;
        // A non-null json takes the instrumented branch before JsonUtil maps the string.
        if (!(json instanceof JSONObject)) {
            jsonStr = json.toString();
        } else {
            jsonStr = NBSJSONObjectInstrumentation.toString(json);
        }
        return JsonUtil.fromJson(jsonStr, ClassifyListModel.class);
    }

    /**
     * Only code 100 counts as success, and every other value goes to fail with msg; the method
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
     * Transport failures are reported through the same fail callback.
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
     * No listener callback is made when the request is cancelled.
     */
    @Override
    public void onRequestCancel() {
    }
}
