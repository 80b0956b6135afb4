/*
 * Loads the contents of one bookstore channel page, keeps a raw JSON copy in FlagPrefs and then
 * parses it into a BookstoreChannelInfoModel. The constructor stores channelId and pageNum in
 * fields because onParserData later needs them to choose the cache key. Channel "1" is handled as
 * the recommend channel. Results and errors reach the AdStubCallback through the same code-100
 * rule as the other requests.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.bookstore.model.BookstoreChannelInfoModel;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.FlagPrefs;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class ChannelInfoRequest extends EncryptedTask {

    /**
     * Read again in onParserData to choose between the recommend key and a per-channel key.
     */
    private String channelId;
    /**
     * Only page 1 of a channel other than "1" is written to the cache.
     */
    private int pageNum;

    public ChannelInfoRequest(Activity activity, String channelId, int pageNum, boolean isForceRefresh, String changedInfoList, AdStubCallback listener) {
        super(activity, listener);
        // Both fields are assigned before onStartTaskPost is called, so they already hold their
        // values whatever that call sets off.
        this.channelId = channelId;
        this.pageNum = pageNum;
        String url = UserSession.getApiHost() + "/api/bookstore/channelInfo";
        Map<String, String> params = new HashMap<>();

        // changeInfoList is sent only when the refresh is not forced, the channel is not "1" and a
        // list was given. For example, channel "3" with isForceRefresh false and a non-null list
        // sends it, while channel "1" never does.
        if (!isForceRefresh && !"1".equals(this.channelId) && params != null && changedInfoList != null) {
            params.put("changeInfoList", changedInfoList);
        }
        params.put("channelId", channelId);
        params.put("pageNum", String.valueOf(pageNum));
        onStartTaskPost(url, params, "");
    }

    @Override
    public Object onParserData(JSONObject json) throws Exception {
        String jsonStr;
        if (!(json instanceof JSONObject)) {
            jsonStr = json.toString();
        } else {
            jsonStr = NBSJSONObjectInstrumentation.toString(json);
        }
        // cache the recommend channel and the first page of other channels
        if ("1".equals(channelId)) {
            // Every page of the recommend channel overwrites this single key, so the most recent
            // reply replaces any earlier one.
            FlagPrefs.putString("PREFERENCE_BOOKSTORE_RECOMMEND_DATA", jsonStr);
        } else {
            // Channel "5" page 1 is stored under "PREFERENCE_BOOKSTORE_TAB_DATA5", and page 2
            // writes nothing.
            if (pageNum == 1)
                FlagPrefs.putString("PREFERENCE_BOOKSTORE_TAB_DATA" + channelId, jsonStr);
        }

        // The cache write happens before fromJson, so the raw string is stored even if conversion
        // to the model throws.
        return JsonUtil.fromJson(jsonStr, BookstoreChannelInfoModel.class);
    }

    /**
     * Any code other than 100 passes msg to fail, and true is returned in both branches.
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
