// Stand-in for the Tingyun APM WebView hook: does the plain setWebViewClient call.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class NBSWebLoadInstrument {

    private NBSWebLoadInstrument() {
    }

    public static void setWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }
}
