/*
 * Central entry point for loading and showing ads. loadAdConfig fetches the ad configuration. For
 * each listed advertiser it then creates a provider by reflection, initializes it, keeps it in a
 * map keyed by advertiser id, and finally posts an AdInitEvent on the EventBus. The native,
 * template, banner and reward-video methods look up that map by the slot's advertiserId, so they
 * fail until config loading has registered that advertiser; the splash method instead builds and
 * initializes a fresh provider on each call. Failures go to the caller's callback when one is
 * given, and exceptions thrown by providers are caught and printed.
 */
package com.welvodor.breader.commonlib.advertisement;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.colossus.common.AppContextHolder;
import com.welvodor.breader.commonlib.event.AdInitEvent;
import com.welvodor.breader.commonlib.advertisement.callback.AdCallback;
import com.welvodor.breader.commonlib.advertisement.callback.BannerCallback;
import com.welvodor.breader.commonlib.advertisement.callback.NativeAdListener;
import com.welvodor.breader.commonlib.advertisement.callback.NativeTemplateCallback;
import com.welvodor.breader.commonlib.advertisement.callback.SplashCallback;
import com.welvodor.breader.commonlib.advertisement.callback.VideoGuideOverlay;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 广告管理核心类
 *
 */
public class AdManager {

    /**
     * Lazily created singleton; volatile together with the double check in getInstance lets other
     * threads see the instance only after it is fully constructed.
     */
    private static volatile AdManager instance;
    /**
     * Providers whose init succeeded, keyed by advertiser id; written only by initAdvertisers and
     * read by the show and load methods and by notifyAppExit. A later config load with the same id
     * replaces the entry.
     */
    private Map<Integer, AdProvider> adapters;

    private AdManager() {
        adapters = new HashMap<>();
    }

    /**
     * 获取单例实例
     */
    public static AdManager getInstance() {
        // The first check avoids taking the lock once the instance exists; the second, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载广告配置并初始化适配器
     */
    public void loadAdConfig() {
        // 全局广告可用时请求互动广告配置
        if (AdConfigManager.isGlobalAdAvailable()) {
            // This request is issued on its own and does not gate the main config request below.
            AdConfigManager.requestInteractAdConfig(false);
        }
        
        // Providers are registered only on success; on failure the map stays as it was and no
        // AdInitEvent is posted.
        AdConfigManager.requestAdConfig(new AdConfigManager.RequestAdConfigListener() {
            @Override
            public void onSuccess(AdConfigModel adConfigModel) {
                initAdvertisers(adConfigModel);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * 初始化广告商
     */
    private void initAdvertisers(AdConfigModel adConfigModel) {
        // An advertiser whose provider cannot be created or whose init returns false is left out
        // of the map, so later requests for it end in the failure callback.
        for (AdConfigModel.Advertiser advertiser : adConfigModel.advertiserList) {
            AdProvider adapter = createAdapter(advertiser.advertiserId);
            if (adapter != null && adapter.init(AppContextHolder.context, advertiser.appId)) {
                adapters.put(advertiser.advertiserId, adapter);
            }
        }
        // Posted after the loop even when no provider was registered, so listeners learn that
        // registration for this config has finished.
        EventBus.getDefault().post(new AdInitEvent());
    }


    /**
     * 创建广告适配器
     */
    private AdProvider createAdapter(int advertiserId) {
        // Unsupported advertiser ids return null before any reflection is attempted.
        if (!AdConfigManager.isSupportAdvertiser(advertiserId)) {
            return null;
        }
        try {
            // The class name comes from the registry by id; any exception during lookup, class
            // loading or no-arg construction is printed and yields null, as does a class that does
            // not implement AdProvider.
            String className = AdapterRegistry.adapterClassNames.get(advertiserId);
            Class<?> adapterClass = Class.forName(className);
            Object o = adapterClass.newInstance();
            if (o instanceof AdProvider) {
                return (AdProvider) o;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 显示开屏广告
     *
     * @param activity        Activity实例
     * @param adPosItem       广告位项
     * @param containerView   容器视图
     * @param targetActivityClassName 开屏结束后打开的Activity类名
     * @param splashCallback  开屏广告回调
     */
    public void showSplashAd(Activity activity, AdConfigModel.AdPosItem adPosItem,
            ViewGroup containerView, String targetActivityClassName, SplashCallback splashCallback) {
        // Splash needs an activity, a slot and a container to draw into, so a missing one fails at
        // once.
        if (activity == null || adPosItem == null || containerView == null) {
            if (splashCallback != null) {
                splashCallback.onAdFail();
            }
            return;
        }
        // Unlike the other show methods, splash creates a new provider here instead of reading the
        // registered map, so it can run before loadAdConfig has registered anything.
        AdProvider adapter = createAdapter(adPosItem.advertiserId);
        if (adapter != null) {
            try {
                // 确保广告SDK已初始化
                adapter.init(activity, adPosItem.appId);
                adapter.attachSplashView(activity, adPosItem, containerView, targetActivityClassName,
                        splashCallback);
            } catch (Exception e) {
                e.printStackTrace();
                if (splashCallback != null) {
                    splashCallback.onAdFail();
                }
            }
        } else {
            if (splashCallback != null) {
                splashCallback.onAdFail();
            }
        }
    }

    /**
     * 加载原生广告
     *
     * @param context          上下文
     * @param adPosItem        广告位项
     * @param nativeAdListener 原生广告监听器
     */
    public void loadNativeAd(Context context, AdConfigModel.AdPosItem adPosItem,
            NativeAdListener nativeAdListener) {
        // Only slots with adType 2 are accepted here; for example, a slot with adType 5 belongs to
        // showNativeTemplateAd and fails immediately.
        if (context == null || adPosItem == null || adPosItem.adType != 2) {
            if (nativeAdListener != null) {
                nativeAdListener.onFetchFail();
            }
            return;
        }
        // An advertiser not yet registered by loadAdConfig yields null and takes the failure
        // branch below.
        AdProvider adapter = getAdapter(adPosItem.advertiserId);
        if (adapter != null) {
            try {
                adapter.fetchNativeAd(context, adPosItem, nativeAdListener);
            } catch (Exception e) {
                e.printStackTrace();
                if (nativeAdListener != null) {
                    nativeAdListener.onFetchFail();
                }
            }
        } else {
            if (nativeAdListener != null) {
                nativeAdListener.onFetchFail();
            }
        }
    }

    /**
     * 显示原生模板广告
     *
     * @param activity         Activity实例
     * @param adPosItem        广告位项
     * @param containerView    容器视图
     * @param nativeTemplateCallback 原生模板广告回调
     */
    public void showNativeTemplateAd(Activity activity, AdConfigModel.AdPosItem adPosItem,
            ViewGroup containerView, NativeTemplateCallback nativeTemplateCallback) {
        // Template slots must have adType 5; containerView is not checked here and is passed to
        // the provider as given.
        if (activity == null || adPosItem == null || adPosItem.adType != 5) {
            if (nativeTemplateCallback != null) {
                nativeTemplateCallback.onAdFail();
            }
            return;
        }
        AdProvider adapter = getAdapter(adPosItem.advertiserId);
        if (adapter != null) {
            try {
                adapter.attachNativeTemplateAd(activity, adPosItem, containerView, nativeTemplateCallback);
            } catch (Exception e) {
                e.printStackTrace();
                if (nativeTemplateCallback != null) {
                    nativeTemplateCallback.onAdFail();
                }
            }
        } else {
            if (nativeTemplateCallback != null) {
                nativeTemplateCallback.onAdFail();
            }
        }
    }

    /**
     * 显示Banner广告
     *
     * @param activity       Activity实例
     * @param adPosItem      广告位项
     * @param containerView  容器视图
     * @param bannerCallback Banner广告回调
     */
    public void showBannerAd(Activity activity, AdConfigModel.AdPosItem adPosItem,
            ViewGroup containerView, BannerCallback bannerCallback) {
        // Banner slots must have adType 3 and a non-null container.
        if (activity == null || adPosItem == null || adPosItem.adType != 3
                || containerView == null) {
            if (bannerCallback != null) {
                bannerCallback.onAdFail();
            }
            return;
        }
        AdProvider adapter = getAdapter(adPosItem.advertiserId);
        if (adapter != null) {
            try {
                adapter.attachBannerView(activity, adPosItem, containerView, bannerCallback);
            } catch (Exception e) {
                e.printStackTrace();
                if (bannerCallback != null) {
                    bannerCallback.onAdFail();
                }
            }
        } else {
            if (bannerCallback != null) {
                bannerCallback.onAdFail();
            }
        }
    }

    /**
     * 显示激励视频广告
     *
     * @param activity    Activity实例
     * @param adPosItem   广告位项
     * @param bookId      书籍ID
     * @param adCallback    激励视频回调
     */
    public void showRewardVideoAd(Activity activity, AdConfigModel.AdPosItem adPosItem, int bookId,
            AdCallback adCallback) {
        // No adType check is made here; any slot whose advertiser is registered is forwarded.
        if (activity == null || adPosItem == null) {
            if (adCallback != null) {
                adCallback.onAdFail();
            }
            return;
        }
        AdProvider adapter = getAdapter(adPosItem.advertiserId);
        if (adapter != null) {
            // The flag is true only for advertiser id 4; the provider receives a VideoGuideOverlay
            // that wraps the caller's callback together with this flag, not the callback itself.
            boolean isCsjAd = (adPosItem.advertiserId == 4);
            try {
                adapter.attachRewardVideoView(activity, adPosItem, bookId,
                    new VideoGuideOverlay(adCallback, isCsjAd));
            } catch (Exception e) {
                e.printStackTrace();
                // An exception thrown while attaching goes straight to the original callback,
                // bypassing the overlay.
                if (adCallback != null) {
                    adCallback.onAdFail();
                }
            }
        } else {
            if (adCallback != null) {
                adCallback.onAdFail();
            }
        }
    }

    /**
     * 通知应用退出
     */
    public void notifyAppExit() {
        // Only providers registered by initAdvertisers are notified; providers created per call
        // for splash ads are not in the map.
        for (AdProvider adapter : adapters.values()) {
            adapter.onAppExit();
        }
    }

    /**
     * 获取广告适配器
     */
    private AdProvider getAdapter(int advertiserId) {
        return adapters.get(advertiserId);
    }

    /**
     * 上报广告事件
     * @param eventName 事件名称
     * @param adPosItem 广告位项
     */
    public static void reportEvent(String eventName, AdConfigModel.AdPosItem adPosItem) {
        // Static, so callers without a manager instance, such as NativeAdCache's image callbacks,
        // can report; it only forwards.
        AdEventReporter.reportEvent(eventName, adPosItem);
    }


}
