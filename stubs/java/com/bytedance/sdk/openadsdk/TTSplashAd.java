// Stand-in for the CSJ (Pangle) ad SDK: a loaded splash ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/**
 * Setting the interaction listener starts the show: onAdShow is posted, and onAdTimeOver follows
 * 50 ms later. A click on the splash view reports onAdClicked.
 */
public final class TTSplashAd {

    private static final int INTERACTION_TYPE = 0;

    private final View view;
    private AdInteractionListener listener;
    private boolean shown;

    TTSplashAd(Context context, String title) {
        view = StandIn.plainView(context, title, v -> {
            if (listener != null) {
                listener.onAdClicked(v, INTERACTION_TYPE);
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(final AdInteractionListener listener) {
        this.listener = listener;
        if (listener == null || shown) {
            return;
        }
        shown = true;
        StandIn.post(() -> listener.onAdShow(view, INTERACTION_TYPE));
        StandIn.postDelayed(listener::onAdTimeOver, StandIn.SHOW_MILLIS);
    }

    public interface AdInteractionListener {

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
