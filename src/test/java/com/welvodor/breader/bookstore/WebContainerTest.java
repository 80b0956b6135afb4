/*
 * Drives the in-app browser through Robolectric, whose WebView loads nothing, by doing the page's
 * part in the test. Each test opens a page through Router or an explicit Intent and starts the
 * activity from the Intent that Router queued. Over HTTP, `fetch` reads the page last handed to
 * the shadow WebView, with the headers and cookie the app supplied. `link` then picks a link out
 * of that HTML. The link goes back to the app's own WebViewClient, which decides whether to load
 * it in place, route it, start another activity or finish. `finishPage` plays the started, title
 * and finished callbacks a real load would send, so the title bar and history react.
 */
package com.welvodor.breader.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvodor.breader.AppRunner;
import com.welvodor.breader.R;
import com.welvodor.breader.TestBKApplication;
import com.welvodor.breader.bookstore.view.BKMainBrowserActivity;
import com.welvodor.breader.bookstore.view.storecontrol.IFWebView;
import com.welvodor.breader.commonlib.InteractADActivity;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.router.Router;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web container. Robolectric's WebView renders nothing: the test does its part, fetching the page that
 * was asked for with the headers and cookie it was given and calling IFWebView's clients as a page would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBKApplication.class)
public class WebContainerTest {

    /**
     * API host from UserSession, read after launch, and the prefix every expected page address is
     * built on.
     */
    private String host;

    @Before
    public void start() {
        // Each test needs the app launched first, so that UserSession and the guest user exist
        // before Router is used.
        AppRunner.launch();
        // Read per test rather than fixed, so the assertions follow whatever host the launched app
        // points at.
        host = UserSession.getApiHost();
    }

    /** A page is loaded with the X-Client and Referer headers and the cookies; its title shows. */
    @Test
    public void pageLoadsWithHeadersCookiesAndTitle() throws Exception {
        // Opening search queues the browser's Intent rather than showing anything; nextStarted
        // takes it off the queue.
        Router.openSearch("A2");
        Intent intent = nextStarted();
        // The Referer extra is set on the Intent before the activity starts, so it must reach the
        // first load's headers.
        intent.putExtra("Referer", host + "/page/history");
        BKMainBrowserActivity browser = AppRunner.start(BKMainBrowserActivity.class, intent);
        assertEquals(host + "/page/search", browser.url);
        ShadowWebView web = shadowOf(webView(browser).getRefreshableView());
        assertEquals(browser.url, web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        // X-Client is one header carrying several key=value pairs; the trailing ";" makes the
        // username match exactly rather than as a prefix.
        assertTrue(headers.get("X-Client").contains("username=" + UserInfoStore.getGuestName() + ";"));
        assertEquals(host + "/page/history", headers.get("Referer"));
        String cookie = CookieManager.getInstance().getCookie(host);
        // The cookie string doubles as the failure message, so a mismatch shows every cookie set
        // for the host.
        assertTrue(cookie, cookie.contains("vId=" + UserInfoStore.getGuestName()));

        // The title comes from the page the server really serves and is fed back through the
        // chrome client, so the title bar must show what the page declares.
        String title = between(fetch(browser), "<title>", "</title>");
        finishPage(browser, browser.url, title);
        assertEquals(title, ((TextView) browser.findViewById(R.id.browser_title_tv)).getText().toString());
    }

    /** breader:// links go to Router, breader://finish closes, other links load in place or (ad page) in a new browser. */
    @Test
    public void linksGoToRouterFinishOrLoadInPlace() throws Exception {
        Router.openSearch("A2");
        BKMainBrowserActivity browser = AppRunner.start(BKMainBrowserActivity.class, nextStarted());
        String first = browser.url;
        // The link is resolved against the first page's address, because the served HTML may use
        // relative hrefs.
        String hotWord = link(fetch(browser), first, host + "/page/search?keyword=");
        // True means the app took over the link itself. The app loads it in place, sending the
        // page it came from as Referer.
        assertTrue(client(browser).shouldOverrideUrlLoading(webView(browser).getRefreshableView(), hotWord));
        ShadowWebView web = shadowOf(webView(browser).getRefreshableView());
        assertEquals(hotWord, web.getLastLoadedUrl());
        assertEquals(first, web.getLastAdditionalHttpHeaders().get("Referer"));

        // An empty title skips onReceivedTitle, so only the started and finished callbacks mark
        // the hot-word page as loaded.
        finishPage(browser, hotWord, "");
        String detail = link(fetch(browser), hotWord, "breader://www.app.example/bookstore/bookDetails?");
        assertTrue(client(browser).shouldOverrideUrlLoading(webView(browser).getRefreshableView(), detail));
        Intent detailPage = nextStarted();
        assertEquals(BKMainBrowserActivity.class.getName(), detailPage.getComponent().getClassName());
        assertTrue(detailPage.getStringExtra("url").startsWith(host + "/page/bookDetail?bookId="));
        assertEquals("A2", detailPage.getStringExtra("userPath"));

        BKMainBrowserActivity detailBrowser = AppRunner.start(BKMainBrowserActivity.class, detailPage);
        String read = link(fetch(detailBrowser), detailBrowser.url, "breader://www.app.example/bookview/bookread?");
        // The read link leaves the browser for the reader activity. getIntExtra defaults to 0, so
        // a missing chapterNum fails the check for 1.
        client(detailBrowser).shouldOverrideUrlLoading(webView(detailBrowser).getRefreshableView(), read);
        Intent reader = nextStarted();
        assertEquals("com.welvodor.breader.bookview.view.BKBookViewActivity", reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("chapterNum", 0));

        // CALL_PHONE is granted first, so the tel link starts an activity. The Intent's data comes
        // out in the "tel:" form without the slashes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        client(detailBrowser).shouldOverrideUrlLoading(webView(detailBrowser).getRefreshableView(), "tel://10086");
        assertEquals("tel:10086", nextStarted().getDataString());

        Router.openChargePage();
        BKMainBrowserActivity recharge = AppRunner.start(BKMainBrowserActivity.class, nextStarted());
        String finish = link(fetch(recharge), recharge.url, "breader://finish");
        assertTrue(client(recharge).shouldOverrideUrlLoading(webView(recharge).getRefreshableView(), finish));
        assertTrue(recharge.isFinishing());

        // The interact ad page shows "interactUrl"; its links open in the app's browser.
        Intent ad = new Intent(RuntimeEnvironment.getApplication(), InteractADActivity.class);
        // The ad activity takes its address from "interactUrl" and, unlike the browser, starts a
        // new browser for each followed link; the new browser's Intent gets the link as "url".
        ad.putExtra("interactUrl", host + "/page/signIn");
        InteractADActivity adPage = AppRunner.start(InteractADActivity.class, ad);
        assertEquals(host + "/page/signIn", shadowOf(webView(adPage).getRefreshableView()).getLastLoadedUrl());
        String signLink = link(fetch(adPage), host + "/page/signIn", host + "/page/signIn?sign=1");
        client(adPage).shouldOverrideUrlLoading(webView(adPage).getRefreshableView(), signLink);
        assertEquals(signLink, nextStarted().getStringExtra("url"));
    }

    /** A load error shows the empty view; its button reloads, and so does a pull. */
    @Test
    public void errorShowsEmptyViewThatReloads() {
        Router.openHistory("A2");
        BKMainBrowserActivity browser = AppRunner.start(BKMainBrowserActivity.class, nextStarted());
        IFWebView webView = webView(browser);
        WebView web = webView.getRefreshableView();
        View reload = browser.findViewById(R.id.webview_reload_btn);
        // A failed load is played by hand, in the order a WebView would report it: started, error
        // -2 with its message, then finished.
        client(browser).onPageStarted(web, browser.url, null);
        client(browser).onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", browser.url);
        client(browser).onPageFinished(web, browser.url);
        assertTrue(reload.isShown());

        // From now on the WebView loads pages successfully (Robolectric calls the clients itself).
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // A click on the loading layout must reload browser.url; waitFor lets the main thread run
        // until the empty view hides.
        browser.findViewById(R.id.webview_loading_layout).performClick();
        AppRunner.waitFor(() -> !reload.isShown());
        assertEquals(browser.url, shadowOf(web).getLastLoadedUrl());

        // A second error brings the empty view back, this time to be cleared by pulling.
        client(browser).onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", browser.url);
        assertTrue(reload.isShown());
        long t = SystemClock.uptimeMillis();
        // Synthetic pull at x=100: down at y=10, moves to 200 and then 600 within 100 ms, up at
        // 600. This 590 px downward drag must set off the pull-to-refresh reload.
        webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
        AppRunner.waitFor(() -> !reload.isShown());
    }

    /** Back steps through the pages (straight to the first after several), then closes the page. */
    @Test
    public void backWalksTheHistoryThenCloses() {
        Router.openSearch("A2");
        BKMainBrowserActivity browser = AppRunner.start(BKMainBrowserActivity.class, nextStarted());
        WebView web = webView(browser).getRefreshableView();
        List<String> pages = new ArrayList<>();
        // The empty word stands for the page the browser opened with, which is already loaded, so
        // only the three keyword pages go through shouldOverrideUrlLoading.
        for (String word : new String[]{"", "星河", "长安", "侦探"}) {
            String url = word.isEmpty() ? browser.url : host + "/page/search?keyword=" + word;
            if (!word.isEmpty()) {
                client(browser).shouldOverrideUrlLoading(web, url);
            }
            // The shadow's back list is filled by hand, and doUpdateVisitedHistory tells the
            // browser's client about each page, as a real WebView would after each load.
            shadowOf(web).pushEntryToHistory(url);
            client(browser).doUpdateVisitedHistory(web, url, false);
            finishPage(browser, url, word.isEmpty() ? "搜索" : "搜索：" + word);
            pages.add(url);
        }
        TextView title = (TextView) browser.findViewById(R.id.browser_title_tv);
        assertEquals("搜索：侦探", title.getText().toString());
        // With four pages in history, one back returns to the first page, not to the third, and
        // the first page's title returns.
        browser.onBackPressed();
        assertEquals(pages.get(0), web.getUrl());
        assertEquals("搜索", title.getText().toString());
        assertFalse(browser.isFinishing());

        // One page pushed on top of the first. Back leads to the first page and leaves the browser
        // open; the next back, with nothing before the first page, finishes it.
        client(browser).shouldOverrideUrlLoading(web, pages.get(1));
        shadowOf(web).pushEntryToHistory(pages.get(1));
        finishPage(browser, pages.get(1), "搜索：星河");
        browser.onBackPressed();
        assertEquals(pages.get(0), web.getUrl());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    /** A download from a page lands in a file, which is handed to the installer. */
    @Test
    public void downloadLandsInAFile() {
        Router.openSearch("A2");
        BKMainBrowserActivity browser = AppRunner.start(BKMainBrowserActivity.class, nextStarted());
        // The download goes to the listener the app put on the WebView: URL, user agent "WebView",
        // empty content disposition, MIME type and length 0.
        shadowOf(webView(browser).getRefreshableView()).getDownloadListener()
                .onDownloadStart(host + "/img/app1001.png", "WebView", "", "image/png", 0);
        // The file is expected under files/download, named after the URL's last path segment.
        File file = new File(browser.getFilesDir(), "download/app1001.png");
        // The download runs off the main thread. peek waits without taking the Intent off the
        // queue, so nextStarted below still gets it.
        AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(file.getAbsolutePath(), install.getData().getPath());
        assertTrue(file.length() > 0);
    }

    /**
     * getNextStartedActivity removes the Intent it returns. Each call consumes one started
     * activity, so calls must follow the order of the starts, and null means none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static IFWebView webView(Activity activity) {
        // Layout id of the pull-to-refresh wrapper; getRefreshableView gives the WebView inside
        // it.
        return (IFWebView) activity.findViewById(R.id.browser_webview);
    }

    private static WebViewClient client(Activity activity) {
        // The client the app set on the inner WebView, read back through its shadow so tests can
        // call its callbacks directly.
        return shadowOf(webView(activity).getRefreshableView()).getWebViewClient();
    }

    /** What the WebView reports when a page has loaded. */
    private static void finishPage(Activity activity, String url, String title) {
        // Reports a finished load: started, the title only if non-empty, finished. The title goes
        // through the WebChromeClient, not the WebViewClient.
        WebView web = webView(activity).getRefreshableView();
        client(activity).onPageStarted(web, url, null);
        if (!title.isEmpty()) {
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        }
        client(activity).onPageFinished(web, url);
    }

    /** The page last asked for, fetched as the WebView would: its headers and the cookie for the host. */
    private static String fetch(Activity activity) throws Exception {
        // The last loaded URL and its extra headers are what the app asked for most recently.
        // Fetching after a later load would read that later page.
        ShadowWebView web = shadowOf(webView(activity).getRefreshableView());
        HttpURLConnection connection = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
        for (Map.Entry<String, String> header : web.getLastAdditionalHttpHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // The cookie is added by hand because CookieManager's cookies are not shared with
        // HttpURLConnection.
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(web.getLastLoadedUrl()));
        // Anything but 200 fails the test here, before the body is read.
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            // Reads 8 KB at a time until read returns -1 at end of stream, then decodes the whole
            // body as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toString("utf-8");
    }

    /** The first link of the page (resolved against its address) that starts with the prefix. */
    private static String link(String html, String base, String prefix) {
        // Only double-quoted href attributes are matched, in page order, and "&amp;" is turned
        // back into "&" so query strings compare as real URLs.
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            String href = m.group(1).replace("&amp;", "&");
            // breader: links are kept as written; other links are resolved against the page
            // address, so "?keyword=x" on /page/search becomes /page/search?keyword=x.
            String url = href.startsWith("breader:") ? href : URI.create(base).resolve(href).toString();
            if (url.startsWith(prefix)) {
                return url;
            }
        }
        // No match fails the test with the prefix and the full HTML, to show what the page held.
        throw new AssertionError("no link " + prefix + " in " + html);
    }

    private static String between(String text, String start, String end) {
        // Text between the first start marker and the next end marker after it; if the end marker
        // is missing, substring throws.
        int i = text.indexOf(start) + start.length();
        return text.substring(i, text.indexOf(end, i));
    }
}
