/*
 * A pull-to-refresh WebView that loads pages with extra request headers, sends special URL schemes
 * to other apps or in-app routes, and keeps a step counter and title list so back navigation can
 * be handed to WebNavigator. The caller must call load(activity, url, callback) first, because the
 * URL handlers, the download listener and the callbacks all use the activity and callback it
 * stores, and doLoad refuses to load without the activity. The WebViewClient callbacks set shared
 * flags (pageLoading, navigating, receivedError, refreshing). Pull-to-refresh, the overlay's
 * reload tap and goBack read these flags to decide whether to reload, stop or navigate. An overlay
 * for loading and error states is inflated in the constructor and shown or hidden as loads start,
 * fail and finish.
 */
package com.welvodor.breader.bookstore.view.storecontrol;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.colossus.common.AppContextHolder;
import com.colossus.common.util.LogUtil;
import com.colossus.common.view.PullRefresh.PullRefreshListener;
import com.colossus.common.view.PullRefresh.PullToRefreshWebView;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.view.BKMainBrowserActivity;
import com.welvodor.breader.commonlib.advertisement.callback.DownloadCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.download.DownloadTask;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.router.Router;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支持历史路径回退和下拉刷新的WebView
 */
@NBSInstrumented
public class IFWebView extends PullToRefreshWebView {



    /**
     * URL given to load; reload falls back to it when no page has finished yet, and goBack passes
     * it to WebNavigator.
     */
    private String startUrl;
    /**
     * Set to the URL of each finished page; it stays the empty string until the first
     * onPageFinished, which makes reload use startUrl instead.
     */
    private String lastUrl = "";

    /**
     * Set only by load; until then doLoad shows a toast and loads nothing.
     */
    private Activity activity;
    /**
     * Read by the pull-refresh callbacks, whose loops are skipped while it is null or empty.
     */
    private List<PullRefreshListener> pullListeners;

    /**
     * True from onPageStarted until onPageFinished or onReceivedError. While it is true, a pull
     * refresh and an overlay tap skip reload, and goBack stops the load instead of navigating.
     */
    private boolean pageLoading;
    /**
     * Set by loadPage from willChangeUrl and cleared when a page finishes, fails or a pull
     * completes; isRefreshing exposes it.
     */
    private boolean refreshing;

    // 当前导航中
    boolean navigating = false;

    // 是否收到错误
    private boolean receivedError = false;

    /**
     * Added as a query parameter to in-app routes, and passed to Router when opening a route or a
     * new browser page.
     */
    private String userPath;

    /**
     * Used only when a link is loaded in place: its current value becomes the Referer header and
     * is then replaced by the new URL, so the next in-place link reports this one as its referer.
     * Nothing happens while it is null.
     */
    private String referer;

    // 是否自动刷新
    private boolean autoFlush = false;

    // 加载中或发生错误的情况下显示的页面
    private View emptyView;
    private ImageView loadingImage;
    private TextView loadingText;
    private View reloadButton;
    /**
     * The progress layout and the tappable reload layout take turns: a reload tap with
     * showReloadProgress shows the progress layout, and showLoadedView switches back.
     */
    private View loadingProgressLayout;
    private View loadingLayout;

    /**
     * Copied into refreshing when the overlay's reload area is tapped.
     */
    private boolean showProgressWhenRefresh;

    private boolean showReloadProgress;
    /**
     * Time in milliseconds of the last overlay reload tap that showed progress; it stays 0 until
     * then, so showLoadedView switches back at once.
     */
    private long loadStartTime;

    /**
     * Callback from load; onProgressChanged and onReceivedTitle call it without a null check, so
     * load must run before the page reports progress or a title.
     */
    private WebViewCallback listener;


    public void setUserPath(String userPath) {
        this.userPath = userPath;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    /**
     * Events the WebView clients pass out to the owner; onLoadStart fires on a pull refresh and on
     * an overlay reload tap, not when load starts.
     */
    public interface WebViewCallback {

        /**
         * 页面加载开始
         */
        void onLoadStart();

        /**
         * 页面加载进度发生改变
         */
        void onProgress(WebView view, int progress);

        /**
         * 页面加载出错
         */
        void onError(WebView view, int errorCode, String description, String failingUrl);

        /**
         * 页面加载结束
         */
        void onPageLoadFinished(WebView view, String url);

        /**
         * 页面加载开始
         */
        void onPageLoadStarted(WebView view, String url, Bitmap favicon);

        /**
         * 标题改变的事件
         */
        void onTitleChanged(WebView view, String title);

        /**
         * 传递触发事件给外部，自定义参数
         */
        void onEvent(String event, Object data);

    }

    /**
     * Settings are applied first, then init installs the clients and listeners, and initEmptyView
     * adds the overlay that load and the page callbacks later show and hide.
     */
    public IFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 启用javascript
        getRefreshableView().getSettings().setJavaScriptEnabled(true);
        //不保存表单数据
        getRefreshableView().getSettings().setSaveFormData(false);
        //不保存密码
        getRefreshableView().getSettings().setSavePassword(false);
        getRefreshableView().getSettings().setBuiltInZoomControls(false);
        getRefreshableView().getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes (8 MiB) limit for an app cache kept under the app's
        // cache directory; the app cache itself is switched off a few lines below.
        getRefreshableView().getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = context.getCacheDir().getAbsolutePath();
        getRefreshableView().getSettings().setAppCachePath(appCachePath);
        getRefreshableView().getSettings().setAllowFileAccess(true);
        getRefreshableView().getSettings().setAppCacheEnabled(false);

        // LOAD_NO_CACHE makes every load go to the network instead of using the HTTP cache.
        getRefreshableView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 允许媒体自动播放
            getRefreshableView().getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        //获取触摸焦点
        requestFocusFromTouch();
        // Takes focus so the page can get key input, for example in form fields.
        requestFocus();
        // Scrollbars are drawn over the content inside the padding, so they take no layout space.
        getRefreshableView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        init(context, attrs);
        initEmptyView(context);
    }


    /**
     * Installs the pull-refresh listener, WebViewClient, WebChromeClient and DownloadListener; all
     * of them share the state flags and the callback field of the outer view.
     */
    @JavascriptInterface
    private void init(Context context, AttributeSet attrs) {

        // 下拉刷新
        setPullToRefreshListener(new PullRefreshListener() {
            @Override
            public void onPullRefresh() {
                // Reset before reload, because a reload passes willChangeUrl false and loadPage
                // stores that value anyway.
                refreshing = false;
                if (pullListeners != null && pullListeners.size() > 0) {
                    for (PullRefreshListener listener : pullListeners) {
                        listener.onPullRefresh();
                    }
                }
                if (listener != null) {
                    listener.onLoadStart();
                }


                // No reload while a page is loading, since that load will finish the refresh.
                // Cookies are re-synced on every pull, whether or not a reload was issued.
                if (!pageLoading) {
                    reload();
                }
                syncCookies();
            }

            @Override
            public void onPullRefreshComplete() {
                if (pullListeners != null && pullListeners.size() > 0) {
                    for (PullRefreshListener listener : pullListeners) {
                        listener.onPullRefreshComplete();
                    }
                }
                refreshing = false;
            }
        });

        WebView webView = getRefreshableView();

        // Returning true from shouldOverrideUrlLoading keeps the WebView from loading the URL
        // itself; each branch below handles one scheme or case.
        NBSWebViewClient webViewClient = new NBSWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.log("shouldOverrideUrlLoading=" + url);
                view.clearFocus();
                // 如果规则满足，则直接跳转
                if (url.startsWith("breader://")) {
                    // 跳转到内部指定的页面中
                    if ("breader://finish".equals(url) && activity instanceof BKMainBrowserActivity) {
                        activity.finish();
                    } else {
                        // 附加userPath参数后跳转
                        String urlWithUserPath = Router.appendQueryParameter(Uri.parse(url), "userPath", userPath).toString();
                        Router.navigate(urlWithUserPath, userPath);
                    }
                    return true;
                } else if (url.startsWith("tel:")) {//拨打电话
                    String phoneNumber = url.replaceFirst("^tel:/*", "");
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    // Placing a call needs CALL_PHONE. Without it, only the permission request
                    // (request code 1) is made and no call is placed, so the user has to tap the
                    // link again.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        activity.startActivity(intent);
                    }else{//申请权限
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},1);

                    }
                    return true;
                } else if (url.startsWith("sms:")) {//发短信
                    // Every "sms:" in the URL is removed, so "sms:12345" gives the address
                    // "12345"; the intent is typed for the messaging app.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("address", url.replace("sms:", ""));
                    intent.setType("vnd.android-dir/mms-sms");
                    activity.startActivity(intent);
                    return true;
                } else if (url.startsWith("weixin://wap/pay?")){//调起微信支付
                    // Hands the payment URL to the app that registered its scheme; only
                    // ActivityNotFoundException is caught, which shows a toast.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        LogUtil.showToast("请安装微信最新版！", false);
                    }
                    return true;
                } else if(url.startsWith("alipays:") || url.startsWith("alipay")){ // 调用支付宝
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }catch (Exception e) {
                        new AlertDialog.Builder(activity)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消",null).show();
                    }
                    return true;

                } else if (url.startsWith("intent://")) {

                    try {
                        // The intent is parsed from the URL, given the BROWSABLE category, and
                        // stripped of any explicit component, so it is resolved like any browsable
                        // link rather than sent to a component named in the URL.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        new AlertDialog.Builder(activity)
                                .setMessage("未检测到可以打开此链接的应用，请安装后重试。")
                                .setNegativeButton("取消", null).show();

                    }
                    return true;
                } else if (url != null && LogUtil.shouldOpenExternally(url) && AdConfigManager.isGlobalAdAvailable()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
                    if (list != null && !list.isEmpty()) {
                        activity.startActivity(intent);
                        destroyWebView();
                        activity.finish();
                        return true;
                    }
                    return false;
                } else {
                    // Every remaining URL returns true, so the WebView never follows such links on
                    // its own. With shouldJump they open in a new browser page; without it they
                    // are loaded here through loadPage, so the request headers are sent.
                    if (shouldJump) {
                        Router.openBrowser(url, userPath);
                    } else {
                        // 记录来源页作为Referer
                        if (requestHeaders != null && referer != null) {
                            requestHeaders.put("Referer", referer);
                            referer = url;
                        }
                        loadPage(url, true);
                    }
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (listener != null) {
                    listener.onPageLoadStarted(view, url, favicon);
                }

                // A new page clears receivedError so that an earlier failure does not turn the
                // overlay into an error view when this page finishes.
                pageLoading = true;
                // 重置错误状态
                receivedError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                LogUtil.log("onPageFinished");
                // The overlay is hidden first and shown again as an error if the load reported
                // one, so a failed load ends on the error view. navigating is cleared so later
                // history updates count toward step again.
                navigating = false;
                lastUrl = url;
                autoFlush = true;
                hideEmptyView();
                if (receivedError) {
                    showError();
                }
                refreshComplete();
                pageLoading = false;

                if (listener != null) {
                    listener.onPageLoadFinished(view, url);
                }

                refreshing = false;
                showLoadedView();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                LogUtil.log("onReceivedError");
                // Marks the failure for onPageFinished and shows the error overlay at once; the
                // flags are cleared so pull refresh and goBack act again.
                receivedError = true;
                navigating = false;
                pageLoading = false;
                showError();
                autoFlush = false;
                refreshComplete();

                if (listener != null) {
                    listener.onError(view, errorCode, description, failingUrl);
                }
                refreshing = false;

            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {
                // step counts history entries added by new navigations only. Reloads, and loads
                // while navigating is set (by reload and goBack), are not counted, so step tracks
                // how many pages the user pushed.
                if (navigating || isReload) {
                    return;
                }
                step++;
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onFormResubmission(WebView view, final Message dontResend,
                                           final Message resend) {
                // Form POSTs are always re-sent without asking the user.
                resend.sendToTarget();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so a page with a certificate problem is not
                // shown.
                handler.cancel();
            }

        };

        // Installs the client through the instrumentation helper when the view is a WebView, and
        // directly otherwise.
        if (!(webView instanceof WebView)) {
            getRefreshableView().setWebViewClient(webViewClient);
        } else {
            NBSWebLoadInstrument.setWebViewClient(webView, webViewClient);
        }


        getRefreshableView().setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The instrumentation hook runs before the default handling, and the progress is
                // then forwarded to the callback.
                NBSWebChromeClient.initJSMonitor(view, newProgress);
                super.onProgressChanged(view, newProgress);

                listener.onProgress(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title with any Latin letter is recorded and reported as a single space; any
                // other non-empty title is used as is; null or empty titles are ignored.
                if (title != null && title.length() > 0 && hasLetters(title)) {
                    WebNavigator.addTitle(titles, " ");
                    listener.onTitleChanged(view, " ");
                } else if (title != null && title.length() > 0) {
                    WebNavigator.addTitle(titles, title);
                    listener.onTitleChanged(view, title);
                }
                super.onReceivedTitle(view, title);
            }

        });

        // 监听WebView中的下载请求
        getRefreshableView().setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // Each download shows a toast and starts a DownloadTask for the URL. Progress is
                // ignored, and the finished file is passed to LogUtil.installApk if an activity is
                // set.
                LogUtil.showToast("下载中......", false);

                DownloadTask downloadTask = new DownloadTask(
                        new DownloadCallback() {
                            @Override
                            public void onDownloadProgress(float apkProgress) {

                            }

                            @Override
                            public void onDownloadFinished(File file) {
                                if (activity != null) {
                                    LogUtil.installApk(activity, file.getPath());
                                }
                            }
                        });

                // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of on the
                // default serial executor.
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
        });
    }

    // 是否包含字母
    public boolean hasLetters(String title) {
        // matches() needs the whole title to match, and the pattern accepts any text with at least
        // one ASCII letter: "书名" gives false, "书A" gives true. Since '.' does not match line
        // breaks, a title with a line break gives false.
        String regex = ".*[a-zA-Z]+.*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(title);
        return matcher.matches();

    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 首次加载页面的地址。
     *
     * @param url The url to load.
     */
    public void load(Activity activity, String url, WebViewCallback callback) {
        // The overlay is shown before loading, and the activity must be stored before loadPage,
        // because doLoad returns early while it is null.
        showLoading();
        this.listener = callback;
        startUrl = url;
        this.activity = activity;
        loadPage(url, true);
    }

    /**
     * 手动加载新页面，适用于下拉刷新以及进入新页面
     *
     * @param url url
     */
    public void loadPage(String url, boolean willChangeUrl) {
        // Loads through doLoad so the request headers are added; willChangeUrl becomes the
        // refreshing flag.
        this.refreshing = willChangeUrl;
        doLoad(url);
    }

    /**
     * When true, links that are not handled by a scheme branch open in a new browser page through
     * Router instead of in this view.
     */
    private boolean shouldJump;

    public void setShouldJump(boolean shouldJump) {
        this.shouldJump = shouldJump;
    }

    /**
     * 加载指定的Url
     *
     * @param url
     */
    private void doLoad(String url) {
        // Loading is refused before load has set the activity, and after destroyWebView has set
        // destroyed.
        if (activity == null) {
            LogUtil.showToast("请先初始化setIfWebView()方法", true);
            return;
        }
        if (getRefreshableView() != null && !destroyed) {
            // 添加头并加载
            getRefreshableView().loadUrl(url, getHeaders());
        }
    }

    /**
     * 重新加载当前页面，没有已加载的页面时加载起始页面
     */
    public void reload() {
        // Uses startUrl when no page has finished yet or the WebView has no URL, and lastUrl
        // otherwise. navigating is set so that doUpdateVisitedHistory does not count the reload as
        // a step.
        if (TextUtils.isEmpty(lastUrl) || getRefreshableView().getUrl() == null) {
            navigating = true;
            loadPage(startUrl, false);
        } else {
            navigating = true;
            loadPage(lastUrl, false);
        }

    }

    public void setIsAutoFlush(boolean isFlush) {
        this.autoFlush = isFlush;
    }

    /**
     * 同步cookie
     */
    public static void syncCookies() {
        // Writes version, sessionid and vId cookies for both the site's bare domain and the API
        // host. Each is written only when its value is non-empty; an empty value leaves any
        // earlier cookie in place. Being static, it can run without any view.
        String sessionKey = UserInfoStore.getSessionKey();
        String version = UserSession.getAppVersion();

        if (!TextUtils.isEmpty(version)) {
            setCookie(".ibreader.com", "version", version);
            setCookie(UserSession.getApiHost(), "version", version);
        }

        if (!TextUtils.isEmpty(sessionKey)) {
            setCookie(".ibreader.com", "sessionid", sessionKey);
            setCookie(UserSession.getApiHost(), "sessionid", sessionKey);
        }
        // 关联用户
        final String vId = UserInfoStore.getGuestName();
        if (!TextUtils.isEmpty(vId)) {
            setCookie(".ibreader.com", "vId", vId);
            setCookie(UserSession.getApiHost(), "vId", vId);
        }
    }

    @SuppressWarnings("deprecation")
    private static void setCookie(String domain, String name, String value) {
        // A bare domain such as ".ibreader.com" is no address: the cookie goes to its site and
        // names the domain.
        boolean bare = domain.startsWith(".");
        String url = bare ? "http://" + domain.substring(1) : domain;
        String cookie = name + "=" + value + (bare ? "; domain=" + domain : "");
        // createInstance must run before CookieSyncManager.getInstance is used on versions before
        // API 21.
        CookieSyncManager.createInstance(AppContextHolder.context);
        CookieManager cookieManager = CookieManager.getInstance();
        // 已经存在的Cookie
        String oldCookie = cookieManager.getCookie(url);

        cookieManager.setAcceptCookie(true);

        /*
         * 根据版本不同使用对应的方法同步cookie
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setCookie(url, cookie);
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.setCookie(url, cookie);
            cookieManager.flush();
        }

    }

    /**
     * Pages pushed since load, counted by doUpdateVisitedHistory. goBack compares it with
     * defaultStep: at step 3 it calls WebNavigator.goBackToUrl, and at step 2 or less
     * goBackOrFinish.
     */
    private int step = 0;
    private final int defaultStep = 2;

    public boolean isPastDefaultStep() {
        return (step > defaultStep) ? true : false;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }

    /**
     * Titles added through WebNavigator.addTitle as pages report them; setTitles replaces the list
     * object itself.
     */
    private List<String> titles = new ArrayList<String>();

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public List<String> getTitles() {
        return titles;
    }

    /**
     * 回退到上一页面
     */

    public boolean goBack() {
        // navigating is set first so the history update caused by going back is not counted in
        // step. While a page is loading, the load is only stopped and false is returned;
        // navigating stays set until the next page finishes or fails.
        navigating = true;
        if (pageLoading) {
            this.getRefreshableView().stopLoading();
            return false;
        }
        if (this.getRefreshableView() != null && this.getRefreshableView().canGoBack()) {
            if (step > defaultStep) {
                return WebNavigator.goBackToUrl(this, this.getRefreshableView().getUrl(), startUrl, listener);
            } else {
                return WebNavigator.goBackOrFinish(this, listener);
            }
        } else {
            return WebNavigator.goBackOrFinish(this, listener);
        }
    }

    private boolean destroyed = false;

    /**
     * The overlay is inflated without a parent, added as a child that fills this view and hidden
     * until load or an error shows it; tapping its reload area reloads the page.
     */
    private void initEmptyView(Context context) {
        emptyView = LayoutInflater.from(context).inflate(R.layout.bk_browser_empty_view_layout, null);
        loadingImage = (ImageView) emptyView.findViewById(R.id.webview_loading_iv);
        loadingText = (TextView) emptyView.findViewById(R.id.webview_loading_tv);
        reloadButton = emptyView.findViewById(R.id.webview_reload_btn);
        loadingProgressLayout = emptyView.findViewById(R.id.webview_loading_progress_layout);
        loadingLayout = emptyView.findViewById(R.id.webview_loading_layout);
        loadingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Like a pull refresh, the tap reloads only when no page is loading; refreshing
                // takes the configured showProgressWhenRefresh value.
                refreshing = showProgressWhenRefresh;

                if (listener != null) {
                    listener.onLoadStart();
                }

                if (!pageLoading) {
                    reload();
                }

                // With showReloadProgress the progress layout replaces the tappable one, and the
                // tap time is kept so showLoadedView can keep the progress visible for at least
                // 500 ms.
                if (showReloadProgress) {
                    loadingProgressLayout.setVisibility(VISIBLE);
                    loadingLayout.setVisibility(GONE);
                    loadStartTime = System.currentTimeMillis();
                }

                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        addView(emptyView, layoutParams);
        hideEmptyView();
    }

    private void showLoadedView() {
        // Keeps the progress layout up for at least 500 ms after the tap: a finish 200 ms after it
        // switches back after another 300 ms, and a finish 700 ms after it switches at once.
        if (System.currentTimeMillis() - loadStartTime > 500) {
            loadingProgressLayout.setVisibility(GONE);
            loadingLayout.setVisibility(VISIBLE);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingProgressLayout.setVisibility(GONE);
                    loadingLayout.setVisibility(VISIBLE);
                }
            }, 500 - (System.currentTimeMillis() - loadStartTime));
        }
    }

    /**
     * INVISIBLE keeps the text and button in the layout, so the image does not shift when
     * showError makes them visible.
     */
    private void showLoading() {
        emptyView.setVisibility(VISIBLE);
        loadingImage.setImageResource(R.mipmap.list_empty_img);
        loadingText.setVisibility(INVISIBLE);
        reloadButton.setVisibility(INVISIBLE);
    }

    private void showError() {
        emptyView.setVisibility(VISIBLE);
        loadingImage.setImageResource(R.mipmap.list_empty_img);
        loadingText.setVisibility(VISIBLE);
        reloadButton.setVisibility(VISIBLE);
    }

    private void hideEmptyView() {
        // isShown is false when this view or one of its ancestors is not visible, and in that case
        // the overlay keeps its VISIBLE state.
        if (emptyView.isShown()) {
            emptyView.setVisibility(GONE);
        }
    }


    /**
     * 销毁WebView，之后不再加载页面
     */
    public void destroyWebView() {
        // destroyed is set first so doLoad refuses any later load. The WebView is then detached,
        // stopped, has JavaScript turned off, is cleared and destroyed; anything thrown by destroy
        // is swallowed.
        try {
            destroyed = true;
            WebView webView = getRefreshableView();
            if (webView != null) {
                ViewParent parent = getRefreshableView().getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.stopLoading();
                // call this to disable JavaScript
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();

                try {
                    webView.destroy();
                } catch (Throwable ex) {
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One map is reused for every load, so the Referer and X-Client entries persist from one
     * request to the next.
     */
    Map<String, String> requestHeaders = new HashMap<String, String>();

    /**
     * Puts a fresh X-Client value into the shared map on every call before it is handed to
     * loadUrl.
     */
    public Map<String, String> getHeaders() {
        if (requestHeaders != null) {
            requestHeaders.put("X-Client", EncryptedTask.getXClient());
            return requestHeaders;
        }
        return null;
    }

    public void setShowProgressWhenRefresh(boolean showProgressWhenRefresh) {
        this.showProgressWhenRefresh = showProgressWhenRefresh;
    }

    public void setShowReloadProgress(boolean showReloadProgress) {
        this.showReloadProgress = showReloadProgress;
    }

}
