// Stand-in for the Xiaomi push registrar: there is no vendor push service here, so it logs and returns.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public final class MiPushRegistar {

    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegistar", "no Xiaomi push service, registration skipped for " + appId);
    }
}
