/*
 * Requests one page of an editor's recommended books, sending editorId, pageNum and userPath, and
 * parses the whole reply into an EditorRecommendModel. After the constructor posts the map,
 * onParserData builds the model. onHandleCode and the onRequest hooks then relay either the model
 * or an error message to the AdStubCallback.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.bookstore.model.EditorRecommendModel;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class EditorRecommendRequest extends EncryptedTask {
    public EditorRecommendRequest(Activity context, String userPath, String editorId, int pageNum, AdStubCallback listener) {
        super(context, listener);
        String url = UserSession.getApiHost() + "/api/bookstore/editorRecommendList";
        Map<String, String> params = new HashMap<>();
        // editorId selects whose recommendations are returned and is put as given. pageNum becomes
        // a decimal string.
        params.put("editorId", editorId);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("userPath", userPath);
        onStartTaskPost(url, params, "");
    }

    @Override
    public Object onParserData(JSONObject json) throws Exception {
        String jsonStr;
        // For a non-null json the instrumented branch runs, and the full object is mapped to the
        // model.
        if (!(json instanceof JSONObject)) {
            jsonStr = json.toString();
        } else {
            jsonStr = NBSJSONObjectInstrumentation.toString(json);
        }
        return JsonUtil.fromJson(jsonStr, EditorRecommendModel.class);
    }

    /**
     * Only 100 is success, and every other code becomes fail(msg); true is returned in both
     * branches.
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
     * Transport-level failures are passed on through fail.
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
     * Cancelling the request triggers no listener callback.
     */
    @Override
    public void onRequestCancel() {

    }
}
