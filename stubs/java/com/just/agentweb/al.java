// Stand-in for AgentWeb's log helper: a() tells whether debug logging is on, a(tag, message) logs at info level.
package com.just.agentweb;

import android.util.Log;

public final class al {

    private al() {
    }

    /**
     * Whether debug logging is on: when the "AgentWeb" log tag is loggable at DEBUG.
     */
    public static boolean a() {
        return Log.isLoggable("AgentWeb", Log.DEBUG);
    }

    public static void a(String tag, String message) {
        Log.i(tag, message);
    }
}
