/*
 * Wraps a YK ad bean as a native ad. Binding records exposure statistics and sets a click handler
 * that opens the base class link and records click statistics. No exposure URLs are reported, and
 * the ad counts as available only when the bean is non-null.
 */
package com.welvodor.breader.commonlib.advertisement.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.advertisement.model.YKAdBean;
import com.welvodor.breader.commonlib.router.Router;

/**
 * YK 广告：点击打开 clickUrl
 */
public class YKNativeAd extends BaseNativeAd {

    private YKAdBean adBean;

    public YKNativeAd(YKAdBean adBean) {
        this.adBean = adBean;
    }

    @Override
    public void onNativeAdClick(View view) {
        Router.navigate(mLinkUrl, null);
    }

    @Override
    public void onNativeAdExposure(View view) {
    }

    @Override
    public Bitmap getAdvertiserLogo() {
        return null;
    }

    @Override
    public boolean isAdAvailable(Context context) {
        return adBean != null;
    }

    @Override
    public void bindView(ViewGroup viewGroup, final int adStyleType) {
        exposureStatistics(adStyleType);
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNativeAdClick(v);
                clickStatistics(adStyleType);
            }
        });
    }
}
