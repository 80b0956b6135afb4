// Stand-in for the CSJ (Pangle) ad SDK: the native ad type and its interaction listener.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeAd {

    interface AdInteractionListener {

        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
