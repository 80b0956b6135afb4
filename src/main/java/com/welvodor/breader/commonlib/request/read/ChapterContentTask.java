/*
 * Fetches one chapter's text by book id and chapter number through an encrypted POST, with no
 * progress message. onParserData picks the model by the reply's shape: a bookInfo member yields
 * BookInfo for the purchase panel, otherwise the whole data becomes ChapterContentModel.
 * onHandleCode sends code 100 to success, code 120 carrying a BookInfo to onChapterLocked, and
 * everything else to fail.
 */
package com.welvodor.breader.commonlib.request.read;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.model.read.ChapterContentModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 章节内容：success 得到 ChapterContentModel；
 * 付费章节未购买时（code 120）onChapterLocked 得到购买面板用的 BookInfo（章节、价格、账户余额）
 */
public class ChapterContentTask extends EncryptedTask {

    public ChapterContentTask(Activity activity, String bookId, int chapterNum, ChapterContentListener listener) {
        super(activity, listener);
        String url = UserSession.getApiHost() + "/api/read/chapterContent";
        Map<String, String> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("chapterNum", String.valueOf(chapterNum));
        onStartTaskPost(url, params, null);
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // The presence of bookInfo decides the type. {"bookInfo":{...}} gives BookInfo, while
        // {"chapterId":...,"content":...} gives ChapterContentModel.
        if (data.has("bookInfo")) {
            return JsonUtil.fromJson(data.getJSONObject("bookInfo").toString(), BookInfo.class);
        }
        return JsonUtil.fromJson(data.toString(), ChapterContentModel.class);
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        if (code == 100) {
            onRequestSuccess(data);
        } else if (code == 120 && data instanceof BookInfo) {
            if (listener != null) {
                ((ChapterContentListener) listener).onChapterLocked((BookInfo) data);
            }
        } else {
            onRequestFailed(msg);
        }
        // Every code counts as handled, whichever of the three callbacks ran.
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

    /**
     * Callback that adds the code-120 purchase prompt to the usual success and fail.
     */
    public interface ChapterContentListener extends AdStubCallback {
        void onChapterLocked(BookInfo bookInfo);
    }
}
