// Stand-in for the Huawei push registrar: there is no vendor push service here, so it logs and returns.
package org.android.agoo.huawei;

import android.app.Application;
import android.util.Log;

public final class HuaWeiRegister {

    private HuaWeiRegister() {
    }

    public static void register(Application application) {
        Log.i("HuaWeiRegister", "no Huawei push service, registration skipped");
    }
}
