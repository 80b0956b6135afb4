// Stand-in for the Meizu push registrar: there is no vendor push service here, so it logs and returns.
package org.android.agoo.mezu;

import android.content.Context;
import android.util.Log;

public final class MeizuRegister {

    private MeizuRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
        Log.i("MeizuRegister", "no Meizu push service, registration skipped for " + appId);
    }
}
