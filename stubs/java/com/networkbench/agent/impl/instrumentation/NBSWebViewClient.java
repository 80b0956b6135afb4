// Stand-in for the Tingyun APM WebViewClient base: a plain WebViewClient.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

/**
 * Callers subclass it as they would WebViewClient; it adds nothing.
 */
public class NBSWebViewClient extends WebViewClient {
}
