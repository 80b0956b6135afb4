/*
 * Callbacks a banner ad reports: shown, clicked, closed or failed.
 */
package com.welvodor.breader.commonlib.advertisement.callback;

/**
 * Banner 广告回调
 */
public interface BannerCallback {

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdFail();
}
