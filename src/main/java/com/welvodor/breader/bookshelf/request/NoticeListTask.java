/*
 * Loads the bookshelf notice list when it is constructed, with no parameters, and parses replies
 * into NoticeModel. onHandleCode maps status 100 to success with data and any other status to fail
 * with the server message, returning true in both cases. onRequestSuccess and onRequestFailed also
 * forward to the listener when one is set.
 */
package com.welvodor.breader.bookshelf.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.bookshelf.model.NoticeModel;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class NoticeListTask extends EncryptedTask {
    public NoticeListTask(Activity activity, AdStubCallback callback) {
        super(activity, callback);
        String url = UserSession.getApiHost() + "/api/bookshelf/noticeList";
        Map<String, String> params = new HashMap<>();
        // No parameters are sent, and the empty message string is passed on to the base task.
        onStartTaskPost(url, params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return JsonUtil.fromJson((data instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(data) : data.toString()), NoticeModel.class);
    }

    @Override
    public boolean onHandleCode(int status, String message, Object data) {
        // For example, status 100 delivers the parsed data, and status 500 delivers the server
        // message to fail.
        if (status == 100) {
            if (listener != null) {
                listener.success(data);
            }
        }else {
            if (listener != null) {
                listener.fail(message);
            }
        }
        return true;
    }

    @Override
    public boolean onRequestFailed(String reason) {
        if (listener != null) {
            listener.fail(reason);
        }
        return true;
    }

    @Override
    public void onRequestSuccess(Object object) {
        if (listener != null) {
            listener.success(object);
        }
    }

    @Override
    public void onRequestCancel() {

    }
}
