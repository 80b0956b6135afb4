/*
 * Actions from a chapter purchase panel: buy one chapter, read it after an ad, batch buy, or the
 * VIP option.
 */
package com.welvodor.breader.commonlib.view.buychapter;

/**
 * 购买面板的操作，由阅读页实现
 */
public interface BuyChapterListener {

    void onBuyChapter(int chapterNum, String chapterId, boolean autoBuy);

    /**
     * 看广告阅读本章（带广告的面板）
     */
    void onReadWithAd(int chapterNum, String chapterId, boolean autoBuy);

    void onBatchBuy();

    void onBuyVip(int chapterNum);
}
