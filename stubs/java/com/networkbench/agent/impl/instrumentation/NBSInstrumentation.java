// Stand-in for the Tingyun APM URLConnection wrapper: hands back the connection unchanged.
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public final class NBSInstrumentation {

    private NBSInstrumentation() {
    }

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
