// Stand-in for the CSJ (Pangle) ad SDK: the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** No permission is needed by the stand-in, so nothing is asked. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
