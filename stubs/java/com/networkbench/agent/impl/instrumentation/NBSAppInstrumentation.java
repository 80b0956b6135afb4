// Stand-in for the Tingyun APM application start markers: each marker does nothing.
package com.networkbench.agent.impl.instrumentation;

import android.content.Context;

/**
 * Begin and end markers around Application.attachBaseContext and Application.onCreate.
 */
public final class NBSAppInstrumentation {

    private NBSAppInstrumentation() {
    }

    public static void attachBaseContextBeginIns(Context base) {
    }

    public static void attachBaseContextEndIns() {
    }

    public static void applicationCreateBeginIns() {
    }

    public static void applicationCreateEndIns() {
    }
}
