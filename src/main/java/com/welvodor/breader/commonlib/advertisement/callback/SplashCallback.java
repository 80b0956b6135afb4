/*
 * Callbacks for a splash ad: shown, clicked, closed or failed.
 */
package com.welvodor.breader.commonlib.advertisement.callback;

/**
 * 开屏广告回调；关闭或失败后继续进入应用
 */
public interface SplashCallback {

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdFail();
}
