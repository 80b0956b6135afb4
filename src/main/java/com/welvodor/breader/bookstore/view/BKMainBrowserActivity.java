/*
 * Hosts an IFWebView with a back button and a title bar. onCreate builds the views and hands url,
 * referer and userPath to the static show, which sets headers and cookies before loading and
 * copies page titles into the title TextView. Back goes through web history first and closes the
 * activity only when goBack reports nothing left. onDestroy tears down the web view before the
 * activity.
 */
package com.welvodor.breader.bookstore.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.view.storecontrol.IFWebView;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;

/**
 * 应用内的网页容器：extras "url"与"Referer"由ARouter注入（BKMainBrowserActivity$$ARouter$$Autowired）
 */
public class BKMainBrowserActivity extends BKBaseFragmentActivity {

    public String url;
    public String referer;

    private IFWebView webView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bk_main_browser_activity);
        titleView = (TextView) findViewById(R.id.browser_title_tv);
        findViewById(R.id.browser_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = (IFWebView) findViewById(R.id.browser_webview);
        // userPath is taken from the base activity as-is.
        show(this, webView, titleView, url, referer, userPath);
    }

    /** 按页面地址加载：带上Referer与cookie，标题显示在titleView */
    public static void show(android.app.Activity activity, IFWebView webView, final TextView titleView, String url, String referer, String userPath) {
        webView.setUserPath(userPath);
        // A null or empty referer leaves the request headers unchanged.
        if (!TextUtils.isEmpty(referer)) {
            webView.getHeaders().put("Referer", referer);
        }
        // 之后页面内的链接以当前页面为Referer
        webView.setReferer(url);
        // Cookies are synced before load so the first request carries them.
        IFWebView.syncCookies();
        // Of these callbacks, only the title change does anything; the rest are intentionally
        // empty.
        webView.load(activity, url, new IFWebView.WebViewCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onProgress(WebView view, int progress) {
            }

            @Override
            public void onError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageLoadFinished(WebView view, String url) {
            }

            @Override
            public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onTitleChanged(WebView view, String title) {
                titleView.setText(title);
            }

            @Override
            public void onEvent(String event, Object data) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A false result means there is no earlier web page, so the normal back behaviour finishes
        // the activity.
        if (!webView.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed while the activity still exists, before super.onDestroy runs.
        webView.destroyWebView();
        super.onDestroy();
    }
}
