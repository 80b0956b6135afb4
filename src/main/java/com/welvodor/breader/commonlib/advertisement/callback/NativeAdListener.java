/*
 * Delivers the outcome of a native ad fetch: the fetched ad on success, or a bare failure notice.
 */
package com.welvodor.breader.commonlib.advertisement.callback;

import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

/**
 * 原生广告拉取结果
 */
public interface NativeAdListener {

    void onFetchSuccess(BaseNativeAd nativeAd);

    void onFetchFail();
}
