/*
 * Wraps one SDK NativeResponse as the app's BaseNativeAd. The constructor copies title,
 * description and image URLs into the base fields, and exposure, click and availability calls are
 * passed through to the response. bindView records an impression when it binds a container, wires
 * the container's click to the response, and adds the base class's statistics for the list
 * position. All instances share one advertiser logo bitmap in static fields, decoded once in the
 * background when the first instance is built.
 */
package com.welvodor.breader.baiduad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.NativeResponse;
import com.colossus.common.AppContextHolder;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

public class BaiduNativeAd extends BaseNativeAd {

    /**
     * Null until the background decode finishes, so ads built before then get null from
     * getAdvertiserLogo.
     */
    private static Bitmap advertiserLogo;
    /**
     * True while a decode is pending, so later constructors do not start a second task.
     */
    private static boolean logoLoading;

    private NativeResponse response;

    public BaiduNativeAd(NativeResponse response) {
        super();
        this.response = response;
        mTitle = response.getTitle();
        mDesc = response.getDesc();
        mContentImg = response.getImageUrl();
        mMultiImg = response.getMultiPicUrls();

        // Falls back to the first multi-picture URL when the main image is empty; for example, an
        // empty image URL with two picture URLs uses the first of the two. If both are empty,
        // mContentImg keeps the value the response gave.
        if (TextUtils.isEmpty(mContentImg)) {
            if (mMultiImg != null && !mMultiImg.isEmpty()) {
                mContentImg = mMultiImg.get(0);
            }
        }

        loadAdvertiserLogo();
    }

    @Override
    public void onNativeAdExposure(View adView) {
        if (response == null) {
            return;
        }

        response.recordImpression(adView);
    }

    @Override
    public void onNativeAdClick(View view) {
        if (response == null) {
            return;
        }

        response.handleClick(view);
    }

    @Override
    public boolean isAdAvailable(Context context) {
        return response != null && response.isAdAvailable(context);
    }

    @Override
    public void bindView(final ViewGroup container, final int position) {
        if (response == null) {
            return;
        }
        // Every call records an impression and exposure statistics again, so binding the same ad
        // twice records it twice.
        response.recordImpression(container);
        exposureStatistics(position);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instrumentation enter and exit calls bracket the click handling.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                response.handleClick(container);
                clickStatistics(position);
                NBSActionInstrumentation.onClickEventExit();
            }

        });

    }

    @Override
    public Bitmap getAdvertiserLogo() {
        return advertiserLogo;
    }

    private static void loadAdvertiserLogo() {
        // Returns early when the logo is already decoded or a decode is already running.
        if (logoLoading || advertiserLogo != null) {
            return;
        }
        logoLoading = true;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a background thread and writes the shared static field directly.
                advertiserLogo = NBSBitmapFactoryInstrumentation.decodeResource(AppContextHolder.context.getResources(), R.mipmap.ad_logo_baidu);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The flag is cleared only after the decode, so a decode that yields null lets the
                // next constructor try again.
                logoLoading = false;
            }
        }.execute();
    }

}
