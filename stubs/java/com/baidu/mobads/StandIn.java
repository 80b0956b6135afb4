// Stand-in for the Baidu ad SDK: its shared internals (app id, main-looper posting, the plain ad view); not SDK surface.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Holds the app id given at init and builds what every Baidu stand-in request shares.
 * Used by the classes in com.baidu.mobads and com.baidu.mobad, which sit in several packages.
 */
public final class StandIn {

    private static final int AD_COLOR = Color.rgb(0x33, 0x66, 0xCC);

    private static volatile String appSid;

    private StandIn() {
    }

    public static void setAppSid(String sid) {
        appSid = sid;
    }

    /** Returns null when a request for this placement can load, else the failure message. */
    public static String check(String adPlaceId) {
        if (TextUtils.isEmpty(appSid)) {
            return "Baidu SDK has no app id (setAppSid was not called)";
        }
        if (TextUtils.isEmpty(adPlaceId)) {
            return "Baidu ad request has no placement id";
        }
        return null;
    }

    public static String title(String adPlaceId) {
        return "Baidu ad " + adPlaceId;
    }

    public static String description(String adPlaceId) {
        return "Baidu ad " + adPlaceId + " for app " + appSid;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /** The plain ad: its text on a coloured background; a click goes to onClick when given. */
    public static TextView plainView(Context context, String text, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(AD_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 16, 16, 16);
        if (onClick != null) {
            view.setOnClickListener(onClick);
        }
        return view;
    }
}
