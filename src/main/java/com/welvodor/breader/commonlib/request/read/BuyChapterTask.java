/*
 * Buys one chapter through an encrypted POST, sending autoBuy as "1" or "0" and showing a purchase
 * progress message. The reply's accountInfo is parsed into BookInfo.AccountInfo. onHandleCode then
 * sends code 100 to the listener's success and every other code to fail with the server message.
 * Every code is reported as handled.
 */
package com.welvodor.breader.commonlib.request.read;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 购买章节（先扣书券再扣书币）：success 得到扣款后的 BookInfo.AccountInfo；
 * 余额不足（code 121）等失败走 fail(message)
 */
public class BuyChapterTask extends EncryptedTask {

    public BuyChapterTask(Activity activity, String bookId, int chapterNum, boolean autoBuy, AdStubCallback listener) {
        super(activity, listener);
        String url = UserSession.getApiHost() + "/api/read/buyChapter";
        Map<String, String> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("chapterNum", String.valueOf(chapterNum));
        // The boolean becomes "1" or "0", e.g. true gives autoBuy=1.
        params.put("autoBuy", autoBuy ? "1" : "0");
        onStartTaskPost(url, params, "正在购买...");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        JSONObject accountInfo = data.optJSONObject("accountInfo");
        // When accountInfo is missing, the parser gets "{}" instead of dereferencing a null
        // JSONObject.
        return JsonUtil.fromJson(accountInfo == null ? "{}" : accountInfo.toString(), BookInfo.AccountInfo.class);
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // 100 is the success code, shared with the other read tasks.
        if (code == 100) {
            onRequestSuccess(data);
        } else {
            onRequestFailed(msg);
        }
        // Returning true for every code means both branches count as handled here.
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
