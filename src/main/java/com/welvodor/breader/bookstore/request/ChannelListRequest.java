/*
 * Fetches the list of bookstore channels and parses the reply into a BookstoreChannelModel. The
 * request carries no parameters. Success or failure reaches the AdStubCallback through
 * onHandleCode and the request hooks, and 100 is the only code treated as success.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.bookstore.model.BookstoreChannelModel;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;

import org.json.JSONObject;

@NBSInstrumented
public class ChannelListRequest extends EncryptedTask{
    public ChannelListRequest(Activity activity, AdStubCallback listener) {
        super(activity, listener);
        String url = UserSession.getApiHost() + "/api/bookstore/channelList";
        // An empty map and an empty loading text are passed, so the endpoint path is the only
        // input to the request.
        onStartTaskPost(url, new HashMap<String, String>(), "");
    }

    @Override
    public Object onParserData(JSONObject json) throws Exception {
        String jsonStr;
        // Any non-null json takes the instrumented branch, and the full object is mapped to the
        // model.
        if (!(json instanceof JSONObject)) {
            jsonStr = json.toString();
        } else {
            jsonStr = NBSJSONObjectInstrumentation.toString(json);
        }
        return JsonUtil.fromJson(jsonStr, BookstoreChannelModel.class);
    }

    /**
     * Code 100 delivers the parsed data, and every other code delivers msg through fail; true is
     * returned either way.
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
     * Network failures share the fail path with non-100 codes.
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
     * Cancellation leaves the listener without any callback.
     */
    @Override
    public void onRequestCancel() {
    }
}
