/*
 * Keeps the server's ad configuration in static state and hands out ad items from it one at a
 * time. requestAdConfig loads the full model with at most one request in flight and one retry on
 * failure. getAvailableAdPosItemAndSupplement takes the head item of a position's list, and when
 * that list runs low, requestAndSupplementAdConfig fetches more items for that position and
 * appends them. Calls made before any model exists start a load, up to five finished attempts.
 * Interact and YK ad requests are separate, and the first splash item is persisted in FlagPrefs
 * for getSplashAdInfo.
 */
package com.welvodor.breader.commonlib.advertisement.config;

import android.text.TextUtils;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel.AdPosInfo;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel.AdPosItem;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel.RewardVideoConfig;
import com.welvodor.breader.commonlib.advertisement.event.InteractAdEvent;
import com.welvodor.breader.commonlib.advertisement.request.InteractAdRequest;
import com.welvodor.breader.commonlib.advertisement.request.YKAdRequest;
import com.welvodor.breader.commonlib.advertisement.model.InteractBean;
import com.welvodor.breader.commonlib.advertisement.model.InteractModel;
import com.welvodor.breader.commonlib.advertisement.model.YKAdModel;
import com.welvodor.breader.commonlib.external.FlagPrefs;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AdConfigManager {

    public static interface RequestAdConfigListener{

        void onFailed();

        void onSuccess(AdConfigModel model);
    }

    public interface onYKModelCallback{
        void onYKModel(YKAdModel model);
    }

    private static AdConfigModel sConfigModel;
    /**
     * Checked only when a full model arrives; if it is false then, the model keeps only positions
     * 1, 11 and 12.
     */
    private static boolean sAdAvailable;
    /**
     * Bit mask of advertiser ids, tested by isSupportAdvertiser and sent with every config
     * request.
     */
    private static int sSupportAdvertisers;
    /**
     * True while a full-config request or its retry is running; further requestAdConfig calls then
     * only park their listener.
     */
    private static boolean sIsRequesting;
    /**
     * 请求进行中时又来的监听（如 loadAdConfig 晚于懒加载请求），在该请求结束时回调
     */
    private static RequestAdConfigListener sWaitingListener;
    /**
     * Grows with every successful interact request; nothing here clears it.
     */
    private static List<InteractBean> adInteractList=new ArrayList<>();

    /**
     * Positions with a supplement request in flight, so each position has at most one at a time.
     */
    private static Set<Integer> requestingPosition = new HashSet<>();
    /**
     * Static, so only the first position-5 supplement of the process sends isFirst as 1.
     */
    private static boolean sIsFirstBookViewSupplement = true;

    public static boolean isGlobalAdAvailable() {
        return sAdAvailable;
    }
    /**
     * Counts finished full-config requests, failures and successes alike; getAdPosInfo stops
     * starting lazy loads once it reaches 5.
     */
    private static int sRestoreTime = 0;

    public static void setGlobalAdAvailable(boolean adAvailable) {
        sAdAvailable = adAvailable;
    }

    /**
     * With no model, this returns null and starts a load while fewer than five requests have
     * finished; the caller still gets null if that load later succeeds, so it must ask again.
     */
    public static AdPosInfo getAdPosInfo(int adPosLocal){
        if (sConfigModel != null) {
            return sConfigModel.getAdPosInfo(adPosLocal);
        }else {
            if(sRestoreTime<5){
                requestAdConfig(null);
            }
        }
        return null;
    }

    /**
     * Synchronized so two callers cannot remove the same head item. The head is always removed,
     * and if its adType does not fit the position it is discarded and null is returned; for
     * example, position 1 whose head has adType 2 loses that item and yields null. Positions
     * outside the switch accept any type, and supplementing runs whenever hasData is 1, even for
     * an empty list.
     */
    public static synchronized AdPosItem getAvailableAdPosItemAndSupplement(int adPosLocal) {
        AdPosInfo adPosInfo = getAdPosInfo(adPosLocal);

        AdPosItem adPosItem = null;
        if (adPosInfo != null && adPosInfo.hasData == 1) {
            if (!adPosInfo.adList.isEmpty()) {
                adPosItem = adPosInfo.adList.remove(0);

                if (adPosItem != null) {
                    switch (adPosLocal) {
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            if (!(adPosItem.adType == 2 || adPosItem.adType == 3)) {
                                adPosItem = null;
                            }
                            break;
                        case 1:
                            if (adPosItem.adType != 1) {
                                adPosItem = null;
                            }
                            break;
                        case 4:
                        case 5:
                        case 10:
                            if (adPosItem.adType != 2) {
                                adPosItem = null;
                            }
                            break;
                        case 11:
                        case 12:
                            if (adPosItem.adType != 4) {
                                adPosItem = null;
                            }
                            break;
                    }
                }
            }
            supplementAdPosItem(adPosLocal);
        }

        if (adPosItem != null) {
            adPosItem.adPosLocal = adPosLocal;
        }

        return adPosItem;
    }

    /**
     * Thresholds are checked after the removal above. Position 4 that held 11 items now has 10, so
     * 10 more are requested. Position 1 asks for one only when empty, position 10 asks for 2, and
     * position 5 and the remaining positions ask for 5 once 2 or fewer remain.
     */
    private static void supplementAdPosItem(int adPosLocal) {
        AdPosInfo adPosInfo = getAdPosInfo(adPosLocal);
        if (adPosInfo == null || adPosInfo.hasData == 0) {
            return;
        }

        switch (adPosLocal) {
            case 1:
                if (adPosInfo.adList.size() == 0) {
                    requestAndSupplementAdConfig(adPosLocal, 1);
                }
                break;
            case 4:
                if (adPosInfo.adList.size() <= 10) {
                    requestAndSupplementAdConfig(adPosLocal, 10);
                }
                break;
            case 10:
                if (adPosInfo.adList.size() <= 2) {
                    requestAndSupplementAdConfig(adPosLocal, 2);
                }
                break;
            case 5:
                default:
                if (adPosInfo.adList.size() <= 2) {
                    requestAndSupplementAdConfig(adPosLocal, 5);
                }
                break;
            // 位置6不补充
            case 6:
        }
    }

    /**
     * Consumes the head item of position 1 and may trigger its supplement; an empty string records
     * that no item was available.
     */
    private static void storeSplashAdInfo() {
        AdConfigModel.AdPosItem adPosItem = getAvailableAdPosItemAndSupplement(1);
        if (adPosItem != null) {
            FlagPrefs.putString("KEY_AD_INFO_SPLASH", JsonUtil.toJson(adPosItem));
        } else {
            FlagPrefs.putString("KEY_AD_INFO_SPLASH", "");
        }
    }

    /**
     * Returns null when nothing, or the empty marker, was stored.
     */
    public static AdConfigModel.AdPosItem getSplashAdInfo() {
        String json = FlagPrefs.getString("KEY_AD_INFO_SPLASH");
        AdConfigModel.AdPosItem adPosItem = null;
        if (!TextUtils.isEmpty(json)) {
            adPosItem = JsonUtil.fromJson(json, AdConfigModel.AdPosItem.class);
        }

        return adPosItem;
    }

    public static int getSupportAdvertisers() {
        return sSupportAdvertisers;
    }

    public static void setSupportAdvertisers(int supportAdvertisers) {
        sSupportAdvertisers = supportAdvertisers;
    }

    /**
     * Bit test: with mask 5 (binary 101), advertiser 4 gives 4 & 5 = 4 and is supported, while
     * advertiser 2 gives 0 and is not.
     */
    public static boolean isSupportAdvertiser(int advertiserId) {
        return (advertiserId &  sSupportAdvertisers) != 0;
    }

    public static void requestAdConfig(final RequestAdConfigListener listener) {
        // Position 0 with no page size asks for the full configuration; retry false allows one
        // retry, and the splash item is stored after success.
        requestAdConfig(listener, 0, false, true);
    }

    private static void requestAdConfig(final RequestAdConfigListener listener, final int adPos,
     final boolean retry, final boolean supplementSplashAdInfo){
        // Only one waiting listener is kept, so a second caller during the same request replaces
        // the first; a null listener leaves the slot unchanged.
        if (sIsRequesting) {
            if (listener != null) {
                sWaitingListener = listener;
            }
            return;
        }
        sIsRequesting = true;

        new AdConfigRequest(getSupportAdvertisers(), adPos, 0, false, new AdStubCallback() {
            @Override
            public void success(Object ob) {
                // Replaces the model outright, so items left in the previous model's lists are
                // dropped.
                sConfigModel = (AdConfigModel)ob;
                if (!isGlobalAdAvailable()) {
                    // Filtering runs before any getAdPosInfo on the new model, so its lazily built
                    // map never holds the removed positions.
                    Iterator<AdConfigModel.AdPosInfo> it = sConfigModel.adInfoList.iterator();
                    while(it.hasNext()) {
                        AdConfigModel.AdPosInfo adPosInfo = it.next();
                        if (adPosInfo == null
                                || (adPosInfo.adPos != 11
                                && adPosInfo.adPos != 12
                                && adPosInfo.adPos != 1)) {
                            it.remove();
                        }
                    }
                }

                if (listener != null) {
                    listener.onSuccess(sConfigModel);
                }
                if (sWaitingListener != null) {
                    sWaitingListener.onSuccess(sConfigModel);
                }
                sWaitingListener = null;
                // Runs before sIsRequesting is cleared; because sConfigModel is already set, the
                // getAdPosInfo calls inside cannot start another load.
                if (supplementSplashAdInfo) {
                    storeSplashAdInfo();
                }
                sIsRequesting = false;
                sRestoreTime++;
            }

            @Override
            public void fail(String msg) {
                sIsRequesting = false;
                sRestoreTime++;
                // The first failure calls this method again with retry true, and only the second
                // failure reaches the listeners, so a fully failed load adds 2 to sRestoreTime.
                if (retry) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                    if (sWaitingListener != null) {
                        sWaitingListener.onFailed();
                    }
                    sWaitingListener = null;
                } else {
                    requestAdConfig(listener, adPos, true, supplementSplashAdInfo);
                }
            }
        });
    }

    /**
     * isExposured only decides whether InteractAdEvent is posted; it is posted even when the
     * response list is empty, and failures are ignored.
     */
    public static void requestInteractAdConfig(final boolean isExposured){
        new InteractAdRequest(new AdStubCallback() {
            @Override
            public void success(Object ob) {
                InteractModel model =(InteractModel) ob;
                List<InteractBean> list = model.adInfoList;
                if (list != null && list.size() > 0) {
                    adInteractList.addAll(list);
                }
                if (isExposured) {
                    EventBus.getDefault().post(new InteractAdEvent());
                }
            }

            @Override
            public void fail(String msg) {}
        });
    }

    public static void requestYKAD(final onYKModelCallback modelCallback, String clientParams){
        new YKAdRequest(new YKAdRequest.YKResultCallback() {
            @Override
            public void onYKResult(String resultString) {
                // Parses the raw result string into YKAdModel and passes it to the callback, which
                // must be non-null.
                YKAdModel model = JsonUtil.fromJson(resultString, YKAdModel.class);
                modelCallback.onYKModel(model);
            }
        }, "https://ssp.qknode.com/ssp/recom", clientParams);
    }


    public static List<InteractBean> getAdInteractList() {
        return adInteractList;
    }

    /**
     * Sends count as the page size for this position only. The position leaves requestingPosition
     * on success, on a null model and on failure, so a new supplement can start afterwards.
     */
    private static void requestAndSupplementAdConfig(int adPosLocal, int count) {
        if (requestingPosition.contains(adPosLocal)) {
            return;
        }
        requestingPosition.add(adPosLocal);
        final int adPosLocalCallback = adPosLocal;
        // 位置5首次补充时标记为首次请求
        boolean isFirst = false;
        if (adPosLocal == 5 && sIsFirstBookViewSupplement) {
            sIsFirstBookViewSupplement = false;
            isFirst = true;
        }

        new AdConfigRequest(getSupportAdvertisers(), adPosLocal, count, isFirst, new AdStubCallback() {
            @Override
            public void success(Object ob) {
                AdConfigModel configModel = (AdConfigModel)ob;
                if (configModel == null) {
                    requestingPosition.remove(adPosLocalCallback);
                    return;
                }
                // Only the first entry matching the position is used; its items go after those
                // still waiting, and they are dropped if the current model has no entry for the
                // position.
                for (AdConfigModel.AdPosInfo adPosInfo : configModel.adInfoList) {
                    if (adPosInfo == null || adPosInfo.adPos != adPosLocalCallback) {
                        continue;
                    }
                    AdConfigModel.AdPosInfo adPosInfoOld = getAdPosInfo(adPosLocalCallback);
                    if (adPosInfoOld != null) {
                        adPosInfoOld.adList.addAll(adPosInfo.adList);
                    }
                    break;
                }
                requestingPosition.remove(adPosLocalCallback);
            }

            @Override
            public void fail(String msg) {
                requestingPosition.remove(adPosLocalCallback);
            }
        });
    }

    /**
     * Null until a full configuration has loaded.
     */
    public static RewardVideoConfig getRewardVideoConfig() {
        return sConfigModel!= null ? sConfigModel.rewardVideoConfig : null;
    }
}
