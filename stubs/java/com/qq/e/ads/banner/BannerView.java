// Stand-in for the GDT (Tencent) ad SDK: the banner view.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.StandIn;
import com.qq.e.comm.util.AdError;

/**
 * loadAD shows the plain ad inside this view and reports onADReceiv and onADExposure, or reports
 * onNoAD; a click on the ad reports onADClicked. All on the main looper.
 */
public class BannerView extends FrameLayout {

    private final ADSize size;
    private final String appId;
    private final String posId;
    private AbstractBannerADListener listener;
    private int refreshSeconds;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.size = size;
        this.appId = appId;
        this.posId = posId;
    }

    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        final String error = StandIn.check(appId, posId);
        StandIn.post(() -> {
            if (error != null) {
                if (listener != null) {
                    listener.onNoAD(new AdError(error));
                }
                return;
            }
            removeAllViews();
            addView(StandIn.plainView(getContext(), StandIn.title(posId), v -> {
                if (listener != null) {
                    listener.onADClicked();
                }
            }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (listener != null) {
                listener.onADReceiv();
                listener.onADExposure();
            }
        });
    }
}
