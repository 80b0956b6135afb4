// Stand-in for the Sogou feed ad SDK: a splash ad request, from AdClient.with(activity).
package com.sogou.feedads.api;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * getAd puts the plain ad into the activity's SplashADView (found by the id given), reports
 * onSuccess and, 50 ms later, onClose; a click reports onAdClick. With no such view, or a client
 * that cannot load, it reports onFailed. The target intent and the flags are kept, not acted on.
 */
public class SplashAdRequest {

    private final AdClient client;
    private final Activity activity;
    private int splashViewId;
    private boolean cancelable;
    private int timeoutSeconds;
    private boolean finishIfFailed;
    private Intent targetIntent;
    private AdViewListener listener;

    SplashAdRequest(AdClient client, Activity activity) {
        this.client = client;
        this.activity = activity;
    }

    public SplashAdRequest getSplashADView(int viewId) {
        this.splashViewId = viewId;
        return this;
    }

    public SplashAdRequest cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public SplashAdRequest setTimeout(int seconds) {
        this.timeoutSeconds = seconds;
        return this;
    }

    public SplashAdRequest finishIfFailed(boolean finishIfFailed) {
        this.finishIfFailed = finishIfFailed;
        return this;
    }

    public SplashAdRequest setTargetIntent(Intent intent) {
        this.targetIntent = intent;
        return this;
    }

    public SplashAdRequest setAdViewListener(AdViewListener listener) {
        this.listener = listener;
        return this;
    }

    public void getAd() {
        final String error = client.check();
        final AdViewListener current = listener;
        StandIn.post(() -> {
            View found = activity.findViewById(splashViewId);
            String reason = error;
            if (reason == null && !(found instanceof ViewGroup)) {
                reason = "Sogou splash view " + splashViewId + " not found in the activity";
            }
            if (reason != null) {
                if (current != null) {
                    current.onFailed(new Exception(reason));
                }
                return;
            }
            ((ViewGroup) found).addView(StandIn.plainView(activity, client.title(), v -> {
                if (current != null) {
                    current.onAdClick();
                }
            }), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (current != null) {
                current.onSuccess();
                StandIn.postDelayed(current::onClose, StandIn.SHOW_MILLIS);
            }
        });
    }
}
