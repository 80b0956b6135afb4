/*
 * Sends one CLICK_REPORT analytics event with the clicked data and the user's path as two string
 * parameters. It uses the app-wide context, so no caller context is needed.
 */
package com.welvodor.breader.commonlib.analytics;

import com.colossus.common.AppContextHolder;

import java.util.HashMap;

/**
 * 点击上报：被点击的内容（如公告 id）与来源路径
 */
public class ClickReporter {

    public static void report(String data, String userPath) {
        HashMap<String, String> params = new HashMap<>();
        params.put("data", data);
        params.put("userPath", userPath);
        Analytics.onEvent(AppContextHolder.context, "CLICK_REPORT", params);
    }
}
