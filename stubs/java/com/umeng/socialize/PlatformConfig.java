// Stand-in for Umeng share's platform keys: keeps the WeChat app id that shares go out under.
package com.umeng.socialize;

public final class PlatformConfig {

    private static String weixinAppId;

    private PlatformConfig() {
    }

    public static synchronized void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }

    static synchronized String getWeixinAppId() {
        return weixinAppId;
    }
}
