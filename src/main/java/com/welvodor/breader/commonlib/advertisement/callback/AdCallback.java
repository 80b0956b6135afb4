/*
 * Lifecycle callbacks for a reward video ad, from load and show through click, completion or skip,
 * close and failure.
 */
package com.welvodor.breader.commonlib.advertisement.callback;

/**
 * 激励视频广告回调
 */
public interface AdCallback {

    void onAdLoaded();

    void onAdStart();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    /** 视频播放完成，可发放奖励 */
    void onAdComplete();

    void onAdSkip();

    void onAdFail();
}
