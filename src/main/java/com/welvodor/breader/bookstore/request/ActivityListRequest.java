/*
 * Fetches one page of a bookstore channel's activity list and turns the reply's "activityList"
 * array into a list of OperationEventListModel objects. The constructor builds the POST parameters
 * and passes them to onStartTaskPost. The overridden EncryptedTask hooks then parse the JSON and
 * forward either the result or an error message to the AdStubCallback given at construction.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.bookstore.model.OperationEventListModel;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class ActivityListRequest extends EncryptedTask {
    /**
     * pageNum goes out as its decimal string, so page 3 is sent as "3".
     */
    public ActivityListRequest(Activity context, String channelId, int pageNum, AdStubCallback listener) {
        super(context, listener);
        String url = UserSession.getApiHost() + "/api/bookstore/activity_list";
        Map<String, String> params = new HashMap<>();
        params.put("channelId", channelId);
        params.put("pageNum", String.valueOf(pageNum));
        onStartTaskPost(url, params, "加载中...");
    }

    @Override
    public Object onParserData(JSONObject json) throws Exception {
        // Returns null instead of a list when there is no body, or when "activityList" is missing
        // or not an array, because optJSONArray yields null in both cases.
        if (json == null) return null;
        JSONArray array = json.optJSONArray("activityList");
        if (array == null) return null;
        String jsonStr;
        // array is known to be non-null here, so the instrumented toString branch is the one that
        // runs.
        if (!(array instanceof JSONArray)) {
            jsonStr = array.toString();
        } else {
            jsonStr = NBSJSONArrayInstrumentation.toString(array);
        }
        return JsonUtil.fromJsonList(jsonStr, OperationEventListModel.class);
    }

    /**
     * Code 100 sends data to success, and any other code, such as 0 or 101, sends msg to fail;
     * every branch returns true.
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
     * Transport failures reach the listener through the same fail callback as non-100 codes.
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
     * Cancellation produces no listener callback.
     */
    @Override
    public void onRequestCancel() {

    }
}
