/*
 * Keeps an IFWebView's title stack and step counter in line with the WebView's back history.
 * addTitle pushes a title as pages load. Each back move pops titles and reports the new top title
 * through onTitleChanged, so the title bar follows the history.
 */
package com.welvodor.breader.bookstore.view.storecontrol;

import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import java.util.List;

/**
 * IFWebView的回退：页面标题与历史记录对应，回退时标题随之回退
 */
public class WebNavigator {

    /** 记录新页面的标题（同一页面的重复标题不再记录） */
    public static void addTitle(List<String> titles, String title) {
        // Example: adding "A", "A", "B" leaves [A, B], because each title is compared only with
        // the last one stored.
        if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(title)) {
            titles.add(title);
        }
    }

    /**
     * 直接回退到起始页面（走过多步之后）；历史中没有起始页面时回退一步
     *
     * @return 是否回退了，false表示已无可回退的页面
     */
    public static boolean goBackToUrl(IFWebView view, String currentUrl, String startUrl, IFWebView.WebViewCallback listener) {
        WebView webView = view.getRefreshableView();
        WebBackForwardList list = webView.copyBackForwardList();
        // The jump is tried only when a start url is given and the page is not already on it.
        if (!TextUtils.isEmpty(startUrl) && !startUrl.equals(currentUrl) && list != null) {
            // Scans backward from the entry before the current one, so the nearest earlier match
            // wins. Example: current index 4 and a match at 1 give goBackOrForward(-3).
            for (int i = list.getCurrentIndex() - 1; i >= 0; i--) {
                if (startUrl.equals(list.getItemAtIndex(i).getUrl())) {
                    webView.goBackOrForward(i - list.getCurrentIndex());
                    // Back at the start page, the step count restarts at 0 and the titles shrink
                    // to the first one, which is taken as the start page's title.
                    view.setStep(0);
                    List<String> titles = view.getTitles();
                    while (titles.size() > 1) {
                        titles.remove(titles.size() - 1);
                    }
                    notifyTitle(webView, titles, listener);
                    return true;
                }
            }
        }
        // When no matching history entry is found, this falls back to a single step back.
        return goBackOrFinish(view, listener);
    }

    /**
     * 回退一步
     *
     * @return 是否回退了，false表示已无可回退的页面（由页面所在的Activity关闭）
     */
    public static boolean goBackOrFinish(IFWebView view, IFWebView.WebViewCallback listener) {
        WebView webView = view.getRefreshableView();
        if (webView.canGoBack()) {
            webView.goBack();
            // The step count is clamped so it never goes below zero.
            view.setStep(Math.max(0, view.getStep() - 1));
            List<String> titles = view.getTitles();
            // At least one title is kept, so there is always one left to report.
            if (titles.size() > 1) {
                titles.remove(titles.size() - 1);
            }
            notifyTitle(webView, titles, listener);
            return true;
        }
        return false;
    }

    private static void notifyTitle(WebView webView, List<String> titles, IFWebView.WebViewCallback listener) {
        // Nothing is reported without a listener or with no titles.
        if (listener != null && !titles.isEmpty()) {
            listener.onTitleChanged(webView, titles.get(titles.size() - 1));
        }
    }
}
