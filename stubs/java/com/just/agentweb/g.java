// Stand-in for AgentWeb's utility: shows a message as a design-library Snackbar.
package com.just.agentweb;

import android.support.design.widget.Snackbar;
import android.support.design.widget.SnackbarContentLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class g {

    private g() {
    }

    /**
     * Shows text in a Snackbar anchored at view, with the given duration (a Snackbar.LENGTH_*
     * value), text colour and background colour. The action is added only when both actionText
     * and listener are given.
     */
    public static void a(View view, CharSequence text, int duration, int textColor, int bgColor,
                         CharSequence actionText, int actionTextColor, View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        View bar = snackbar.getView();
        bar.setBackgroundColor(bgColor);
        TextView message = findMessageView(bar);
        if (message != null) {
            message.setTextColor(textColor);
        }
        if (actionText != null && listener != null) {
            snackbar.setAction(actionText, listener);
            snackbar.setActionTextColor(actionTextColor);
        }
        snackbar.show();
    }

    private static TextView findMessageView(View bar) {
        if (!(bar instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) bar;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SnackbarContentLayout) {
                return ((SnackbarContentLayout) child).getMessageView();
            }
        }
        return null;
    }
}
