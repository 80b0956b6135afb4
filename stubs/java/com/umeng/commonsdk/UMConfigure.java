// Stand-in for Umeng's common SDK setup: the real SDK contacts Umeng's servers at init, which this workplace forbids.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Keeps the settings and logs them; nothing is sent anywhere.
 */
public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i(TAG, "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }
}
