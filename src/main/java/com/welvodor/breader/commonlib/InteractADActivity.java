package com.welvodor.breader.commonlib;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;

/**
 * 互动广告页：打开 extra "interactUrl" 的网页
 */
public class InteractADActivity extends BKBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("interactUrl"));
    }
}
