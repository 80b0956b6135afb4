// Stand-in for the GDT (Tencent) ad SDK: the splash ad, shown in the given container.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.StandIn;
import com.qq.e.comm.util.AdError;

/**
 * Requests when built. On success the plain ad fills the container, onADPresent and onADExposure
 * are reported and onADDismissed follows 50 ms later; otherwise onNoAD. A click reports
 * onADClicked.
 */
public class SplashAD {

    public SplashAD(final Activity activity, final ViewGroup container, String appId, final String posId,
                    final SplashADListener listener, int fetchDelay) {
        final String error = StandIn.check(appId, posId);
        StandIn.post(() -> {
            if (error != null) {
                listener.onNoAD(new AdError(error));
                return;
            }
            container.addView(StandIn.plainView(activity, StandIn.title(posId), v -> listener.onADClicked()),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            listener.onADExposure();
            StandIn.postDelayed(listener::onADDismissed, StandIn.SHOW_MILLIS);
        });
    }
}
