/*
 * Wraps one AdData in the app's BaseNativeAd. The constructor copies the title, the client string
 * as description, and the image URLs into inherited fields, then starts a one-time background
 * decode of a logo bitmap shared by all instances. Impression and click reports are forwarded to
 * AdData with the view's context. bindView reports an impression right away and makes the root
 * view's click report the click and record click statistics.
 */
package com.welvodor.breader.sogouad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.colossus.common.AppContextHolder;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.sogou.feedads.api.AdData;

import java.util.ArrayList;
import java.util.Arrays;

public class SogouNativeAd extends BaseNativeAd {

    /**
     * Static so every instance shares one decode. logoLoading is set before the task starts and
     * cleared in onPostExecute.
     */
    private static boolean logoLoading;
    private static Bitmap advertiserLogo;

    private AdData adData;

    /**
     * adData is dereferenced here, so it must be non-null even though the later methods check for
     * null. One or two images fill only mContentImg. Three or more also fill mMultiImg with every
     * image, the first included.
     */
    public SogouNativeAd(AdData adData) {
        this.adData = adData;
        mTitle = this.adData.getTitle();
        mDesc = this.adData.getClient();

        if (adData.getImglist() != null && adData.getImglist().length >= 1) {
            mContentImg = adData.getImglist()[0];
        }
        if (adData.getImglist() != null && adData.getImglist().length >= 3) {
            mMultiImg = new ArrayList<>();
            mMultiImg.addAll(Arrays.asList(adData.getImglist()));
        }

        loadLogo();
    }

    /**
     * Always true; availability is not checked for this ad type.
     */
    @Override
    public boolean isAdAvailable(Context context) {
        return true;
    }

    @Override
    public void onNativeAdExposure(View view) {
        if (adData == null) {
            return;
        }
        adData.onAdImpression(view.getContext());
    }

    @Override
    public void onNativeAdClick(View view) {
        if (adData == null) {
            return;
        }
        adData.onAdClick(view.getContext());
    }

    /**
     * The impression is reported as soon as the view is bound, together with exposure statistics.
     * Any earlier click listener on rootView is replaced.
     */
    @Override
    public void bindView(final ViewGroup rootView, final int adStyleType) {
        if (adData == null) {
            return;
        }
        adData.onAdImpression(rootView.getContext());
        exposureStatistics(adStyleType);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enter and exit bracket the click handling for the NBS instrumentation and must
                // stay paired.
                NBSActionInstrumentation.onClickEventEnter(view, this);
                adData.onAdClick(rootView.getContext());
                clickStatistics(adStyleType);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Returns null until the background decode has finished.
     */
    @Override
    public Bitmap getAdvertiserLogo() {
        return advertiserLogo;
    }

    // The logo is shared by all instances and decoded once in the background
    private static void loadLogo() {
        // Skips starting another task while a decode is running or once the bitmap exists, so
        // normally the resource is decoded only once.
        if (!logoLoading && advertiserLogo == null) {
            logoLoading = true;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    advertiserLogo = NBSBitmapFactoryInstrumentation.decodeResource(AppContextHolder.context.getResources(), R.mipmap.ad_logo_sogou);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    logoLoading = false;
                }
            }.execute();
        }
    }
}
