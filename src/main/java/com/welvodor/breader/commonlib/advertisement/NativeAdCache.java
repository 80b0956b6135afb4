/*
 * Keeps two queues of preloaded native ads: feed ads for position 5, topped up to five, and
 * chapter ads for position 10, topped up to two. refreshAds asks AdConfigManager for one slot item
 * per missing ad. loadAd then fetches each item by one of four routes chosen by its flags: a stub
 * lookup, a ready API result, a YK request, or a registered provider through AdManager. Each route
 * preloads the image with Glide and appends the ad to its queue from the image callback, so an ad
 * requested by a refill appears only once its callbacks fire. pollAd takes from the head, discards
 * expired ads and then refills; hasAd refills and then checks.
 */
package com.welvodor.breader.commonlib.advertisement;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.colossus.common.AppContextHolder;
import com.colossus.common.net.callback.AdStubCallback;
import com.welvodor.breader.commonlib.advertisement.callback.NativeAdListener;
import com.welvodor.breader.commonlib.advertisement.nativead.AdApiNativeAd;
import com.welvodor.breader.commonlib.advertisement.nativead.YKNativeAd;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.config.AdStubInfoRequest;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.advertisement.model.YKAdBean;
import com.welvodor.breader.commonlib.advertisement.model.YKAdModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告缓存管理类
 *
 */
public class NativeAdCache {

    private static NativeAdCache instance;
    /**
     * Handler on the main looper; Glide loads are posted through it because Glide's into must be
     * called on the main thread, while the config callbacks that start them may arrive on another
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * FIFO queue for position 5; appended to from Glide callbacks and consumed from the head by
     * pollAd.
     */
    private List<BaseNativeAd> feedAds;
    /**
     * FIFO queue for position 10, following the same rules with a cap of two.
     */
    private List<BaseNativeAd> chapterAds;

    private NativeAdCache() {
        feedAds = new ArrayList<>();
        chapterAds = new ArrayList<>();
    }

    /**
     * 获取单例实例
     */
    public static NativeAdCache getInstance() {
        if (instance == null) {
            synchronized (NativeAdCache.class) {
                if (instance == null) {
                    instance = new NativeAdCache();
                }
            }
        }
        return instance;
    }

    /**
     * 刷新广告缓存
     */
    public void refreshAds() {
        // Any exception from either fill is printed and swallowed, so pollAd and hasAd never see
        // it; a throw during the feed fill skips the chapter fill for this round.
        try {
            // 填充Feed广告
            fillFeedAds();
            // 填充章节广告
            fillChapterAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充Feed广告
     */
    private void fillFeedAds() {
        int maxFeedAdCount = 5;
        // A full queue needs no new requests.
        if (maxFeedAdCount <= feedAds.size()) {
            return;
        }
        AdConfigModel.AdPosInfo adPosInfo = AdConfigManager.getAdPosInfo(5);
        // A position with no config, or with hasData 0, is skipped without fetching any items.
        if (adPosInfo == null || adPosInfo.hasData == 0) {
            return;
        }
        // 列表可能在加载过程中被同步填充，因此每轮重新计算
        for (int i = 0; i < maxFeedAdCount - feedAds.size(); i++) {
            // Each pass fetches the next available item for position 5, which may be null; with 3
            // ads cached and none added meanwhile, 5 - 3 = 2 passes run, and an add during the
            // loop shrinks the bound so fewer passes run.
            AdConfigModel.AdPosItem adPosItem = AdConfigManager.getAvailableAdPosItemAndSupplement(5);
            loadAd(5, adPosItem, feedAds);
        }
    }

    /**
     * 填充章节广告
     */
    private void fillChapterAds() {
        int maxChapterAdCount = 2;
        if (maxChapterAdCount <= chapterAds.size()) {
            return;
        }
        AdConfigModel.AdPosInfo adPosInfo = AdConfigManager.getAdPosInfo(10);
        if (adPosInfo == null || adPosInfo.hasData == 0) {
            return;
        }
        // The same top-up for chapters: an empty queue runs two passes and one cached ad runs one.
        for (int i = 0; i < maxChapterAdCount - chapterAds.size(); i++) {
            AdConfigModel.AdPosItem adPosItem = AdConfigManager.getAvailableAdPosItemAndSupplement(10);
            loadAd(10, adPosItem, chapterAds);
        }
    }

    /**
     * 加载广告
     *
     * @param adPos    广告位置
     * @param adPosItem 广告位项
     * @param adList    广告列表
     */
    private void loadAd(final int adPos, final AdConfigModel.AdPosItem adPosItem,
            final List<BaseNativeAd> adList) {
        // A null item means no item was available for the position, so nothing is loaded.
        if (adPosItem == null) {
            return;
        }
        // 检查广告是否过期
        if (adPosItem.expireLocal > 0 && System.currentTimeMillis() > adPosItem.expireLocal) {
            // An expireLocal of 0 means no expiry; otherwise an item already past its time is
            // never loaded.
            return;
        }
        // 处理替补广告
        if (adPosItem.isStub == 1) {
            // The stub item only says where to ask. The response is searched for the info matching
            // this adPos, its first item is taken out, stamped with this position and fed back
            // through loadAd, where its own flags pick the route. A failed request or a response
            // with no matching data loads nothing.
            new AdStubInfoRequest(adPosItem.appId, adPosItem.adCodeId, adPos, adPosItem.advertiserId,
                    new AdStubCallback() {
                        @Override
                        public void success(Object obj) {
                            if (obj instanceof AdConfigModel) {
                                AdConfigModel adConfigModel = (AdConfigModel) obj;
                                for (AdConfigModel.AdPosInfo adPosInfo : adConfigModel.adInfoList) {
                                    if (adPosInfo != null && adPosInfo.adPos == adPos) {
                                        if (adPosInfo.hasData == 1 && !adPosInfo.adList.isEmpty()) {
                                            // remove(0) takes the item out of the response list,
                                            // so the same stub result cannot be used twice.
                                            AdConfigModel.AdPosItem stubItem = adPosInfo.adList.remove(0);
                                            stubItem.adPosLocal = adPos;
                                            loadAd(adPos, stubItem, adList);
                                        }
                                    }
                                }

                            }
                        }

                        @Override
                        public void fail(String message) {

                        }
                    });
        } else if (adPosItem.adApiType == 2 && adPosItem.adApiResult != null) {
            // 处理其他广告API
            final AdApiNativeAd apiNativeAd = new AdApiNativeAd(adPosItem.adApiResult);
            apiNativeAd.mTitle = adPosItem.adApiResult.title;
            apiNativeAd.mDesc = adPosItem.adApiResult.desc;
            // When the description is empty but the title is not, the title doubles as the
            // description, because every route caches only ads with a non-empty description.
            if (TextUtils.isEmpty(adPosItem.adApiResult.desc) && !TextUtils.isEmpty(
                    adPosItem.adApiResult.title)) {
                apiNativeAd.mDesc = apiNativeAd.mTitle;
            }
            apiNativeAd.mLinkUrl = adPosItem.adApiResult.link;
            // An empty or whitespace-only image URL means nothing is loaded or cached for this
            // item.
            if (!TextUtils.isEmpty(adPosItem.adApiResult.src) && !TextUtils.isEmpty(
                    adPosItem.adApiResult.src.trim())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(AppContextHolder.context)
                                .load(adPosItem.adApiResult.src).into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource,
                                    GlideAnimation<? super GlideDrawable> transition) {
                                // Only bitmap drawables are used; any other drawable type is
                                // neither cached nor reported.
                                if (resource instanceof GlideBitmapDrawable) {
                                    apiNativeAd.mBitmap = ((GlideBitmapDrawable) resource)
                                            .getBitmap();
                                    // The slot is attached so pollAd can check its expiry later.
                                    apiNativeAd.adPosItem = adPosItem;
                                    if (!TextUtils.isEmpty(apiNativeAd.mDesc)) {
                                        adList.add(apiNativeAd);
                                    }
                                    // Success is reported even when the ad was not queued because
                                    // its description is empty.
                                    AdManager.reportEvent("AD_BOOK_VIEW_CACHE_SUCC", adPosItem);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e,
                                    Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // An image failure is only reported; the item is not retried here,
                                // and the next refill fetches a new one.
                                AdManager.reportEvent("AD_BOOK_VIEW_CACHE_FAILED", adPosItem);
                            }
                        });
                    }
                });
            }
        } else if (adPosItem.adApiType == 4) {
            // 处理YK广告
            if (!TextUtils.isEmpty(adPosItem.adCodeId)) {
                // Requests by ad code id; an item with an empty code id skips this route entirely.
                AdConfigManager.requestYKAD(
                        new AdConfigManager.onYKModelCallback() {
                            @Override
                            public void onYKModel(YKAdModel ykAdModel) {
                                // Only the first ad in the response is used; missing or empty data
                                // ends the load here.
                                if (ykAdModel == null || ykAdModel.data == null
                                        || ykAdModel.data.size() <= 0) {
                                    return;
                                }
                                YKAdBean ad = ykAdModel.data.get(0);
                                final YKNativeAd ykNativeAd = new YKNativeAd(ad);
                                if (ad != null) {
                                    ykNativeAd.mTitle = ad.adtitle;
                                    ykNativeAd.mDesc = ad.adDescription;
                                    ykNativeAd.mLinkUrl = ad.clickUrl;
                                    // Without a first creative whose URL is non-blank there is no
                                    // image to preload, so the ad is dropped.
                                    if (ad.creatives == null || ad.creatives.isEmpty()) {
                                        return;
                                    }
                                    final String url = ad.creatives.get(0).url;
                                    if (url == null || TextUtils.isEmpty(url.trim())) {
                                        return;
                                    }
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.with(AppContextHolder.context)
                                                    .load(url).into(new SimpleTarget<GlideDrawable>() {
                                                @Override
                                                public void onResourceReady(GlideDrawable resource,
                                                        GlideAnimation<? super GlideDrawable> transition) {
                                                    if (resource instanceof GlideBitmapDrawable) {
                                                        ykNativeAd.mBitmap = ((GlideBitmapDrawable) resource).getBitmap();
                                                        ykNativeAd.adPosItem = adPosItem;
                                                        // On this route the bitmap must also be non-null, in
                                                        // addition to the description check.
                                                        if (ykNativeAd.mBitmap != null
                                                                && !TextUtils.isEmpty(ykNativeAd.mDesc)) {
                                                            adList.add(ykNativeAd);
                                                        }
                                                        AdManager.reportEvent("AD_BOOK_VIEW_CACHE_SUCC", adPosItem);
                                                    }
                                                }

                                                @Override
                                                public void onLoadFailed(Exception e,
                                                        Drawable errorDrawable) {
                                                    super.onLoadFailed(e, errorDrawable);
                                                    AdManager.reportEvent("AD_BOOK_VIEW_CACHE_FAILED", adPosItem);
                                                }
                                            });
                                        }
                                    });
                                }

                            }
                        }, adPosItem.adCodeId);
            }
        } else if (adPosItem.adApiType == 1) {
            // 处理其他第三方广告
            AdManager.getInstance()
                    .loadNativeAd(AppContextHolder.context, adPosItem,
                            new NativeAdListener() {
                                // Fetch failures are ignored; the missing ad is requested again by
                                // a later refill.
                                @Override
                                public void onFetchFail() {

                                }

                                // On success the content image is preloaded and the ad is queued
                                // only after it decodes, as on the other routes. loadNativeAd
                                // itself fails unless the item has adType 2 and its advertiser is
                                // registered.
                                @Override
                                public void onFetchSuccess(final BaseNativeAd baseNativeAd) {
                                    // 预加载广告图片
                                    Glide.with(AppContextHolder.context)
                                            .load(baseNativeAd.mContentImg).into(
                                            new SimpleTarget<GlideDrawable>() {
                                                @Override
                                                public void onResourceReady(
                                                        GlideDrawable resource,
                                                        GlideAnimation<? super GlideDrawable> transition) {
                                                    if (resource instanceof GlideBitmapDrawable) {
                                                        baseNativeAd.mBitmap = ((GlideBitmapDrawable) resource)
                                                                .getBitmap();
                                                        baseNativeAd.adPosItem = adPosItem;
                                                        if (!TextUtils.isEmpty(baseNativeAd.mDesc)) {
                                                            adList.add(baseNativeAd);
                                                        }
                                                        AdManager.reportEvent("AD_BOOK_VIEW_CACHE_SUCC", adPosItem);
                                                    }
                                                }

                                                @Override
                                                public void onLoadFailed(
                                                        Exception e,
                                                        Drawable errorDrawable) {
                                                    super.onLoadFailed(e, errorDrawable);
                                                    AdManager.reportEvent("AD_BOOK_VIEW_CACHE_FAILED", adPosItem);
                                                }
                                            });
                                }
                            });
        }
    }

    /**
     * 获取广告
     *
     * @param isChapter 是否为章节广告
     * @return 广告对象
     */
    public BaseNativeAd pollAd(boolean isChapter) {
        BaseNativeAd baseNativeAd = null;
        if (isChapter) {
            // Drains expired ads from the head: a queue of [expired, valid] loses both entries,
            // the first is discarded and the second is returned.
            do {
                if (chapterAds.isEmpty()) {
                    break;
                }
                baseNativeAd = chapterAds.remove(0);
                // A null entry stops the search, and null is returned.
                if (baseNativeAd == null) {
                    break;
                }
                // An expireLocal of 0 never expires; otherwise the ad is kept only while the
                // current time is before it.
                if (baseNativeAd.adPosItem.expireLocal == 0
                        || System.currentTimeMillis() < baseNativeAd.adPosItem.expireLocal) {
                    break;
                }
                baseNativeAd = null;
            } while (true);

        } else {
            do {
                if (feedAds.isEmpty()) {
                    break;
                }
                baseNativeAd = feedAds.remove(0);
                if (baseNativeAd == null) {
                    break;
                }
                if (baseNativeAd.adPosItem.expireLocal == 0
                        || System.currentTimeMillis() < baseNativeAd.adPosItem.expireLocal) {
                    break;
                }
                baseNativeAd = null;
            } while (true);
        }
        // The refill runs whether or not an ad was found, so the removed ad's place is requested
        // again at once.
        refreshAds();
        return baseNativeAd;
    }

    /**
     * 检查是否有广告
     *
     * @param isChapter 是否为章节广告
     * @return 是否有广告
     */
    public boolean hasAd(boolean isChapter) {
        // Topping up first means each call may also start loads; the answer covers only ads
        // already queued at this moment.
        refreshAds();
        if (isChapter) {
            return chapterAds != null && !chapterAds.isEmpty();
        } else {
            return feedAds != null && !feedAds.isEmpty();
        }
    }
}
