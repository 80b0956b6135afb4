/*
 * Wraps a loaded feed ad as a BaseNativeAd: the constructor copies title, description, button text
 * and image URLs into the base fields, and bindView registers the caller's container with the SDK
 * so clicks and impressions reach the base class's statistics with the item's position. The
 * advertiser logo is a static bitmap shared by all instances, decoded once in the background on
 * first construction, so getAdvertiserLogo may return null until that finishes.
 */
package com.welvodor.breader.csjad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.colossus.common.AppContextHolder;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class TTFeedNativeAd extends BaseNativeAd {

    private ViewGroup container;
    private TTFeedAd feedAd;

    public TTFeedNativeAd(TTFeedAd ttFeedAd) {
        this.feedAd = ttFeedAd;
        mTitle = ttFeedAd.getTitle();
        mDesc = ttFeedAd.getDescription();
        mBtnDesc = ttFeedAd.getButtonText().trim();
        List<TTImage> imageList = ttFeedAd.getImageList();
        if(imageList!=null && !imageList.isEmpty()){
            // With three or more images, the first three are kept and null entries are skipped.
            // mContentImg is the first URL that was kept, if any.
            if(imageList.size() >= 3){
                mMultiImg = new ArrayList<String>();
                for(int i=0;i<3;i++){
                    TTImage img = imageList.get(i);
                    if(img != null){
                        mMultiImg.add(img.getImageUrl());
                    }
                }
                if (!mMultiImg.isEmpty()) {
                    mContentImg = mMultiImg.get(0);
                }
            }else{
                // With one or two images only the first is used, and a null first entry leaves
                // mContentImg unset.
                TTImage img = imageList.get(0);
                if(img != null) {
                    mContentImg = img.getImageUrl();
                }
            }
        }
        loadAdvertiserLogo();
    }

    @Override
    public void onNativeAdExposure(View view) {

    }

    @Override
    public void onNativeAdClick(View view) {
        // Clicking is simulated on the bound container, which is the view registered as clickable;
        // before bindView has run this does nothing.
        if(container != null) {
            container.performClick();
        }
    }

    @Override
    public boolean isAdAvailable(Context c) {
        // Available when there is a single content URL or at least one multi-image URL, so an ad
        // with no usable image is rejected.
        return !TextUtils.isEmpty(mContentImg) || (mMultiImg !=null && !mMultiImg.isEmpty());
    }

    @Override
    public void bindView(final ViewGroup container, final int position) {
        if (container == null) {
            return;
        }
        // Kept so onNativeAdClick can later forward a click to the same view the SDK is tracking.
        this.container = container;
        List<View> clickViews = new ArrayList<View>();
        // The whole container is the only click view, and the creative-click list is empty.
        clickViews.add(container);
        feedAd.registerViewForInteraction(container,clickViews, new ArrayList<View>(), new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // The position captured at bind time is the one reported, so rebinding the ad to
                // another row updates it.
                clickStatistics(position);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                exposureStatistics(position);
            }
        });
    }

    /**
     * Static, so one decoded logo is shared by every feed ad instance.
     */
    private static Bitmap advertiserLogo;
    private static boolean logoLoading;

    @Override
    public Bitmap getAdvertiserLogo() {
        return advertiserLogo;
    }

    private static void loadAdvertiserLogo() {
        // The loading flag prevents a second decode from being started while one is running; once
        // a bitmap exists no further loads happen, but a decode that yields null allows the next
        // constructor to try again.
        if (logoLoading || advertiserLogo != null) {
            return;
        }
        logoLoading = true;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                advertiserLogo = NBSBitmapFactoryInstrumentation.decodeResource(AppContextHolder.context.getResources(),
                        R.mipmap.ad_logo_csj);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The flag is cleared on the main thread after the decode finishes, whatever its
                // result.
                logoLoading = false;
            }
        }.execute();
    }
}
