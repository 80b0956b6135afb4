/*
 * Requests one page of recommended books from the bookshelf recommendBookList endpoint when it is
 * constructed, and parses replies into BookshelfRecommendModel. onHandleCode maps status 100 to
 * success with data and any other status to fail with the server message. onRequestSuccess and
 * onRequestFailed also forward to the listener.
 */
package com.welvodor.breader.bookshelf.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.bookshelf.model.BookshelfRecommendModel;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 书架推荐列表
 */
@NBSInstrumented
public class BookshelfRecommendListTask extends EncryptedTask {
    public BookshelfRecommendListTask(Activity activity, int pageNum, AdStubCallback callback) {
        super(activity, callback);
        String url = UserSession.getApiHost() + "/api/bookshelf/recommendBookList";
        Map<String, String> params = new HashMap<>();
        // The page number is sent as decimal text; page 3 is sent as "3".
        params.put("pageNum", String.valueOf(pageNum));
        onStartTaskPost(url, params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return JsonUtil.fromJson(data instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(data) : data.toString(), BookshelfRecommendModel.class);
    }

    @Override
    public boolean onHandleCode(int status, String message, Object data) {
        // A status of 100 passes data to success, and anything else passes the message to fail;
        // the method returns true either way.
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
