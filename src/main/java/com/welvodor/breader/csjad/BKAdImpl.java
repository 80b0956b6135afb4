/*
 * Adapts the ad SDK to the app's AdProvider interface: init starts the SDK once, and each
 * attach/fetch method builds an AdSlot from the position item's code id, loads asynchronously and
 * translates SDK listener events into the app's callback methods. Splash, banner and feed results
 * are added to a caller-supplied container or wrapped as TTFeedNativeAd, while reward videos are
 * shown directly on the given activity. Reward requests share one main-thread Handler and one
 * watchdog runnable: startWatchDog arms a 60-second timeout before loading, and any show, close,
 * error or reward-verify event disarms it through stopWatchDog.
 */
package com.welvodor.breader.csjad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.commonlib.advertisement.AdProvider;
import com.welvodor.breader.commonlib.advertisement.callback.AdCallback;
import com.welvodor.breader.commonlib.advertisement.callback.BannerCallback;
import com.welvodor.breader.commonlib.advertisement.callback.NativeAdListener;
import com.welvodor.breader.commonlib.advertisement.callback.NativeTemplateCallback;
import com.welvodor.breader.commonlib.advertisement.callback.SplashCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.external.ActivityStackManager;

import java.util.List;

@Keep
public class BKAdImpl implements AdProvider {
    /**
     * Bound to the main looper so the watchdog runs on the UI thread, where finishing an activity
     * is allowed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single instance serves every reward request, so each setCallback replaces whatever
     * callback an earlier request left armed.
     */
    private RewardVideoWatchDogRunnable mRewardVideoWatchDogRunnable = new RewardVideoWatchDogRunnable();


    /**
     * Fires when a reward video has neither shown nor failed within the watchdog delay, closing a
     * stuck SDK video screen and reporting failure.
     */
    private static class RewardVideoWatchDogRunnable implements Runnable {

        private AdCallback callback;

        @Override
        public void run() {
            // Only the top of the app's activity stack is checked, so the SDK screen is finished
            // only if it is currently foremost.
            Activity activity = ActivityStackManager.getActivityStack().peek();
            if (activity instanceof TTRewardVideoActivity) {
                // 若是SDK中的激励视频Activity，则close
                ActivityStackManager.getActivityStack().pop();
                activity.finish();
            }
            // Clearing the callback after reporting means a second run without a new setCallback
            // reports nothing, so failure is delivered at most once per arming.
            if (callback != null) {
                callback.onAdFail();
                callback = null;
            }
        }

        public void setCallback(AdCallback callback) {
            this.callback = callback;
        }
    }

    @Override
    public boolean init(Context context, String appId) {
        try {
            TTAdSdk.init(context,
                    new TTAdConfig.Builder()
                            .appId(appId)
                            .useTextureView(false)
                            .appName("示例阅读")
                            .titleBarTheme(0)
                            .allowShowNotify(true)
                            .allowShowPageWhenScreenLock(false)
                            .debug(false)
                            .globalDownloadListener(new GlobalDownloadListener())
                            .directDownloadNetworkType(4, 3)
                            .supportMultiProcess(false)
                            .build());
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void attachSplashView(Activity activity, AdConfigModel.AdPosItem posItem, final ViewGroup container, String targetActivityClassName, final SplashCallback callback) {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posItem.adCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(Math.min(1080, LogUtil.getScreenWidth()), Math.min(1920, LogUtil.getScreenHeight()))
                .build();
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onAdClose();
                }
            }

            @Override
            public void onTimeout() {
                if (callback != null) {
                    callback.onAdClose();
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                //获取SplashView
                if (ad == null) {
                    if (callback != null) {
                        callback.onAdClose();
                    }
                    return;
                }
                View view = ad.getSplashView();
                // The splash view goes straight into the caller's container; the interaction
                // listener is attached afterwards, and show/click events are forwarded from there.
                container.addView(view);
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        if (callback != null) {
                            callback.onAdClick();
                        }
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        if (callback != null) {
                            callback.onAdShow();
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        if (callback != null) {
                            callback.onAdClose();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        if (callback != null) {
                            callback.onAdClose();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void fetchNativeAd(Context context, AdConfigModel.AdPosItem posItem, final NativeAdListener callback) {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posItem.adCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();

        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onFetchFail();
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // A null list, an empty list and a null first entry all report onFetchFail, so
                // onFetchSuccess is only ever given a non-null ad.
                if (list == null || list.isEmpty()) {
                    if (callback != null) {
                        callback.onFetchFail();
                    }
                    return;
                }
                TTFeedAd ttAd = list.get(0);
                if (ttAd == null) {
                    if (callback != null) {
                        callback.onFetchFail();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFetchSuccess(new TTFeedNativeAd(ttAd));
                }
            }
        });
    }

    @Override
    public void attachNativeTemplateAd(Activity activity, AdConfigModel.AdPosItem posItem, final ViewGroup container, final NativeTemplateCallback callback) {
        if (callback != null) {
            callback.onAdFail();
        }
    }

    @Override
    public void attachBannerView(Activity activity, AdConfigModel.AdPosItem posItem, final ViewGroup container, final BannerCallback callback) {
        // 宽高比 20：3
        final int width =  LogUtil.getScreenWidth();
        // Height follows a 20:3 ratio of the screen width; for a 1080-pixel width this is 1080 /
        // 20 * 3 = 162.
        final int height = (int) (LogUtil.getScreenWidth() / 20.0f * 3.0f);
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posItem.adCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .build();

        adNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onAdFail();
                }
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ad) {
                if (ad == null) {
                    if (callback != null) {
                        callback.onAdFail();
                    }
                    return;
                }
                View bannerView = ad.getBannerView();
                if (bannerView == null) {
                    if (callback != null) {
                        callback.onAdFail();
                    }
                    return;
                }
                // The SDK rotates banner creatives every 30 seconds.
                ad.setSlideIntervalTime(30 * 1000);
                // The view is given the same fixed width and height that were requested, so the
                // container shows it at the full 20:3 size.
                container.addView(bannerView, new ViewGroup.LayoutParams(width, height));
                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        if (callback != null) {
                            callback.onAdClick();
                        }
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        if (callback != null) {
                            callback.onAdShow();
                        }
                    }
                });
            }
        });
    }

    /**
     * Clearing the callback first means that even if the runnable still fires it has nothing to
     * report; removeCallbacks then drops every pending post of the shared runnable.
     */
    private void stopWatchDog() {
        mRewardVideoWatchDogRunnable.setCallback(null);
        mHandler.removeCallbacks(mRewardVideoWatchDogRunnable);
    }

    /**
     * The runnable is posted after 60 seconds; stopWatchDog must be called on every terminal event
     * or the request will be reported as failed.
     */
    private void startWatchDog(AdCallback callback) {
        mRewardVideoWatchDogRunnable.setCallback(callback);
        // 长时间获取不到广告(超过60秒 则认为超时)
        mHandler.postDelayed(mRewardVideoWatchDogRunnable, 60 * 1000);
    }

    @Override
    public void attachRewardVideoView(final Activity activity, AdConfigModel.AdPosItem posItem, int coinNum, final AdCallback callback) {
        // The watchdog is armed before anything else so that a load that never returns, or a video
        // that never shows, still ends in onAdFail.
        startWatchDog(callback);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posItem.adCodeId)
                .setSupportDeepLink(false)
                .setAdCount(1)
                .setImageAcceptedSize(LogUtil.getScreenWidth(), LogUtil.getScreenHeight())
                .setRewardName("书币") //奖励的名称
                .setRewardAmount(coinNum)  //奖励的数量
                .setUserID("")//用户id
                .setOrientation(1)//设置期望视频播放的方向
                .setMediaExtra("")//用户透传的信息
                .build();
        TTAdManager ttAdManager = TTAdSdk.getAdManager();

        //设置请求权限
        ttAdManager.requestPermissionIfNecessary(activity);
        // The application context is used for creating the loader, while the activity itself is
        // kept for requesting permissions and showing the video.
        TTAdNative adNative = ttAdManager.createAdNative(activity.getApplicationContext());

        //请求广告
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onAdFail();
                }
                stopWatchDog();
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The listener must be set before showRewardVideoAd so that show and close events
                // are not missed.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        // Showing counts as both start and shown for the caller, and disarms the
                        // watchdog, so a long video is never cut off by the timeout.
                        if (callback != null) {
                            callback.onAdStart();
                            callback.onAdShown();
                        }
                        stopWatchDog();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        if (callback != null) {
                            callback.onAdClosed();
                        }
                        stopWatchDog();
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        if (callback != null) {
                            callback.onAdFail();
                        }
                        stopWatchDog();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // The reward is granted only when the SDK verifies it; the watchdog is
                        // disarmed whether or not verification succeeded.
                        if (rewardVerify && callback != null) {
                            callback.onAdComplete();
                        }
                        stopWatchDog();
                    }

                });
                ad.showRewardVideoAd(activity);
            }
        });
    }

    /**
     * Nothing is released on exit for this provider.
     */
    @Override
    public void onAppExit() {
    }
}
