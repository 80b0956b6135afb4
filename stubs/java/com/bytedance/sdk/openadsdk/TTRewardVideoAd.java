// Stand-in for the CSJ (Pangle) ad SDK: a loaded reward video ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * showRewardVideoAd reports, on the main looper, onAdShow, onVideoComplete and
 * onRewardVerify(true, the slot's reward amount and name), then onAdClose 100 ms later (the video
 * is on screen that long).
 */
public final class TTRewardVideoAd {

    private final String rewardName;
    private final int rewardAmount;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener current = listener;
        if (current == null) {
            return;
        }
        StandIn.post(() -> {
            current.onAdShow();
            current.onVideoComplete();
            current.onRewardVerify(true, rewardAmount, rewardName);
            StandIn.postDelayed(current::onAdClose, 2 * StandIn.SHOW_MILLIS);
        });
    }

    public interface RewardAdInteractionListener {

        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }
}
