/*
 * Animates a book opening: the tapped cover's drawable is laid over the activity's decor view at
 * the cover's screen position and scaled to the screen width in 500 ms. One instance is kept in a
 * static field and reused while it stays in the same decor view. show plays the reverse toward a
 * given point and hides the view at the end. onDestroy removes the view and clears the field.
 */
package com.welvodor.breader.bookshelf.view.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 打开书的动画：点书时封面从原位放大盖住屏幕；回到书架时（show）缩回第一本书的封面位置后消失
 */
public class OpenBookView extends ImageView {

    public static OpenBookView instance;

    private OpenBookView(Activity activity) {
        super(activity);
        setScaleType(ScaleType.FIT_XY);
    }

    /** 从封面 cover 的位置放大打开 */
    public static void open(Activity activity, ImageView cover) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A different activity's decor gets a fresh view, sized like the cover, after the old one
        // is destroyed.
        if (instance == null || instance.getParent() != decor) {
            if (instance != null) {
                instance.onDestroy();
            }
            instance = new OpenBookView(activity);
            decor.addView(instance, new FrameLayout.LayoutParams(cover.getWidth(), cover.getHeight()));
        }
        instance.setImageDrawable(cover.getDrawable());
        int[] location = new int[2];
        cover.getLocationOnScreen(location);
        instance.setX(location[0]);
        instance.setY(location[1]);
        // A top-left pivot makes the scale grow right and down, so after moving to 0,0 the image
        // fills the screen from the corner.
        instance.setPivotX(0);
        instance.setPivotY(0);
        instance.setVisibility(View.VISIBLE);
        // Example: a 1080 px decor and a 180 px cover give scale 6. Math.max keeps a zero cover
        // width from dividing by zero.
        float scale = decor.getWidth() / (float) Math.max(1, cover.getWidth());
        instance.animate().x(0).y(0).scaleX(scale).scaleY(scale).setDuration(500).start();
    }

    /** 缩回到 (x, y) 处的封面后隐藏 */
    public void show(int x, int y) {
        setVisibility(View.VISIBLE);
        animate().x(x).y(y).scaleX(1f).scaleY(1f).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }).start();
    }

    /**
     * The running animation is cancelled first, so an end action still pending does not run after
     * hiding.
     */
    public void hide() {
        animate().cancel();
        setVisibility(View.GONE);
    }

    public void onDestroy() {
        hide();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        instance = null;
    }
}
