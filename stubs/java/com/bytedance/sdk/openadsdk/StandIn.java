// Stand-in for the CSJ (Pangle) ad SDK: its shared internals (request check, main-looper posting, the plain ad view); not SDK surface.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

final class StandIn {

    static final int ERROR_CODE = -1;
    static final long SHOW_MILLIS = 50;

    private static final int AD_COLOR = Color.rgb(0xCC, 0x33, 0x33);

    private StandIn() {
    }

    /** Returns null when the slot can load (SDK initialised with an app id, slot with a code id), else why not. */
    static String check(AdSlot slot) {
        TTAdConfig config = TTAdSdk.config();
        if (config == null || TextUtils.isEmpty(config.appId)) {
            return "CSJ SDK not initialised with an app id";
        }
        if (slot == null || TextUtils.isEmpty(slot.codeId)) {
            return "CSJ ad slot has no code id";
        }
        return null;
    }

    static String title(AdSlot slot) {
        return "CSJ ad " + slot.codeId;
    }

    static String description(AdSlot slot) {
        return "CSJ ad " + slot.codeId + " for app " + TTAdSdk.config().appId;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /** The plain ad: its text on a coloured background; a click goes to onClick. */
    static TextView plainView(Context context, String text, View.OnClickListener onClick) {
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
