// Stand-in for the Tingyun APM Gson wrapper: does the plain Gson call.
package com.networkbench.agent.impl.instrumentation;

import com.google.gson.Gson;

public final class NBSGsonInstrumentation {

    private NBSGsonInstrumentation() {
    }

    public static String toJson(Gson gson, Object src) {
        return gson.toJson(src);
    }
}
