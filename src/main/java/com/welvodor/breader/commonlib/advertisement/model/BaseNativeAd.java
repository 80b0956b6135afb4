/*
 * Abstract base for one native ad: the public fields carry its copy, images and link, and
 * subclasses supply click and exposure handling, the logo, an availability check and view binding.
 * The two statistics helpers turn a numeric ad source type into an event name and pass it with
 * adPosItem to AdManager.reportEvent. adPosItem also drives calculateInsertPosition, which falls
 * back to a fixed position when it is null.
 */
package com.welvodor.breader.commonlib.advertisement.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.AdManager;

import java.util.List;

/**
 * 原生广告
 */

public abstract class BaseNativeAd {
    private static final String DEFAULT_BTN_DESC = "查看详情";

    public AdConfigModel.AdPosItem adPosItem;
    public String mDesc;                //文案描述
    public String mBtnDesc;             //按钮文案
    public String mLinkUrl;             //链接点击
    public String mTitle;               //广告标题
    public Bitmap  mBitmap;              //广告图片
    public String mContentImg;          //大图地址
    public List<String> mMultiImg;      //多图
    /**
     * 处理点击事件
     * @param view
     */
    public abstract void onNativeAdClick(View view);

    /**
     * 处理曝光事件
     * @param view
     */
    public abstract void onNativeAdExposure(View view);

    /**
     * 返回广告图标
     * @return
     */
    public abstract Bitmap getAdvertiserLogo();

    /**
     * 广告是否可用
     * @param context
     * @return
     */
    public abstract boolean isAdAvailable(Context context);

    /**
     * 绑定广告到指定视图
     * @param viewGroup
     * @param adStyleType
     */
    public abstract void bindView(ViewGroup viewGroup, int adStyleType);

    /**
     * 点击统计
     * @param adSourceType
     */
    protected void clickStatistics(int adSourceType) {
        String eventId;
        // Source types 2 to 9 map to named click events; any other value, such as 12, is reported
        // under its own decimal text "12".
        switch (adSourceType) {
            case 2:
                eventId = "AD_DETAIL_CLICK";
                break;
            case 3:
                eventId = "AD_CATALOG_CLICK";
                break;
            case 4:
                eventId = "AD_RECOMMEND_CLICK";
                break;
            case 5:
                eventId = "AD_BOOKVIEW_CLICK";
                break;
            case 6:
                eventId = "AD_DISCOVER_CLICK";
                break;
            case 7:
                eventId = "AD_SEARCH_CLICK";
                break;
            case 8:
                eventId = "AD_SIGN_CLICK";
                break;
            case 9:
                eventId = "AD_COMMENT_CLICK";
                break;
            default:
                eventId = String.valueOf(adSourceType);
                break;
        }

        AdManager.reportEvent(eventId,adPosItem);
    }

    /**
     * 曝光统计
     * @param adSourceType
     */
    protected void exposureStatistics(int adSourceType) {
        String eventId;
        // Uses the same source type numbering as clickStatistics but with EXPOSURE events;
        // unmapped values again fall back to their decimal text.
        switch (adSourceType) {
            case 2:
                eventId = "AD_DETAIL_EXPOSURE";
                break;
            case 3:
                eventId = "AD_CATALOG_EXPOSURE";
                break;
            case 4:
                eventId = "AD_RECOMMEND_EXPOSURE";
                break;
            case 5:
                eventId = "AD_BOOKVIEW_EXPOSURE";
                break;
            case 6:
                eventId = "AD_DISCOVER_EXPOSURE";
                break;
            case 7:
                eventId = "AD_SEARCH_EXPOSURE";
                break;
            case 8:
                eventId = "AD_SIGN_EXPOSURE";
                break;
            case 9:
                eventId = "AD_COMMENT_EXPOSURE";
                break;
            default:
                eventId = String.valueOf(adSourceType);
                break;
        }

        AdManager.reportEvent(eventId,adPosItem);
    }

    /**
     * 获取按钮文案,如果没有获取到，设置默认按钮文案 "查看详情"
     * @return
     */
    public String getBtnDesc() {
        // TextUtils.isEmpty is true for both null and "", so either one yields the default label.
        return !TextUtils.isEmpty(mBtnDesc) ? mBtnDesc : DEFAULT_BTN_DESC;
    }

    /**
     * 根据偏移位置的百分比获取插入的位置(如果偏移为1，则插入到最后)
     * @param chapterNum 章节的个数
     * @return 广告插入的位置
     */
    public int calculateInsertPosition(int chapterNum) {
        // Only an offset from 0 to 1 inclusive is used; a missing config, a null offset or a value
        // such as 1.5 falls through to the fixed position.
        if (adPosItem != null && adPosItem.adOffset != null
                && adPosItem.adOffset >= 0 && adPosItem.adOffset <= 1) {
            // Truncates chapterNum times the offset, adds one and caps the result at chapterNum +
            // 1: with 10 chapters, offset 0.5 gives 6, offset 0 gives 1 and offset 1 gives 11,
            // just after the last chapter.
            return Math.min((int) (chapterNum * adPosItem.adOffset) + 1, chapterNum + 1);
        }

        // Fallback position when no valid offset is configured, whatever chapterNum is.
        return 4;
    }
}
