/*
 * Wraps a server-supplied ad result as a native ad. Binding it to a view fires its display report
 * URLs at once and wires clicks to fire its click report URLs and open the ad link. Reports go out
 * as GET requests on a new background thread, and their responses are ignored. The ad always
 * claims to be available and has no advertiser logo.
 */
package com.welvodor.breader.commonlib.advertisement.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.router.Router;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务端 API 广告：曝光/点击时向 displayReport/clickReport 的地址上报（GET），点击打开 link
 */
public class AdApiNativeAd extends BaseNativeAd {

    private AdConfigModel.AdApiResult adApiResult;

    public AdApiNativeAd(AdConfigModel.AdApiResult adApiResult) {
        this.adApiResult = adApiResult;
    }

    @Override
    public void onNativeAdClick(View view) {
        List<String> urls = new ArrayList<>();
        // Null report lists, null entries and entries without URLs are skipped; if nothing is
        // collected, report returns without starting a thread.
        if (adApiResult.clickReport != null) {
            for (AdConfigModel.ClickReport report : adApiResult.clickReport) {
                if (report != null && report.url != null) {
                    urls.addAll(report.url);
                }
            }
        }
        report(urls);
        // mLinkUrl comes from the base class; navigation does not wait for the background reports.
        Router.navigate(mLinkUrl, null);
    }

    @Override
    public void onNativeAdExposure(View view) {
        List<String> urls = new ArrayList<>();
        if (adApiResult.displayReport != null) {
            for (AdConfigModel.DisplayReport report : adApiResult.displayReport) {
                if (report != null && report.url != null) {
                    urls.addAll(report.url);
                }
            }
        }
        report(urls);
    }

    @Override
    public Bitmap getAdvertiserLogo() {
        return null;
    }

    @Override
    public boolean isAdAvailable(Context context) {
        return true;
    }

    @Override
    public void bindView(ViewGroup viewGroup, final int adStyleType) {
        // Exposure is reported at bind time, not when the view becomes visible, so binding the
        // same ad twice reports twice.
        onNativeAdExposure(viewGroup);
        exposureStatistics(adStyleType);
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNativeAdClick(v);
                clickStatistics(adStyleType);
            }
        });
    }

    /**
     * 上报地址是服务端给的，逐个 GET，结果不处理
     */
    private static void report(final List<String> urls) {
        if (urls.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
