/*
 * Wraps another AdCallback so every ad event reaches it first, then manages two window overlays on
 * the activity at the top of ActivityStackManager's stack. A full-screen tinted mask is added on
 * onAdShown, and a small guide image is added 50 ms after onAdStart; both are removed on
 * onAdClosed. Each overlay view is held in a field that its getter creates lazily and that the
 * hide method clears after a successful removeView, so the next show builds a fresh view. The
 * guide flag comes from the constructor and the mask flag from Router; when a flag is false, both
 * show and hide of that overlay do nothing.
 */
package com.welvodor.breader.commonlib.advertisement.callback;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.external.ActivityStackManager;
import com.welvodor.breader.commonlib.router.Router;

/**
 * 视频广告引导封装类
 * */
public class VideoGuideOverlay implements AdCallback {
    /**
     * Receives every callback before any overlay work; it may be null, and then only the overlays
     * react.
     */
    private AdCallback delegate;
    private boolean guideEnabled;
    private boolean maskEnabled;
    private View maskView;
    private ImageView guideView;

    public VideoGuideOverlay (AdCallback delegate, boolean guideEnabled) {
        this.delegate = delegate;
        this.guideEnabled = guideEnabled;
        // Read once here, so a later change in Router does not affect an overlay that already
        // exists.
        this.maskEnabled = Router.isMaskEnabled();
    }

    @Override
    public void onAdLoaded() {
        if (delegate != null) {
            delegate.onAdLoaded();
        }
    }

    @Override
    public void onAdClosed() {
        if (delegate != null) {
            delegate.onAdClosed();
        }
        // Runs after the delegate's onAdClosed, so the delegate sees the close while the overlays
        // are still attached.
        hideGuideView();
        hideMask();
    }

    @Override
    public void onAdShown() {
        if (delegate != null) {
            delegate.onAdShown();
        }
        // Only the mask is added here; the guide waits for onAdStart, so the two overlays can
        // appear at different times.
        showMask();
    }

    @Override
    public void onAdClicked() {
        if (delegate != null) {
            delegate.onAdClicked();
        }
    }

    @Override
    public void onAdStart() {
        if (delegate != null) {
            delegate.onAdStart();
        }
        // Posting to the main looper runs showGuideView on the UI thread whichever thread calls
        // onAdStart, and the guide is added 50 ms after this point.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showGuideView();
            }
        }, 50);
    }

    @Override
    public void onAdComplete() {
        if (delegate != null) {
            delegate.onAdComplete();
        }
    }

    @Override
    public void onAdSkip() {
        if (delegate != null) {
            delegate.onAdSkip();
        }
    }

    @Override
    public void onAdFail() {
        if (delegate != null) {
            delegate.onAdFail();
        }
    }

    private void showGuideView(){
        if (!guideEnabled) {
            return;
        }

        // Uses whichever activity is on top at this moment; hideGuideView looks it up again, so
        // show and hide must find the same activity for removeView to match the window.
        Activity topActivity = ActivityStackManager.getActivityStack().peek();
        final WindowManager windowManager = (WindowManager)topActivity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null){
            return;
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window is 286 by 89 dp, offset 40 dp from the top and, because gravity is RIGHT, 40
        // dp in from the right edge.
        layoutParams.width = LogUtil.dipToPixel(286);
        layoutParams.height = LogUtil.dipToPixel(89);
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        // NOT_FOCUSABLE and NOT_TOUCHABLE let input pass through to the ad below, so the guide
        // only displays.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        layoutParams.x = LogUtil.dipToPixel(40);
        layoutParams.y = LogUtil.dipToPixel(40);
        // Adding a view that is already attached throws; the exception is printed and ignored, and
        // the first window stays in place.
        try {
            windowManager.addView(getGuideView(topActivity), layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideGuideView(){
        if (!guideEnabled) {
            return;
        }

        Activity topActivity = ActivityStackManager.getActivityStack().peek();
        final WindowManager windowManager = (WindowManager)topActivity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null){
            return;
        }

        try {
            // getGuideView returns the cached view that was added; the field is cleared only when
            // removal succeeds.
            windowManager.removeView(getGuideView(topActivity));
            guideView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the ImageView once and has Glide, tied to the given activity, load the guide image
     * into it; later calls return the same instance until hideGuideView clears it.
     */
    private View getGuideView(Activity activity){
        if (guideView == null) {
            guideView = new ImageView(activity);
            Glide.with(activity)
                    .load(R.mipmap.reward_video_close_guide)
                    .into(guideView);
        }
        return guideView;
    }

    private void showMask() {
        if (!maskEnabled) {
            return;
        }

        Activity topActivity = ActivityStackManager.getActivityStack().peek();
        final WindowManager windowManager = (WindowManager)topActivity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null){
            return;
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // MATCH_PARENT in both directions covers the whole window, and the same pass-through flags
        // as the guide keep touches reaching the ad.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        try {
            windowManager.addView(getMaskView(topActivity), layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideMask() {
        if (!maskEnabled) {
            return;
        }

        Activity topActivity = ActivityStackManager.getActivityStack().peek();
        final WindowManager windowManager = (WindowManager)topActivity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null){
            return;
        }
        try {
            windowManager.removeView(getMaskView(topActivity));
            maskView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View getMaskView(Activity activity) {
        if (maskView == null) {
            maskView = new View(activity);
            // Fixed ARGB color; the translucent pixel format lets its alpha show the content
            // below.
            maskView.setBackgroundColor(0xc80b0b0c);
        }
        return maskView;
    }
}
