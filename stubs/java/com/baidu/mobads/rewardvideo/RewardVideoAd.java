// Stand-in for the Baidu ad SDK: the reward video ad.
package com.baidu.mobads.rewardvideo;

import android.content.Context;

import com.baidu.mobads.StandIn;

/**
 * load() reports onVideoDownloadSuccess or onAdFailed; show() of a loaded ad reports onAdShow and
 * playCompletion, then onAdClose in a later post. All on the main looper.
 */
public class RewardVideoAd {

    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean loaded;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        final String error = StandIn.check(adPlaceId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onAdFailed(error);
                    return;
                }
                loaded = true;
                listener.onVideoDownloadSuccess();
            }
        });
    }

    public void show() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    return;
                }
                listener.onAdShow();
                listener.playCompletion();
                StandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClose(1.0f);
                    }
                });
            }
        });
    }

    public interface RewardVideoAdListener {

        void onAdFailed(String reason);

        void onAdShow();

        void onAdClick();

        void onVideoDownloadFailed();

        void playCompletion();

        void onVideoDownloadSuccess();

        void onAdClose(float playScale);
    }
}
