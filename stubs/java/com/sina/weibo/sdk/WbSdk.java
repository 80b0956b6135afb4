// Stand-in for the Weibo SDK's setup: keeps the app settings that sign-in uses.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class WbSdk {

    private static AuthInfo authInfo;

    private WbSdk() {
    }

    public static synchronized void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    /**
     * The settings from the last install(), or null before any.
     */
    public static synchronized AuthInfo getAuthInfo() {
        return authInfo;
    }
}
