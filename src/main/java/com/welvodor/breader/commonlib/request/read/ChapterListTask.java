/*
 * Loads a book's catalogue by id through an encrypted POST, with no progress message. The whole
 * data object is parsed into ChapterListModel, holding the book and its chapter list. Code 100
 * goes to the listener's success; any other code goes to fail with the server message.
 */
package com.welvodor.breader.commonlib.request.read;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.read.ChapterListModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 书籍目录：success 得到 ChapterListModel（书籍信息和章节列表）
 */
public class ChapterListTask extends EncryptedTask {

    public ChapterListTask(Activity activity, String bookId, AdStubCallback listener) {
        super(activity, listener);
        String url = UserSession.getApiHost() + "/api/read/chapterList";
        Map<String, String> params = new HashMap<>();
        params.put("bookId", bookId);
        onStartTaskPost(url, params, null);
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return JsonUtil.fromJson(data.toString(), ChapterListModel.class);
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // 100 is the success code, as in the other read tasks.
        if (code == 100) {
            onRequestSuccess(data);
        } else {
            onRequestFailed(msg);
        }
        // Returning true marks every code as handled here.
        return true;
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (listener != null) {
            listener.fail(message);
        }
        return true;
    }

    @Override
    public void onRequestSuccess(Object data) {
        if (listener != null) {
            listener.success(data);
        }
    }

    @Override
    public void onRequestCancel() {

    }
}
