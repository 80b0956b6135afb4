/*
 * Adapts the com.qq.e ad SDK to the app's AdProvider interface. init only stores the app id. The
 * splash, native-template and banner methods each build an SDK ad object from that id plus the
 * position's adCodeId, then translate the SDK's listener events into the app's callback
 * interfaces. Native fetch and reward video are not supported here and report failure straight
 * away, and onAppExit does nothing. Every callback is null-checked, so callers may pass null, but
 * init must run first or mAppId is still null when the ad objects are built.
 */
package com.welvodor.breader.gdtad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.welvodor.breader.commonlib.advertisement.AdProvider;
import com.welvodor.breader.commonlib.advertisement.callback.AdCallback;
import com.welvodor.breader.commonlib.advertisement.callback.BannerCallback;
import com.welvodor.breader.commonlib.advertisement.callback.NativeAdListener;
import com.welvodor.breader.commonlib.advertisement.callback.NativeTemplateCallback;
import com.welvodor.breader.commonlib.advertisement.callback.SplashCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 广点通广告
 */
@Keep
public class BKAdImpl implements AdProvider {

    /**
     * App id recorded by init and handed to every SDK ad constructor below; it stays null until
     * init has been called.
     */
    private String mAppId;

    /**
     * Never fails: it keeps the id without checking it, ignores the context and always returns
     * true.
     */
    @Override
    public boolean init(Context context, String appId) {
        mAppId = appId;
        return true;
    }

    /**
     * Only constructs the SplashAD; no separate load call follows and no reference is kept.
     * targetActivityClassName is not used by this provider.
     */
    @Override
    public void attachSplashView(Activity activity, AdConfigModel.AdPosItem item, ViewGroup parent, String targetActivityClassName, final SplashCallback splashCallback) {
        SplashAD splashAD = new SplashAD(activity, parent,
                mAppId,
                item.adCodeId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                if (splashCallback != null) {
                    splashCallback.onAdClose();
                }
            }

            // A missing ad is reported as onAdClose, so the caller sees the same outcome as after
            // a normal dismissal and can move on.
            @Override
            public void onNoAD(AdError adError) {
                if (splashCallback != null) {
                    splashCallback.onAdClose();
                }
            }

            // Nothing is reported on present; the caller's onAdShow comes from onADExposure
            // instead.
            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
                if (splashCallback != null) {
                    splashCallback.onAdClick();
                }
            }

            @Override
            public void onADTick(long l) {

            }

            @Override
            public void onADExposure() {
                if (splashCallback != null) {
                    splashCallback.onAdShow();
                }
            }
        }, 5000);

    }

    @Override
    public void onAppExit() {

    }

    /**
     * Native ads are not offered here, so the fetch fails synchronously without any request.
     */
    @Override
    public void fetchNativeAd(Context context, AdConfigModel.AdPosItem item, NativeAdListener nativeAdListener) {
        if (nativeAdListener != null) {
            nativeAdListener.onFetchFail();
        }

    }

    /**
     * Requests a full-width, auto-height express ad and places it in container once it arrives.
     */
    @Override
    public void attachNativeTemplateAd(Activity activity, AdConfigModel.AdPosItem posItem, final ViewGroup container, final NativeTemplateCallback templateCallback) {
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), mAppId, posItem.adCodeId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                if (templateCallback != null) {
                    templateCallback.onAdFail();
                }
            }

            // Only the first view in the list is used. The container is emptied first so a repeat
            // load replaces the old ad rather than stacking. render() is called after the view is
            // attached, and its result comes back through onRenderSuccess or onRenderFail. A null
            // or empty list is reported as onAdFail.
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if (list != null && !list.isEmpty()) {
                    NativeExpressADView expressADView = list.get(0);
                    container.removeAllViews();
                    container.addView(expressADView);
                    expressADView.render();
                } else {
                    if (templateCallback != null) {
                        templateCallback.onAdFail();
                    }
                }
            }

            // No callback here; a successful ad is signalled to the caller through onADExposure.
            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

            }

            // A failed render is reported as onAdFail, but the view added in onADLoaded is left in
            // the container.
            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                if (templateCallback != null) {
                    templateCallback.onAdFail();
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                if (templateCallback != null) {
                    templateCallback.onAdShow();
                }
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                if (templateCallback != null) {
                    templateCallback.onAdClick();
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                if (templateCallback != null) {
                    templateCallback.onAdClose();
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });

        // Video ads start muted; the auto-play policy value is passed to the SDK unchanged.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());

        // Starts the request; the result arrives asynchronously in onADLoaded or onNoAD.
        nativeExpressAD.loadAD(1);
    }

    /**
     * The banner view is added to the container before loadAD, so it already sits in the layout
     * when the ad arrives. Unlike the native template path, the container is not emptied first, so
     * each call adds another banner view.
     */
    @Override
    public void attachBannerView(Activity activity, AdConfigModel.AdPosItem item, ViewGroup container, final BannerCallback bannerCallback) {

        BannerView bannerView = new BannerView(activity, com.qq.e.ads.banner.ADSize.BANNER, mAppId, item.adCodeId);

        // Automatic refresh is enabled with a value of 30 handed to the SDK.
        bannerView.setRefresh(30);
        bannerView.setADListener(new AbstractBannerADListener() {

            // Receipt alone triggers no callback; onAdShow is sent only on exposure.
            @Override
            public void onADReceiv() {
            }

            @Override
            public void onNoAD(AdError error) {
                if (bannerCallback != null) {
                    bannerCallback.onAdFail();
                }
            }

            @Override
            public void onADExposure() {
                if (bannerCallback != null) {
                    bannerCallback.onAdShow();
                }
            }

            @Override
            public void onADClosed() {
                if (bannerCallback != null) {
                    bannerCallback.onAdClose();
                }
            }

            @Override
            public void onADClicked() {
                if (bannerCallback != null) {
                    bannerCallback.onAdClick();
                }
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }
        });
        container.addView(bannerView);
        bannerView.loadAD();
    }

    /**
     * Reward video is not available from this provider, so the callback fails at once.
     */
    @Override
    public void attachRewardVideoView(Activity activity, AdConfigModel.AdPosItem item, int bookId, final AdCallback adCallback) {
        if (adCallback != null) {
            adCallback.onAdFail();
        }
    }
}
