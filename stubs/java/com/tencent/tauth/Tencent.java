// Stand-in for the QQ SDK's sign-in: a local sign-in service that completes each login with a fresh token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * login(activity, scope, listener) completes on the main looper with a JSONObject
 * {"access_token", "openid", "expires_in"} and starts a session on this instance.
 * isSessionValid() tells whether that session is still valid.
 */
public class Tencent {

    /** Seconds a session lasts. */
    public static final int EXPIRES_IN = 7776000;

    /** The QQ user signed in on this device. */
    private static final String OPEN_ID = UUID.randomUUID().toString().replace("-", "").toUpperCase();

    private final String appId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Whether a session from an earlier login on this instance is still valid.
     */
    public synchronized boolean isSessionValid() {
        return accessToken != null && SystemClock.elapsedRealtime() < expiresAt;
    }

    /**
     * Login: completes on the main looper with a fresh access token.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String token = UUID.randomUUID().toString().replace("-", "");
                JSONObject response = new JSONObject();
                try {
                    response.put("openid", OPEN_ID);
                    response.put("access_token", token);
                    response.put("expires_in", EXPIRES_IN);
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onError(new UiError(-1, e.getMessage(), appId));
                    }
                    return;
                }
                synchronized (Tencent.this) {
                    accessToken = token;
                    expiresAt = SystemClock.elapsedRealtime() + EXPIRES_IN * 1000L;
                }
                if (listener != null) {
                    listener.onComplete(response);
                }
            }
        });
    }

    /**
     * Hands an activity result to the SDK. Logins here do not go through another activity, so
     * there is never a result of ours to handle: returns false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
