// Stand-in for the Tingyun APM WebChromeClient hook: the page monitor hook does nothing.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class NBSWebChromeClient extends WebChromeClient {

    /**
     * Called from onProgressChanged; there is no page monitor to start.
     */
    public static void initJSMonitor(WebView view, int newProgress) {
    }
}
