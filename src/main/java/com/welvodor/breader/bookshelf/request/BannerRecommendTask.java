/*
 * Posts to the bookshelf recommend endpoint when it is constructed, with no parameters and an
 * empty message string, and parses the reply into BannerRecommendModel. onHandleCode returns false
 * for any status, so the listener hears only through onRequestSuccess, which gets the parsed
 * object, and onRequestFailed, which gets the reason.
 */
package com.welvodor.breader.bookshelf.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.bookshelf.model.BannerRecommendModel;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class BannerRecommendTask extends EncryptedTask {
    public BannerRecommendTask(Activity activity, AdStubCallback callback) {
        super(activity, callback);
        String url = UserSession.getApiHost() + "/api/bookshelf/recommend";
        // The map stays empty, but onStartTaskPost still needs one.
        Map<String, String> params = new HashMap<>();

        onStartTaskPost(url, params, "");
    }

    @Override
    public boolean onHandleCode(int status, String message, Object data) {
        return false;
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return JsonUtil.fromJson(data instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(data) : data.toString(), BannerRecommendModel.class);
    }

    @Override
    public boolean onRequestFailed(String reason) {
        // Notifies the listener only when one was supplied, then returns true.
        if(listener != null){
            listener.fail(reason);
        }
        return true;
    }

    @Override
    public void onRequestSuccess(Object object) {
        if(listener != null){
            listener.success(object);
        }
    }

    @Override
    public void onRequestCancel() {

    }
}
