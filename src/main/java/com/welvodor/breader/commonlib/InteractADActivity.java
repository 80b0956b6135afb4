/*
 * Shows a web page whose URL comes from the "interactUrl" intent extra, using the app's browser
 * layout. Both the on-screen back button and system back step back through web history before the
 * activity closes.
 */
package com.welvodor.breader.commonlib;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvodor.breader.bookstore.view.BKMainBrowserActivity;
import com.welvodor.breader.bookstore.view.storecontrol.IFWebView;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;

/**
 * 互动广告页：显示extra "interactUrl"的网页，页面里的链接在应用的网页容器中打开
 */
public class InteractADActivity extends BKBaseFragmentActivity {

    private IFWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bk_main_browser_activity);
        findViewById(R.id.browser_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = (IFWebView) findViewById(R.id.browser_webview);
        webView.setShouldJump(true);
        // Wires the web view and title text to the URL; if the extra is absent, null is passed as
        // the URL.
        BKMainBrowserActivity.show(this, webView, (TextView) findViewById(R.id.browser_title_tv),
                getIntent().getStringExtra("interactUrl"), null, userPath);
    }

    @Override
    public void onBackPressed() {
        // goBack returning false means there is no earlier page, so the activity closes normally.
        if (!webView.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before the superclass runs its own destroy.
        webView.destroyWebView();
        super.onDestroy();
    }
}
