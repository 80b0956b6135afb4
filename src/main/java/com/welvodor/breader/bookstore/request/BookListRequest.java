/*
 * Builds book list queries that all go to the bookInfoList endpoint. Four static factories each
 * fill a parameter map with a different selector plus pageNum and userPath. The selectors are a
 * sub-classification with tag, book type and sort, a ranking id, a book list id, or a channel
 * sub-type with a reference book. Each factory then hands the map to the public constructor, which
 * posts it. The reply is parsed as one BookListModel and routed to the listener by code, with 100
 * meaning success.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;
import android.text.TextUtils;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.bookstore.model.BookListModel;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class BookListRequest extends EncryptedTask {
    /**
     * A null or "" tagId is replaced with "", so the map always carries a tagId key. bookType,
     * sort and pageNum become decimal strings, so sort 2 is sent as "2".
     */
    public static BookListRequest bySubClassify(Activity context, String userPath,
                                                AdStubCallback listener, String subClassifyId,
                                                String tagId, int bookType, int sort, int pageNum) {
        if (TextUtils.isEmpty(tagId)) {
            tagId = "";
        }

        Map<String, String> params = new HashMap<>();
        params.put("subClassifyId", subClassifyId);
        params.put("tagId", tagId);
        params.put("bookType", String.valueOf(bookType));
        params.put("sort", String.valueOf(sort));
        params.put("pageNum", String.valueOf(pageNum));
        params.put("userPath", userPath);
        return new BookListRequest(context, listener, params);
    }

    /**
     * Sends only rankingId, pageNum and userPath, with no type, sort or tag filters.
     */
    public static BookListRequest byRankingId(Activity context, String userPath,
                                              AdStubCallback listener, String rankingId, int pageNum) {
        Map<String, String> params = new HashMap<>();
        params.put("rankingId", rankingId);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("userPath", userPath);
        return new BookListRequest(context, listener, params);
    }

    /**
     * Has the same shape as byRankingId, with bookListId as the selector key.
     */
    public static BookListRequest byBookListId(Activity context, String userPath,
                    AdStubCallback listener, String bookListId, int pageNum) {
        Map<String, String> params = new HashMap<>();
        params.put("bookListId", bookListId);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("userPath", userPath);
        return new BookListRequest(context, listener, params);
    }

    /**
     * channelId is added only when it is non-empty, so a null or "" channel leaves the key out
     * instead of sending an empty value. accordingToBookId is put as given.
     */
    public static BookListRequest byChannelSubType(Activity activity, String userPath, String channelId,
                               AdStubCallback listener, int subType, String accordingToBookId, int pageNum) {
        Map<String, String> params = new HashMap<>();

        params.put("subType", String.valueOf(subType));
        params.put("accordingToBookId", accordingToBookId);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("userPath", userPath);
        if (!TextUtils.isEmpty(channelId)) {
            params.put("channelId", channelId);
        }
        return new BookListRequest(activity, listener, params);
    }

    /**
     * Public, so callers can also supply their own map; whatever keys it holds are handed to
     * onStartTaskPost together with the fixed endpoint and loading text.
     */
    public BookListRequest(Activity context, AdStubCallback listener, Map<String, String> params) {
        super(context, listener);
        String url = UserSession.getApiHost() + "/api/bookstore/bookInfoList";
        onStartTaskPost(url, params, "请稍后...");
    }

    @Override
    public Object onParserData(JSONObject json) throws Exception {
        String jsonStr;
        // json is declared as JSONObject, so any non-null reply takes the instrumented branch.
        if (!(json instanceof JSONObject)) {
            jsonStr = json.toString();
        } else {
            jsonStr = NBSJSONObjectInstrumentation.toString(json);
        }
        return JsonUtil.fromJson(jsonStr, BookListModel.class);
    }

    /**
     * With a null callback both branches are skipped, and the request still returns true without
     * reporting anything.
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
     * Failure messages go to the same fail callback that non-100 codes use.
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
     * No callback fires on cancel.
     */
    @Override
    public void onRequestCancel() {

    }
}
