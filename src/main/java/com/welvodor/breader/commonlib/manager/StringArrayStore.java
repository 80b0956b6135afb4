/*
 * Holds the hot-search words in a process-wide singleton. refresh sends a HotSearchRequest; on
 * success it replaces the array and posts AppConfigUpdatedEvent so listeners can reread getValues.
 * The array is empty until a request succeeds, and a failed request keeps the previous words.
 */
package com.welvodor.breader.commonlib.manager;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.welvodor.breader.commonlib.event.AppConfigUpdatedEvent;
import com.welvodor.breader.commonlib.request.misc.HotSearchRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * 热搜词（搜索框提示）：refresh 向服务器取热搜，取到后发 AppConfigUpdatedEvent
 */
public class StringArrayStore {

    private static StringArrayStore instance;

    private String[] values = new String[0];

    public static synchronized StringArrayStore getInstance() {
        if (instance == null) {
            instance = new StringArrayStore();
        }
        return instance;
    }

    /**
     * @param withActivity 请求是否挂在页面上（false：后台请求，不关联页面）
     */
    public void refresh(Activity activity, boolean withActivity) {
        // When withActivity is false, null is passed instead of the activity, so the request is
        // not tied to that page.
        new HotSearchRequest(withActivity ? activity : null, new AdStubCallback() {
            @Override
            public void success(Object object) {
                // The success object must be a String[]; any other type throws ClassCastException
                // here.
                values = (String[]) object;
                EventBus.getDefault().post(new AppConfigUpdatedEvent());
            }

            @Override
            public void fail(String failMessage) {
            }
        });
    }

    public String[] getValues() {
        return values;
    }
}
