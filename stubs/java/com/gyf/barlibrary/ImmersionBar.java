// Stand-in for ImmersionBar: does the plain window work (status bar colour, soft input mode, fitsSystemWindows).
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One bar per activity. The settings are collected by the builder calls and applied to the
 * activity's window by init().
 */
public class ImmersionBar {

    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();

    private final Activity activity;
    private int statusBarColor = Color.TRANSPARENT;
    private float statusBarAlpha = 0.0f;
    private boolean darkFont = false;
    private float darkFontAlpha = 0.0f;
    private boolean keyboardEnable = false;
    private int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    private boolean fitsSystemWindows = false;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        synchronized (BARS) {
            ImmersionBar bar = BARS.get(activity);
            if (bar == null) {
                bar = new ImmersionBar(activity);
                BARS.put(activity, bar);
            }
            return bar;
        }
    }

    /**
     * Status bar colour, from a colour resource.
     */
    @SuppressWarnings("deprecation")
    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColor = activity.getResources().getColor(colorRes);
        return this;
    }

    /**
     * How much the status bar colour is darkened towards black, 0 (not at all) to 1 (black).
     */
    public ImmersionBar statusBarAlpha(float alpha) {
        statusBarAlpha = alpha;
        return this;
    }

    /**
     * Dark status bar text. Where the system cannot draw dark text, the bar is darkened by
     * darkAlpha instead so light text stays readable.
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float darkAlpha) {
        darkFont = isDarkFont;
        darkFontAlpha = darkAlpha;
        return this;
    }

    /**
     * Keyboard handling: when enabled, the window gets the given soft input mode.
     */
    public ImmersionBar keyboardEnable(boolean enable, int mode) {
        keyboardEnable = enable;
        softInputMode = mode;
        return this;
    }

    /**
     * fitsSystemWindows on the content view.
     */
    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    /**
     * Applies the settings to the activity's window.
     */
    @SuppressWarnings("deprecation")
    public void init() {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        boolean lightStatusBar = darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        float darken = statusBarAlpha;
        if (darkFont && !lightStatusBar) {
            darken = Math.max(darken, darkFontAlpha);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(darken(statusBarColor, darken));
        }
        if (lightStatusBar) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (keyboardEnable) {
            window.setSoftInputMode(softInputMode);
        }
        if (fitsSystemWindows) {
            ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
            if (content != null) {
                View target = content.getChildCount() > 0 ? content.getChildAt(0) : content;
                target.setFitsSystemWindows(true);
            }
        }
    }

    /**
     * Forgets this activity's settings.
     */
    public void destroy() {
        synchronized (BARS) {
            BARS.remove(activity);
        }
    }

    private static int darken(int color, float amount) {
        float keep = 1.0f - Math.max(0.0f, Math.min(1.0f, amount));
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) * keep),
                Math.round(Color.green(color) * keep),
                Math.round(Color.blue(color) * keep));
    }
}
