// Stand-in for the company library com.colossus.common: a WebView inside a pull-to-refresh container.
package com.colossus.common.view.PullRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class PullToRefreshWebView extends FrameLayout {

    private final WebView webView;
    private final int touchSlop;
    private final int threshold;
    private PullRefreshListener listener;
    private float downY;
    private boolean pulling;
    private boolean refreshing;

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public WebView getRefreshableView() {
        return webView;
    }

    public void setPullToRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh started by a pull. */
    public void refreshComplete() {
        if (refreshing) {
            refreshing = false;
            if (listener != null) {
                listener.onPullRefreshComplete();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkPull(event);
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                checkPull(event);
                if (pulling) {
                    webView.setTranslationY((event.getY() - downY) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                webView.setTranslationY(0);
                if (pulling && event.getActionMasked() == MotionEvent.ACTION_UP && (event.getY() - downY) / 2 > threshold) {
                    refreshing = true;
                    if (listener != null) {
                        listener.onPullRefresh();
                    }
                }
                pulling = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void checkPull(MotionEvent event) {
        if (!pulling && !refreshing && webView.getScrollY() == 0 && event.getY() - downY > touchSlop) {
            pulling = true;
        }
    }
}
