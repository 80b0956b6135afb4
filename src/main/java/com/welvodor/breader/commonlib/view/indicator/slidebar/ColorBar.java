/*
 * Paints a solid bar of one color and fixed height. ScrollIndicatorView calls draw with the
 * selected tab's horizontal bounds.
 */
package com.welvodor.breader.commonlib.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 选中标签下方的颜色条
 */
public class ColorBar {

    private final Paint paint = new Paint();
    private final int height;

    public ColorBar(Context context, int color, int height) {
        this.paint.setColor(color);
        this.height = height;
    }

    /** 画在标签底部（left、right为标签左右边界，bottom为底边） */
    public void draw(Canvas canvas, int left, int right, int bottom) {
        // The bar spans height pixels up from bottom. With height 6 and bottom 120, it covers 114
        // to 120.
        canvas.drawRect(left, bottom - height, right, bottom, paint);
    }
}
