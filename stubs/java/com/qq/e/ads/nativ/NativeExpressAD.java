// Stand-in for the GDT (Tencent) ad SDK: the template (express) ad loader and its listener.
package com.qq.e.ads.nativ;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.StandIn;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * loadAD reports onADLoaded with one plain ad view, or onNoAD, on the main looper.
 */
public class NativeExpressAD {

    private final Activity activity;
    private final ADSize size;
    private final String appId;
    private final String posId;
    private final NativeExpressADListener listener;
    private VideoOption videoOption;

    public NativeExpressAD(Activity activity, ADSize size, String appId, String posId,
                           NativeExpressADListener listener) {
        this.activity = activity;
        this.size = size;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    /**
     * The count is ignored and exactly one view is delivered, unlike the SDK, which returns up to
     * count ads; the size and video option are kept but never applied to the view.
     */
    public void loadAD(int count) {
        final String error = StandIn.check(appId, posId);
        StandIn.post(() -> {
            if (error != null) {
                listener.onNoAD(new AdError(error));
                return;
            }
            List<NativeExpressADView> views = new ArrayList<NativeExpressADView>();
            views.add(new NativeExpressADView(activity, StandIn.title(posId), listener));
            listener.onADLoaded(views);
        });
    }

    public interface NativeExpressADListener {

        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> views);

        void onRenderSuccess(NativeExpressADView view);

        void onRenderFail(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }
}
