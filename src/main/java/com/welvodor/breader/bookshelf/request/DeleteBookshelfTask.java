/*
 * Posts an already joined bookIds string to the bookshelf delete endpoint when it is constructed,
 * with no activity and no callback. Every hook ignores the outcome, and no reply model is parsed.
 */
package com.welvodor.breader.bookshelf.request;

import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeleteBookshelfTask extends EncryptedTask {
    public DeleteBookshelfTask(String bookIds) {
        // Null activity and null callback, so no listener is set for any hook to notify.
        super(null, null);
        String url = UserSession.getApiHost() + "/api/bookshelf/delete";
        Map<String, String> params = new HashMap<>();
        params.put("bookIds", bookIds);
        onStartTaskPost(url, params, "");
    }

    @Override
    public boolean onHandleCode(int status, String message, Object data) {
        return true;
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Returns null because no reply body is used.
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
