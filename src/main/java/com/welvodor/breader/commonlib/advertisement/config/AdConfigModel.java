/*
 * Holds the ad configuration as parsed from JSON: per-position entries, each with a list of ad
 * items carrying their API content and report URLs, plus advertiser and reward-video settings.
 * getAdPosInfo indexes the entries by position.
 */
package com.welvodor.breader.commonlib.advertisement.config;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdConfigModel {

    public List<Advertiser> advertiserList;
    public List<AdPosInfo> adInfoList;
    public RewardVideoConfig rewardVideoConfig;

    /**
     * Lists start empty, not null, for objects built through this constructor.
     */
    public AdConfigModel() {
        advertiserList = new ArrayList<>();
        adInfoList = new ArrayList<>();
    }

    public Map<Integer, AdPosInfo> adInfoMap;

    /**
     * The map is built from adInfoList on the first call and never rebuilt, so later additions to
     * or removals from adInfoList are not seen; with duplicate positions the later entry wins.
     */
    @SuppressLint("UseSparseArrays")
    public AdPosInfo getAdPosInfo(int adPosLocal) {
        if (adInfoMap == null) {
            adInfoMap = new HashMap<>();
            for (AdPosInfo adPosInfo : adInfoList) {
                adInfoMap.put(adPosInfo.adPos, adPosInfo);
            }
        }
        return adInfoMap.get(adPosLocal);
    }

    public static class Advertiser {
        public int advertiserId;
        public String appId;
    }

    public static class AdPosInfo {
        public int adPos;
        /**
         * AdConfigManager hands out items only when this is 1 and skips supplementing when it is
         * 0.
         */
        public int hasData;
        public List<AdPosItem> adList;

        public AdPosInfo() {
            adList = new ArrayList<>();
        }
    }

    public static class AdPosItem {
        public int adApiType;
        public int advertiserId;
        public int adType;
        public String adCodeId;
        /**
         * Minutes until expiry; AdConfigRequest turns positive values into expireLocal for
         * positions 5 and 10 only.
         */
        public int expire;
        public String appId;
        public String proportion;
        public AdApiResult adApiResult;
        public String adTemplate;
        /**
         * Wrapper type, so it stays null when the response omits the value.
         */
        public Float adOffset;
        public int picCount;
        public String verifyId;
        public int isStub;

        //本地计算过期时间，绝对时间戳
        public long expireLocal;

        //服务端不用返回，在本地加上
        public int adPosLocal;
    }

    public static class AdApiResult {
        public String title;

        public String desc;

        public String action;

        public String dpUrl;

        public String icon;

        public String link;

        public String logoUrl;

        public String packageName;

        public List<ClickReport> clickReport;

        public List<DisplayReport> displayReport;

        public List<Trackingevents> trackingEvents;

        public String src;
        public int showTime;
    }

    public static class ClickReport {
        public List<String> url;
    }

    public static class DisplayReport {
        public List<String> url;
        public int reportTime;
    }

    public static class Trackingevents {
        public int trackingType;
        public List<String> url;
    }

    public static class RewardVideoConfig {
        public int intervalChapterCount;
        public int isFirstChapter;
        public int intervalCount;
        public int chapterNumCounter;
    }
}
