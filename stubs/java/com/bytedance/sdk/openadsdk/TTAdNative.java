// Stand-in for the CSJ (Pangle) ad SDK: the ad loader and its load listeners.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Each load builds one plain ad from the slot, or fails with onError; listeners hear on the main
 * looper.
 */
public final class TTAdNative {

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * Never calls onTimeout, unlike the real SDK, which does when the splash load runs too long.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener) {
        final String error = StandIn.check(slot);
        StandIn.post(() -> {
            if (error != null) {
                listener.onError(StandIn.ERROR_CODE, error);
            } else {
                listener.onSplashAdLoad(new TTSplashAd(context, StandIn.title(slot)));
            }
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        final String error = StandIn.check(slot);
        StandIn.post(() -> {
            if (error != null) {
                listener.onError(StandIn.ERROR_CODE, error);
                return;
            }
            List<TTFeedAd> ads = new ArrayList<TTFeedAd>();
            // Always one ad here; the real SDK can return several per load.
            ads.add(new TTFeedAd(StandIn.title(slot), StandIn.description(slot),
                    "http://sf3-ttcdn-tos.pstatp.com/img/" + slot.codeId + ".png"));
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadBannerAd(final AdSlot slot, final BannerAdListener listener) {
        final String error = StandIn.check(slot);
        StandIn.post(() -> {
            if (error != null) {
                listener.onError(StandIn.ERROR_CODE, error);
            } else {
                listener.onBannerAdLoad(new TTBannerAd(context, StandIn.title(slot)));
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        final String error = StandIn.check(slot);
        StandIn.post(() -> {
            if (error != null) {
                listener.onError(StandIn.ERROR_CODE, error);
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.rewardName, slot.rewardAmount));
            // Reported at once here; the real SDK reports it after the video downloads.
            listener.onRewardVideoCached();
        });
    }

    public interface SplashAdListener {

        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FeedAdListener {

        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface BannerAdListener {

        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface RewardVideoAdListener {

        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }
}
