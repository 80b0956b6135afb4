// Stand-in for the Tingyun APM click markers: each marker does nothing.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

/**
 * Enter and exit markers around click handlers.
 */
public final class NBSActionInstrumentation {

    private NBSActionInstrumentation() {
    }

    public static void onClickEventEnter(View view, Object handler) {
    }

    public static void onClickEventExit() {
    }
}
