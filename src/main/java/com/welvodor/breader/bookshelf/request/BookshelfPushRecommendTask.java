/*
 * Posts to the bookshelf recommendBook endpoint when it is constructed, with no parameters and an
 * empty message, and parses replies into BookshelfPushRecommendModel. The listener can be told
 * from two places: onHandleCode, which maps status 100 to success and any other status to fail,
 * and onRequestSuccess or onRequestFailed. Which of these run is up to the EncryptedTask base
 * class.
 */
package com.welvodor.breader.bookshelf.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.bookshelf.model.BookshelfPushRecommendModel;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 书架推送推荐接口
 */
@NBSInstrumented
public class BookshelfPushRecommendTask extends EncryptedTask {
    public BookshelfPushRecommendTask(Activity activity, AdStubCallback callback) {
        super(activity, callback);
        String url = UserSession.getApiHost() + "/api/bookshelf/recommendBook";
        Map<String, String> params = new HashMap<>();
        onStartTaskPost(url, params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return JsonUtil.fromJson(data instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(data) : data.toString(), BookshelfPushRecommendModel.class);
    }

    @Override
    public boolean onHandleCode(int status, String message, Object data) {
        // Status 100 passes data to success; any other status gives fail the server's message.
        // Both branches return true.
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
        // A failed request passes its reason to fail and returns true.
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
