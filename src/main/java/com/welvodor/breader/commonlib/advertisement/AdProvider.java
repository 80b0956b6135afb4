/*
 * Contract that each advertising SDK adapter implements. An adapter is initialized with an app id,
 * then loads splash, native, native-template, banner or reward-video ads for a configured ad
 * position, reporting through the matching callback type. It also gets a hook for when the app
 * exits.
 */
package com.welvodor.breader.commonlib.advertisement;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.welvodor.breader.commonlib.advertisement.callback.AdCallback;
import com.welvodor.breader.commonlib.advertisement.callback.BannerCallback;
import com.welvodor.breader.commonlib.advertisement.callback.NativeAdListener;
import com.welvodor.breader.commonlib.advertisement.callback.NativeTemplateCallback;
import com.welvodor.breader.commonlib.advertisement.callback.SplashCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;

/**
 * 广告商适配器：每个广告 SDK 一个实现
 */
public interface AdProvider {

    boolean init(Context context, String appId);

    void attachSplashView(Activity activity, AdConfigModel.AdPosItem adPosItem, ViewGroup container,
            String targetActivityClassName, SplashCallback callback);

    /**
     * Unlike the attach methods, this only fetches: the result arrives as a BaseNativeAd through
     * the listener, and the caller binds it to a view.
     */
    void fetchNativeAd(Context context, AdConfigModel.AdPosItem adPosItem, NativeAdListener listener);

    void attachNativeTemplateAd(Activity activity, AdConfigModel.AdPosItem adPosItem, ViewGroup container,
            NativeTemplateCallback callback);

    void attachBannerView(Activity activity, AdConfigModel.AdPosItem adPosItem, ViewGroup container,
            BannerCallback callback);

    void attachRewardVideoView(Activity activity, AdConfigModel.AdPosItem adPosItem, int bookId, AdCallback callback);

    void onAppExit();
}
