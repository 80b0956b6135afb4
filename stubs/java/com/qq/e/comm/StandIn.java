// Stand-in for the GDT (Tencent) ad SDK: its shared internals (request check, main-looper posting, the plain ad view); not SDK surface.
package com.qq.e.comm;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class StandIn {

    public static final long SHOW_MILLIS = 50;

    private static final int AD_COLOR = Color.rgb(0x33, 0xAA, 0x55);

    private StandIn() {
    }

    /** Returns null when a request names an app id and a placement id, else why it fails. */
    public static String check(String appId, String posId) {
        if (TextUtils.isEmpty(appId)) {
            return "GDT ad request has no app id";
        }
        if (TextUtils.isEmpty(posId)) {
            return "GDT ad request has no placement id";
        }
        return null;
    }

    public static String title(String posId) {
        return "GDT ad " + posId;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /** The plain ad: its text on a coloured background; a click goes to onClick. */
    public static TextView plainView(Context context, String text, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(AD_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 16, 16, 16);
        view.setOnClickListener(onClick);
        return view;
    }
}
