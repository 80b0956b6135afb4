/*
 * Holds selected and unselected text colors and applies one of them to a tab view.
 * ScrollIndicatorView calls it for every tab on each selection.
 */
package com.welvodor.breader.commonlib.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

/**
 * 标签文字颜色：选中与未选中两种颜色
 */
public class OnTransitionTextListener {

    private int selectColor;
    private int unSelectColor;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    public void onTransition(View view, boolean selected) {
        // Non-TextView tabs are left as they are. Before setColor, both colors are 0, which is
        // transparent.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(selected ? selectColor : unSelectColor);
        }
    }
}
