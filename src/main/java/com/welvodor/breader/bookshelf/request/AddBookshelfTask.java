/*
 * Posts a comma-joined list of book ids to the bookshelf add endpoint as soon as it is
 * constructed, passing a wait message to the base task. Replies are parsed into AddBookshelfModel.
 * onHandleCode returns false for every status, so results reach the inherited listener only
 * through onRequestSuccess and onRequestFailed.
 */
package com.welvodor.breader.bookshelf.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.bookshelf.model.AddBookshelfModel;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加到书架
 */
@NBSInstrumented
public class AddBookshelfTask extends EncryptedTask {
    public AddBookshelfTask(Activity activity, List<String> bookIds, AdStubCallback callback) {
        super(activity, callback);
        String url = UserSession.getApiHost() + "/api/bookshelf/addBookshelf";
        Map<String, String> params = new HashMap<>();
        // The ids are sent as one joined string rather than as repeated parameters.
        params.put("bookIds", joinBookIds(bookIds));

        onStartTaskPost(url, params, "请稍后...");
    }

    private String joinBookIds(List<String> bookIds) {
        // isFirst puts a comma only between ids: ["12", "34"] becomes "12,34", a single id gets no
        // comma, and an empty list sends an empty string.
        boolean isFirst = true;
        StringBuilder stringBuilder = new StringBuilder();
        for (String bookId : bookIds) {
            if (!isFirst) {
                stringBuilder.append(",");
            }
            isFirst = false;
            stringBuilder.append(bookId);
        }
        return stringBuilder.toString();
    }

    @Override
    public boolean onHandleCode(int status, String message, Object data) {
        return false;
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // The JSON is turned into text through the instrumentation helper and then mapped by
        // JsonUtil.
        return JsonUtil.fromJson(data instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(data) : data.toString(), AddBookshelfModel.class);
    }

    @Override
    public boolean onRequestFailed(String reason) {
        // Passes the failure reason to the listener and returns true.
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
