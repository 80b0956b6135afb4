/*
 * Asks the bookshelf endpoint for update info on a list of books. The constructor joins the book
 * IDs into one comma-separated bookIds parameter. That parameter is left out when the list is null
 * or empty, or when the joined string ends up empty. When responseCode is 100, onParserData turns
 * each element of the bookInfo array into a BookUpdateInfo. onHandleCode sends other codes to
 * onRequestFailed and returns false for 100.
 */
package com.welvodor.breader.commonlib.request.misc;

import android.app.Activity;
import android.text.TextUtils;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.exception.NetworkException;
import com.colossus.common.exception.SdcardException;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.BookUpdateInfo;
import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookUpdateTask extends EncryptedTask {

    public BookUpdateTask(Activity activity, List<BookInfo> bookList, AdStubCallback listener) {
        super(activity, listener);

        String url = UserSession.getApiHost() + "/api/bookshelf/bookUpdateInfo";
        Map<String, String> params = new HashMap<String, String>();
        if (bookList != null && bookList.size() > 0) {
            // Each ID is followed by a comma, and the final comma is then cut: IDs 12 and 34 give
            // "12,34," and then "12,34".
            StringBuilder builderId = new StringBuilder();
            for (BookInfo info : bookList) {
                builderId.append(info.getBookId());
                builderId.append(",");
            }
            if (builderId.length() > 0 && ",".equals(String.valueOf(builderId.charAt(builderId.length() - 1)))) {
                builderId.deleteCharAt(builderId.length() - 1);
            }
            // A single book with an empty ID gives ",", which the trim leaves empty, so bookIds is
            // not sent.
            if (!TextUtils.isEmpty(builderId.toString()))
                params.put("bookIds", builderId.toString());
        }
        onStartTaskPost(url, params, "");
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        if (code != 100) {
            onRequestFailed(msg);
            return true;
        }

        return false;
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (null != listener)
            listener.fail(message);

        return true;
    }

    @Override
    public void onRequestSuccess(Object data) {
        if (null != listener)
            listener.success(data);
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException,
            SdcardException, NetworkException {
        if (responseCode == 100) {
            List<BookUpdateInfo> updateInfoList = new ArrayList<BookUpdateInfo>();
            // getJSONArray throws JSONException when bookInfo is missing or is not an array. A
            // code 100 response without it therefore fails parsing instead of giving an empty
            // list.
            JSONArray itemArr = data.getJSONArray("bookInfo");
            // An empty array returns an empty list, not null.
            if (itemArr != null && itemArr.length() > 0) {
                JSONObject item;
                for (int i = 0; i < itemArr.length(); i++) {
                    item = itemArr.optJSONObject(i);
                    updateInfoList.add(new BookUpdateInfo(item));
                }
            }
            return updateInfoList;
        } else {
            // Codes other than 100 return null without reading the body.
            return null;
        }
    }

    @Override
    public void onRequestCancel() {

    }
}
