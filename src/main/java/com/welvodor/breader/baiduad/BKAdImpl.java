/*
 * Adapts the Baidu ad SDK to the app's AdProvider interface. init registers the app id with the
 * SDK, and each attach or fetch method builds one SDK ad object whose listener forwards its events
 * to the app's callback, checking the callback for null on every event. Reward video adds a 60
 * second watchdog on a main-looper Handler: attachRewardVideoView arms it once, retries chain
 * through attachRewardVideoViewInner, and each final outcome disarms it through stopWatchDog. The
 * handler and the single watchdog runnable are shared by every reward video request on one
 * instance, so a second request made before the first ends replaces the callback the watchdog
 * reports to.
 */
package com.welvodor.breader.baiduad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobad.video.XAdManager;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.AppActivity;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.baidu.mobads.production.rewardvideo.MobRewardVideoActivity;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.welvodor.breader.commonlib.advertisement.AdProvider;
import com.welvodor.breader.commonlib.advertisement.callback.AdCallback;
import com.welvodor.breader.commonlib.advertisement.callback.BannerCallback;
import com.welvodor.breader.commonlib.advertisement.callback.NativeAdListener;
import com.welvodor.breader.commonlib.advertisement.callback.NativeTemplateCallback;
import com.welvodor.breader.commonlib.advertisement.callback.SplashCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.external.ActivityStackManager;

import java.util.List;

import org.json.JSONObject;

/**
 * 百度广告实现类
 */
@Keep
public class BKAdImpl implements AdProvider {

    private final static String TAG = "BKAdImpl";

    /**
     * Bound to the main looper, so the watchdog runs on the UI thread, where it can pop and finish
     * an activity.
     */
    private Handler mHandler;
    /**
     * One reused instance, which is what lets removeCallbacks in stopWatchDog find and cancel the
     * pending post.
     */
    private RewardVideoWatchDog mRewardVideoWatchDogRunnable;

    public BKAdImpl() {
        mHandler = new Handler(Looper.getMainLooper());
        mRewardVideoWatchDogRunnable = new RewardVideoWatchDog();
    }

    /**
     * Returns false only when one of the SDK calls throws; the app id goes both to the banner and
     * splash SDK and to the video manager, each given the application context.
     */
    @Override
    public boolean init(Context context, String appId) {
        boolean result = true;
        try {
            AdView.setAppSid(context.getApplicationContext(), appId);
            XAdManager.getInstance(context.getApplicationContext()).setAppSid(appId);
            // Sets the action bar theme that the SDK's AppActivity uses.
            AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_WHITE_THEME);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            result = false;
        }
        return result;
    }


    @Override
    public void attachSplashView(final Activity activity, AdConfigModel.AdPosItem adPosItem, ViewGroup container,
                                 String targetActivityClassName, final SplashCallback callback) {
        // Caps the SDK's splash video cache at 30 MB before the splash ad is built.
        SplashAd.setMaxVideoCacheCapacityMb(30);
        // The splash ad is given the container directly; no reference is kept and no further call
        // is made on it.
        new SplashAd(activity, container, new SplashAdListener() {
            @Override
            public void onAdPresent() {
                if (callback != null) {
                    callback.onAdShow();
                }
                Log.d(TAG, "onAdPresent");
            }

            @Override
            public void onAdDismissed() {
                if (callback != null) {
                    callback.onAdClose();
                }
                Log.d(TAG, "onAdDismissed");
            }

            // A failed splash reports onAdClose rather than a failure, so the caller handles it
            // the same way as a dismissed splash.
            @Override
            public void onAdFailed(String reason) {
                if (callback != null) {
                    callback.onAdClose();
                }
                Log.d(TAG, "onAdFailed : " + reason);
            }

            @Override
            public void onAdClick() {
                if (callback != null) {
                    callback.onAdClick();
                }
                Log.d(TAG, "onAdClick");
            }
        }, adPosItem.adCodeId, true);
    }


    @Override
    public void fetchNativeAd(final Context context, final AdConfigModel.AdPosItem adPosItem, final NativeAdListener listener) {
        // The SDK gets the application context, and only the first response in the loaded list is
        // ever used.
        BaiduNative baiduNative = new BaiduNative(context.getApplicationContext(), adPosItem.adCodeId, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                notifyFailed();
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                // A null or empty list counts as a failed fetch.
                if (list == null || list.size() == 0) {
                    notifyFailed();
                    return;
                }

                NativeResponse nativeResponse = list.get(0);
                // If the first response is not available, the fetch fails without trying later
                // entries in the list.
                if (!nativeResponse.isAdAvailable(context)) {
                    notifyFailed();
                    return;
                }

                notifyLoaded(new BaiduNativeAd(nativeResponse));
            }

            private void notifyLoaded(BaseNativeAd baseNativeAd) {
                if (listener != null) {
                    listener.onFetchSuccess(baseNativeAd);
                }
            }

            private void notifyFailed() {
                if (listener != null) {
                    listener.onFetchFail();
                }
            }
        });
        RequestParameters requestParameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(2)
                .build();
        baiduNative.makeRequest(requestParameters);
    }

    /**
     * Nothing is added to viewGroup, and this path never reports a failure.
     */
    @Override
    public void attachNativeTemplateAd(Activity activity, AdConfigModel.AdPosItem adPosItem, ViewGroup viewGroup, final NativeTemplateCallback callback) {
        //不加载模版广告，直接回调
        if (callback != null) {
            callback.onAdShow();
        }
    }

    @Override
    public void attachBannerView(final Activity activity, AdConfigModel.AdPosItem adPosItem, ViewGroup viewGroup, final BannerCallback callback) {
        // The banner is built on the activity and added to viewGroup at full width and wrapped
        // height.
        AdView adView = new AdView(activity, adPosItem.adCodeId);
        adView.setListener(new AdViewListener() {
            // onAdSwitch and onAdReady forward nothing to the callback.
            @Override
            public void onAdSwitch() {

            }

            @Override
            public void onAdShow(JSONObject jsonObject) {
                if (callback != null) {
                    callback.onAdShow();
                }
            }

            @Override
            public void onAdReady(AdView adView) {

            }

            @Override
            public void onAdClick(JSONObject jsonObject) {
                if (callback != null) {
                    callback.onAdClick();
                }
            }

            @Override
            public void onAdFailed(String reason) {
                if (callback != null) {
                    callback.onAdFail();
                }
            }

            @Override
            public void onAdClose(JSONObject jsonObject) {
                if (callback != null) {
                    callback.onAdClose();
                }
            }
        });
        viewGroup.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The watchdog is armed once per request, before the first load; retries do not re-arm it, so
     * the 60 seconds cover all six attempts together.
     */
    @Override
    public void attachRewardVideoView(Activity activity, AdConfigModel.AdPosItem adPosItem, int bookId, final AdCallback callback) {
        startWatchDog(callback);
        attachRewardVideoViewInner(activity, adPosItem, callback, 0);
    }

    /**
     * Each attempt builds a fresh RewardVideoAd with its own listener that captures
     * currentFailCount; the first call passes 0.
     */
    private void attachRewardVideoViewInner(final Activity activity, final AdConfigModel.AdPosItem adPosItem, final AdCallback callback, final int currentFailCount) {
        RewardVideoAd rewardVideoAd = new RewardVideoAd(activity, adPosItem.adCodeId, new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdFailed(String reason) {
                Log.i(TAG, "onAdFailed");
                // Retries until the count reaches 5. Counts 0 to 5 make six loads, and only the
                // sixth failure reports onAdFail.
                if (currentFailCount >= 5) {
                    if (callback != null) {
                        callback.onAdFail();
                    }
                    stopWatchDog();
                    return;
                }
                // The retry starts at once with no delay, using a count one higher, so the fifth
                // retry arrives with a count of 5.
                attachRewardVideoViewInner(activity, adPosItem, callback, currentFailCount + 1);
            }

            @Override
            public void onAdShow() {
                Log.i(TAG, "onAdShow");
                if (callback != null) {
                    // Once the ad shows, the watchdog is stopped; later events such as
                    // playCompletion and onAdClose still reach the callback, and their
                    // stopWatchDog calls find nothing pending.
                    callback.onAdShown();
                }
                stopWatchDog();
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "onAdClick");
                if (callback != null) {
                    callback.onAdClicked();
                }
                stopWatchDog();
            }

            // Unlike onAdFailed, a failed video download is not retried and reports onAdFail at
            // once.
            @Override
            public void onVideoDownloadFailed() {
                Log.i(TAG, "onVideoDownloadFailed");
                if (callback != null) {
                    callback.onAdFail();
                }
                stopWatchDog();
            }

            @Override
            public void playCompletion() {
                Log.i(TAG, "playCompletion");
                if (callback != null) {
                    callback.onAdComplete();
                }
                stopWatchDog();
            }

            // The only event here that leaves the watchdog armed, so a video that downloads but
            // never shows still times out after 60 seconds.
            @Override
            public void onVideoDownloadSuccess() {
                Log.i(TAG, "onVideoDownloadSuccess,isReady=");

                if (callback != null) {
                    callback.onAdLoaded();
                }
            }

            @Override
            public void onAdClose(float playScale) {
                Log.i(TAG, "onAdClose" + playScale);
                if (callback != null) {
                    callback.onAdClosed();
                }
                stopWatchDog();
            }
        });
        // show is requested straight after load instead of from onVideoDownloadSuccess.
        rewardVideoAd.load();
        rewardVideoAd.show();
    }

    @Override
    public void onAppExit() {

    }

    /**
     * The callback is set before posting so the delayed run sees it; 60 * 1000 ms is 60 seconds.
     */
    private void startWatchDog(AdCallback callback) {
        mRewardVideoWatchDogRunnable.setCallback(callback);
        mHandler.postDelayed(mRewardVideoWatchDogRunnable, 60 * 1000);
    }

    /**
     * Both steps are needed. Removing the post stops a pending run, and clearing the callback
     * keeps any run that still happens from reporting onAdFail after a real outcome.
     */
    private void stopWatchDog() {
        mRewardVideoWatchDogRunnable.setCallback(null);
        mHandler.removeCallbacks(mRewardVideoWatchDogRunnable);
    }

    /**
     * Static nested class, so it holds no reference to the BKAdImpl instance that posts it.
     */
    private static class RewardVideoWatchDog implements Runnable {

        /**
         * A null callback means the watchdog is disarmed and a run only closes the SDK screen.
         */
        private AdCallback callback;

        public void setCallback(AdCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Only finishes the top activity when it is the SDK's reward video screen. It is
            // popped from the app's stack before finish so the stack no longer lists it. The
            // callback is nulled after onAdFail, so a repeated run cannot report twice.
            Activity activity = ActivityStackManager.getActivityStack().peek();
            if (activity instanceof MobRewardVideoActivity) {
                ActivityStackManager.getActivityStack().pop();
                activity.finish();
            }

            if (callback != null) {
                callback.onAdFail();
                callback = null;
            }
        }

    }
}
