// Stand-in for the Sogou feed ad SDK: its shared internals (main-looper posting, the plain ad view); not SDK surface.
package com.sogou.feedads.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

final class StandIn {

    static final long SHOW_MILLIS = 50;

    private static final int AD_COLOR = Color.rgb(0xFF, 0x88, 0x00);

    private StandIn() {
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
