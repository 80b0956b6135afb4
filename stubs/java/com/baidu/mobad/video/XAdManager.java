// Stand-in for the Baidu ad SDK: the video ad manager, which takes the app id.
package com.baidu.mobad.video;

import android.content.Context;

import com.baidu.mobads.StandIn;

public final class XAdManager {

    private static XAdManager instance;

    private XAdManager() {
    }

    public static synchronized XAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new XAdManager();
        }
        return instance;
    }

    public void setAppSid(String appSid) {
        StandIn.setAppSid(appSid);
    }
}
