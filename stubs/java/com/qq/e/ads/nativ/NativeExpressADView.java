// Stand-in for the GDT (Tencent) ad SDK: one loaded template (express) ad view.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.StandIn;

/**
 * render() puts the plain ad inside this view and reports onRenderSuccess and onADExposure on the
 * main looper; a click on the ad reports onADClicked.
 */
public class NativeExpressADView extends FrameLayout {

    private final String title;
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, String title, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.title = title;
        this.listener = listener;
    }

    public void render() {
        StandIn.post(() -> {
            removeAllViews();
            addView(StandIn.plainView(getContext(), title, v -> listener.onADClicked(this)),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
        });
    }
}
