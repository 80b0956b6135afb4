// Stand-in for the CSJ (Pangle) ad SDK: a loaded banner ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/**
 * Setting the interaction listener posts onAdShow; a click on the banner view reports onAdClicked.
 */
public final class TTBannerAd {

    private static final int INTERACTION_TYPE = 0;

    private final View view;
    private AdInteractionListener listener;
    private int slideIntervalTime;

    TTBannerAd(Context context, String title) {
        view = StandIn.plainView(context, title, v -> {
            if (listener != null) {
                listener.onAdClicked(v, INTERACTION_TYPE);
            }
        });
    }

    public View getBannerView() {
        return view;
    }

    public void setSlideIntervalTime(int intervalMillis) {
        slideIntervalTime = intervalMillis;
    }

    public void setBannerInteractionListener(final AdInteractionListener listener) {
        this.listener = listener;
        if (listener != null) {
            StandIn.post(() -> listener.onAdShow(view, INTERACTION_TYPE));
        }
    }

    public interface AdInteractionListener {

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
