// Stand-in for Umeng share's entry point: tells whether a platform's app is installed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class UMShareAPI {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * True when the platform's client package is installed on the device (WeChat: com.tencent.mm).
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        if (activity == null || platform == null) {
            return false;
        }
        try {
            // Both WeChat platforms (chat and moments) go through the WeChat client.
            activity.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
