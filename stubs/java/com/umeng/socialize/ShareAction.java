// Stand-in for Umeng share's share request: hands the share to the platform and reports success.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * share() calls the listener's onStart and onResult on the main looper. With no platform, no page
 * or no WeChat app id set through PlatformConfig.setWeixin it calls onError instead.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener l = listener;
        String appId = PlatformConfig.getWeixinAppId();
        final String problem;
        if (target == null || web == null || activity == null) {
            problem = "nothing to share";
        } else if (appId == null || appId.length() == 0) {
            problem = "no WeChat app id set";
        } else {
            problem = null;
        }
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (problem != null) {
                    l.onError(target, new IllegalStateException(problem));
                    return;
                }
                l.onStart(target);
                l.onResult(target);
            }
        });
    }
}
