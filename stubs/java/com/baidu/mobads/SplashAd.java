// Stand-in for the Baidu ad SDK: the splash ad, shown in the given container.
package com.baidu.mobads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Requests when built. On success the plain ad fills the container, onAdPresent is reported and
 * onAdDismissed follows 50 ms later; otherwise onAdFailed gets the reason.
 */
public class SplashAd {

    /**
     * In this stub a shown splash is dismissed after a fixed 50 ms; the real SDK keeps its splash
     * up for its countdown.
     */
    private static final long SHOW_MILLIS = 50;

    private static int maxVideoCacheCapacityMb;

    public SplashAd(final Context context, final ViewGroup adsParent, final SplashAdListener listener,
                    final String adPlaceId, final boolean canClick) {
        final String error = StandIn.check(adPlaceId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    if (listener != null) {
                        listener.onAdFailed(error);
                    }
                    return;
                }
                View.OnClickListener onClick = !canClick ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClick();
                        }
                    }
                };
                adsParent.addView(StandIn.plainView(context, StandIn.title(adPlaceId), onClick),
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                if (listener != null) {
                    listener.onAdPresent();
                }
                StandIn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }
                }, SHOW_MILLIS);
            }
        });
    }

    /**
     * The stub only stores this limit and never reads it, whereas the SDK uses it to cap its video
     * cache.
     */
    public static void setMaxVideoCacheCapacityMb(int megabytes) {
        maxVideoCacheCapacityMb = megabytes;
    }
}
