/*
 * Posts a keyword search to the search endpoint and parses the whole reply into a
 * SearchResultModel. onHandleCode separates three cases: 100 reports success, 101 calls retry() on
 * a RetryListener and logs the message, and any other code reports failure. The nested
 * RetryListener extends AdStubCallback with retry(), and the constructor requires that type so
 * that code 101 can be handled.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.bookstore.model.SearchResultModel;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class SearchRequest extends EncryptedTask {
    /**
     * Declared separately from the identically shaped interface in AssociativeSearchRequest, so a
     * listener written for one of them is not of the other's type.
     */
    public interface RetryListener extends AdStubCallback {
        void retry();
    }

    /**
     * The caller-provided loadingText goes straight to onStartTaskPost. keyword and userPath are
     * put as given, and pageNum becomes a decimal string.
     */
    public SearchRequest(Activity context, String keyword, int pageNum, String loadingText, String userPath, RetryListener listener) {
        super(context, listener);
        String url = UserSession.getApiHost() + "/api/bookstore/search";
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("userPath", userPath);
        onStartTaskPost(url, params, loadingText);
    }

    @Override
    public Object onParserData(JSONObject json) throws Exception {
        String jsonStr;
        // For a non-null json the instrumented branch runs.
        if (!(json instanceof JSONObject)) {
            jsonStr = json.toString();
        } else {
            jsonStr = NBSJSONObjectInstrumentation.toString(json);
        }
        return JsonUtil.fromJson(jsonStr, SearchResultModel.class);
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // 100 is the success code
        if (code == 100) {
            if (listener != null) {
                listener.success(data);
            }
        } else if (code == 101) {
            // On 101, retry() replaces fail(), and msg is only logged. With a listener that is not
            // a RetryListener, including null, this code produces no callback.
            if (listener instanceof RetryListener) {
                ((RetryListener)listener).retry();
                LogUtil.log(msg, false);
            }
        } else {
            if (listener != null)
                listener.fail(msg);
        }
        return true;
    }

    /**
     * Network failures always go to fail, never to retry.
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

    @Override
    public void onRequestCancel() {
    }
}
