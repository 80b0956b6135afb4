// Stand-in for the Baidu ad SDK: the banner view, showing one plain ad for its placement id.
package com.baidu.mobads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * Requests its ad when built; the result goes, on the main looper, to the listener set by then.
 */
public class AdView extends FrameLayout {

    private AdViewListener listener;

    public AdView(Context context, String adPlaceId) {
        super(context);
        load(adPlaceId);
    }

    public static void setAppSid(Context context, String appSid) {
        StandIn.setAppSid(appSid);
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    private void load(final String adPlaceId) {
        final String error = StandIn.check(adPlaceId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    if (listener != null) {
                        listener.onAdFailed(error);
                    }
                    return;
                }
                addView(StandIn.plainView(getContext(), StandIn.title(adPlaceId), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClick(new JSONObject());
                        }
                    }
                }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                if (listener != null) {
                    listener.onAdReady(AdView.this);
                    listener.onAdShow(new JSONObject());
                }
            }
        });
    }
}
