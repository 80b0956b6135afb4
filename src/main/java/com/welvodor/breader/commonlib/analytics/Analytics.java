/*
 * Thin static wrappers over the Umeng MobclickAgent. Page lifecycle reporting pairs onResume with
 * onPause for each Activity. Events go out by id, either bare or with string parameters. report is
 * the same as the one-argument onEvent.
 */
package com.welvodor.breader.commonlib.analytics;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 统计上报（友盟统计）
 */
public class Analytics {

    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
    }

    public static void report(Context context, String eventId) {
        onEvent(context, eventId);
    }
}
