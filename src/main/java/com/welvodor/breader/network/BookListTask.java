package com.welvodor.breader.network;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新用户书籍列表接口
 */

@NBSInstrumented
public class BookListTask extends EncryptedTask {

    /**
     * Starts the new-user book list request inside the constructor and turns the reply into a list
     * of BookInfo. The overridden hooks send that list or the server message to the listener, and
     * code 100 is the only success code.
     */
    public BookListTask(Activity act, AdStubCallback listener) {
        super(act, listener);
        String url = UserSession.getApiHost() + "/api/operation/getBooksForNewUser";
        // Sending happens inside the constructor, so creating the object starts the request; there
        // is no separate start call.
        onStartTaskPost(url, new HashMap<String, String>(), "");
    }

    @Override
    public Object onParserData(JSONObject dataObj) throws Exception {
        JSONArray bookInfoList = dataObj.optJSONArray("bookInfoList");
        // optJSONArray returns null when the field is missing or is not an array; both cases then
        // parse as an empty list instead of failing.
        if (bookInfoList == null) {
            bookInfoList = new JSONArray();
        }
        return JsonUtil.parseList(!(bookInfoList instanceof JSONArray) ? bookInfoList.toString() : NBSJSONArrayInstrumentation.toString(bookInfoList), BookInfo.class);
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // Every code other than 100 goes to onRequestFailed with the server message.
        if (code == 100) {
            this.onRequestSuccess(data);
        } else {
            this.onRequestFailed(msg);
        }

        // Returns true whether the request succeeded or failed.
        return true;
    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public boolean onRequestFailed(String reason) {
        if (listener != null) {
            listener.fail(reason);
        }

        return true;
    }

    @Override
    public void onRequestSuccess(Object data) {
        if (listener != null) {
            listener.success(data);
        }
    }
}
