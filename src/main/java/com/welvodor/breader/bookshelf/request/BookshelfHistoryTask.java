/*
 * Posts the history type and userPath to the bookshelf history endpoint when it is constructed,
 * showing a loading message, and parses replies into HistoryModel. Results reach the listener only
 * through onHandleCode; onRequestSuccess does nothing, and onRequestFailed returns false without
 * notifying anyone.
 */
package com.welvodor.breader.bookshelf.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.bookshelf.model.HistoryModel;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class BookshelfHistoryTask extends EncryptedTask {
    public BookshelfHistoryTask(Activity activity, String userPath, AdStubCallback callback, int type) {
        super(activity, callback);

        String url = UserSession.getApiHost() + "/api/bookshelf/history";
        Map<String, String> params = new HashMap<>();
        // The type is sent as its decimal text; a type of 2 is sent as "2".
        params.put("type", String.valueOf(type));
        params.put("userPath", userPath);

        onStartTaskPost(url, params, "加载中...");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return JsonUtil.fromJson(data instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(data) : data.toString(), HistoryModel.class);
    }

    @Override
    public boolean onRequestFailed(String reason) {
        return false;
    }

    @Override
    public void onRequestSuccess(Object object) {

    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public boolean onHandleCode(int status, String message, Object data) {
        // Status 100 passes data to success, and any other status passes the server message to
        // fail; for example, a status of 200 calls fail with that message. Both branches return
        // true.
        if (status == 100) {
            if (listener != null) {
                listener.success(data);
            }
        } else {
            if (listener != null) {
                listener.fail(message);
            }
        }
        return true;
    }
}
