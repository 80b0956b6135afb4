/*
 * Posts an already joined bookIds string to the bookshelf update endpoint when it is constructed,
 * with no activity and no callback. Every hook ignores the result: no model is parsed, and nothing
 * is reported back to the caller.
 */
package com.welvodor.breader.bookshelf.request;

import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 同步书架列表
 */
public class UpdateBookshelfTask extends EncryptedTask {
    public UpdateBookshelfTask(String bookIds) {
        // Null activity and null callback, so the caller gets no notice of success or failure.
        super(null, null);
        String url = UserSession.getApiHost() + "/api/bookshelf/update";
        Map<String, String> params = new HashMap<>();
        params.put("bookIds",bookIds);
        onStartTaskPost(url, params, "");
    }

    @Override
    public boolean onHandleCode(int status, String message, Object data) {
        return true;
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Returns null because the reply body is not used.
        return null;
    }

    @Override
    public boolean onRequestFailed(String reason) {
        return true;
    }

    @Override
    public void onRequestSuccess(Object object) {

    }

    @Override
    public void onRequestCancel() {

    }
}
