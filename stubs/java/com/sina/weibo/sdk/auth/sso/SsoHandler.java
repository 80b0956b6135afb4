// Stand-in for the Weibo SDK's sign-in: a local sign-in service that completes each authorize with a fresh token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import java.util.UUID;

/**
 * authorize() answers on the main looper: onSuccess with a fresh token, or onFailure when
 * WbSdk.install() has not been called with an app key.
 */
public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(final WbAuthListener listener) {
        final AuthInfo info = WbSdk.getAuthInfo();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (info == null || info.getAppKey() == null || info.getAppKey().length() == 0) {
                    listener.onFailure(new WbConnectErrorMessage("Weibo SDK not installed with an app key"));
                    return;
                }
                listener.onSuccess(new Oauth2AccessToken(UUID.randomUUID().toString().replace("-", "")));
            }
        });
    }

    /**
     * Hands an activity result to the SDK. authorize() here does not go through another activity,
     * so there is nothing to handle.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
