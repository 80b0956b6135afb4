// Stand-in for AgentWeb's WebView holder: a FrameLayout around the WebView.
package com.just.agentweb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class WebParentLayout extends FrameLayout {

    public WebParentLayout(Context context) {
        super(context);
    }

    public WebParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The first WebView among the children, or null.
     */
    public WebView getWebView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            }
        }
        return null;
    }
}
