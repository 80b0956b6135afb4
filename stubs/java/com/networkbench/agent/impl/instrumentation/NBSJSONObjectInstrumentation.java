// Stand-in for the Tingyun APM JSONObject wrapper: does the plain org.json call.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public final class NBSJSONObjectInstrumentation {

    private NBSJSONObjectInstrumentation() {
    }

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toString(JSONObject json) {
        return json.toString();
    }
}
