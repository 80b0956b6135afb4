/*
 * Adapts the com.sogou.feedads SDK to the app's AdProvider interface, supporting splash and native
 * fetch only. The banner, native-template and reward-video methods fail immediately. init sets up
 * the static AdClient with the application context and onAppExit destroys it. Both request paths
 * build a client from the position's verifyId, adCodeId and a template number parsed from
 * adTemplate with an image size. Splash results go to SplashCallback, and native results are
 * wrapped in SogouNativeAd.
 */
package com.welvodor.breader.sogouad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.welvodor.breader.commonlib.advertisement.AdProvider;
import com.welvodor.breader.commonlib.advertisement.callback.AdCallback;
import com.welvodor.breader.commonlib.advertisement.callback.BannerCallback;
import com.welvodor.breader.commonlib.advertisement.callback.NativeAdListener;
import com.welvodor.breader.commonlib.advertisement.callback.NativeTemplateCallback;
import com.welvodor.breader.commonlib.advertisement.callback.SplashCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.sogou.feedads.api.AdClient;
import com.sogou.feedads.api.AdData;
import com.sogou.feedads.api.AdRequestListener;
import com.sogou.feedads.api.AdViewListener;
import com.sogou.feedads.api.view.SplashADView;

/**
 * 搜狗广告
 */
@Keep
public class BKAdImpl implements AdProvider {

    /**
     * Passed to every client's debug() call; nothing in this class changes it from false.
     */
    private boolean isDebug = false;

    /**
     * appId is ignored. Any exception from AdClient.init is printed and turned into a false result
     * instead of propagating.
     */
    @Override
    public boolean init(Context context, String appId) {
        try {
            AdClient.init(context.getApplicationContext());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The splash view is given a fixed id and added at full size so that getSplashADView can look
     * it up by that id in the activity. The container must therefore already be part of that
     * activity's layout. The template size is fixed at 640x960. An intent naming
     * targetActivityClassName is passed as the target intent.
     */
    @Override
    public void attachSplashView(Activity activity, AdConfigModel.AdPosItem item, ViewGroup container, String targetActivityClassName, final SplashCallback splashCallback) {
        SplashADView splashView = new SplashADView(activity);
        splashView.setId(R.id.sogou_splash_ad_id);
        container.addView(splashView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Intent intent = new Intent();
        intent.setClassName(activity, targetActivityClassName);
        AdClient.newClient()
                .pid(item.verifyId)
                .mid(item.adCodeId)
                .addAdTemplate(getTemplate(item), 640, 960)
                .debug(isDebug)
                .create()
                .with(activity)
                .getSplashADView(R.id.sogou_splash_ad_id)
                .cancelable(true)
                .setTimeout(5)
                .finishIfFailed(true)
                .setTargetIntent(intent)
                .setAdViewListener(new AdViewListener() {
                    @Override
                    public void onSuccess() {
                        if (splashCallback != null) {
                            splashCallback.onAdShow();
                        }
                    }

                    // A failure is reported as onAdClose, the same as a normal close, so the
                    // caller continues the same way in both cases.
                    @Override
                    public void onFailed(Exception e) {
                        if (splashCallback != null) {
                            splashCallback.onAdClose();
                        }
                    }

                    @Override
                    public void onAdClick() {
                        if (splashCallback != null) {
                            splashCallback.onAdClick();
                        }
                    }

                    @Override
                    public void onClose() {
                        if (splashCallback != null) {
                            splashCallback.onAdClose();
                        }
                    }
                })
                .getAd();
    }

    /**
     * Uses with() without an activity, so no view is created here. On success the AdData is
     * wrapped in a SogouNativeAd, whose constructor also starts the shared logo decode.
     */
    @Override
    public void fetchNativeAd(Context context, AdConfigModel.AdPosItem item, final NativeAdListener nativeAdListener) {
        int[] imgSize = new int[2];
        // The requested image size comes from item.proportion; without a valid one no request is
        // made and the fetch fails.
        if (!getImgSize(item, imgSize)) {
            if (nativeAdListener != null) {
                nativeAdListener.onFetchFail();
            }
            return;
        }
        AdClient.newClient()
                .pid(item.verifyId)
                .mid(item.adCodeId)
                .addAdTemplate(getTemplate(item), imgSize[0], imgSize[1])
                .debug(isDebug)
                .create()
                .with()
                .getAd(new AdRequestListener() {
                    @Override
                    public void onFailed(Exception e) {

                        if (nativeAdListener != null) {
                            nativeAdListener.onFetchFail();
                        }
                    }

                    @Override
                    public void onSuccess(AdData adData) {
                        if (nativeAdListener != null) {
                            nativeAdListener.onFetchSuccess(new SogouNativeAd(adData));
                        }
                    }
                });
    }

    /**
     * Not supported by this provider; fails synchronously.
     */
    @Override
    public void attachNativeTemplateAd(Activity activity, AdConfigModel.AdPosItem posItem, ViewGroup container, final NativeTemplateCallback templateCallback) {
        if (templateCallback != null) {
            templateCallback.onAdFail();
        }
    }

    @Override
    public void attachBannerView(Activity activity, AdConfigModel.AdPosItem posItem, ViewGroup bannerAdContainer, final BannerCallback bannerCallback) {
        if (bannerCallback != null) {
            bannerCallback.onAdFail();
        }
    }

    @Override
    public void attachRewardVideoView(Activity activity, AdConfigModel.AdPosItem item, int bookId, final AdCallback adCallback) {
        if (adCallback != null) {
            adCallback.onAdFail();
        }
    }

    /**
     * Tears down the static AdClient set up in init.
     */
    @Override
    public void onAppExit() {
        AdClient.destroy();
    }

    /**
     * Parses adTemplate as a decimal int. For example "3" gives 3, while null or "abc" throws
     * NumberFormatException, which is printed and yields 0.
     */
    private int getTemplate(AdConfigModel.AdPosItem item) {
        int template = 0;
        try {
            template = Integer.parseInt(item.adTemplate);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return template;
    }

    /**
     * Writes width and height from a "w:h" proportion into target[0] and target[1]; for example
     * "640:960" gives 640 and 960 and returns true. Only outer whitespace is trimmed, so "640 :
     * 960" fails to parse. "640" alone sets target[0] and then fails on the missing second part,
     * returning false with target partly written. Parts after the second, as in "1:2:3", are
     * ignored.
     */
    private boolean getImgSize(AdConfigModel.AdPosItem item, int[] target) {
        if (item == null) {
            return false;
        }
        if (TextUtils.isEmpty(item.proportion)) {
            return false;
        }

        if (target == null || target.length < 2) {
            return false;
        }

        try {
            String[] size = item.proportion.trim().split(":");
            target[0] = Integer.parseInt(size[0]);
            target[1] = Integer.parseInt(size[1]);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
