/*
 * Fetches a page of editor profiles and returns the reply's "editorInfoList" array as a list of
 * EditorInfo. The constructor posts pageNum and userPath. Parsing keeps only that array, and the
 * listener receives the outcome through the code-100 rule used across this package.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.read.EditorInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class EditorListRequest extends EncryptedTask {
    public EditorListRequest(Activity context, String userPath, int pageNum, AdStubCallback listener) {
        super(context, listener);
        String url = UserSession.getApiHost() + "/api/bookstore/editorList";
        Map<String, String> params = new HashMap<>();
        // pageNum is sent as a decimal string, so page 2 is sent as "2".
        params.put("pageNum", String.valueOf(pageNum));
        params.put("userPath", userPath);
        onStartTaskPost(url, params, "");
    }

    @Override
    public Object onParserData(JSONObject json) throws Exception {
        // When "editorInfoList" is missing or is not an array, the result is null rather than an
        // empty list, because optJSONArray yields null in both cases.
        JSONArray array = json.optJSONArray("editorInfoList");
        if (array == null) return null;

        String jsonStr;
        // array is non-null at this point, so the instrumented toString branch runs.
        if (!(array instanceof JSONArray)) {
            jsonStr = array.toString();
        } else {
            jsonStr = NBSJSONArrayInstrumentation.toString(array);
        }

        return JsonUtil.fromJsonList(jsonStr, EditorInfo.class);
    }

    /**
     * Code 100 sends data to success, and any other code sends msg to fail; true is returned
     * either way.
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
     * Network failures use the same fail callback as error codes.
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
     * Nothing is reported to the listener on cancel.
     */
    @Override
    public void onRequestCancel() {

    }
}
