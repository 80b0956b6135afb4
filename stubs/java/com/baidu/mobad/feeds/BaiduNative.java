// Stand-in for the Baidu ad SDK: the native ad loader.
package com.baidu.mobad.feeds;

import android.content.Context;

import com.baidu.mobads.StandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * makeRequest loads one plain ad for the placement id, or fails; the listener hears on the main
 * looper.
 */
public class BaiduNative {

    private final String adPlaceId;
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        final String error = StandIn.check(adPlaceId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onNativeFail(new NativeErrorCode(error));
                    return;
                }
                List<NativeResponse> ads = new ArrayList<NativeResponse>();
                ads.add(new NativeResponse(StandIn.title(adPlaceId), StandIn.description(adPlaceId),
                        "http://mobads.baidu.com/img/" + adPlaceId + ".png"));
                listener.onNativeLoad(ads);
            }
        });
    }

    public interface BaiduNativeNetworkListener {

        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> ads);
    }
}
