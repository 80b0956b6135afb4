/*
 * Base request task that attaches a session cookie and a device-describing X-Client header to each
 * request, and reacts to two server conditions. A response code of 152 opens a session-expired
 * dialog instead of the normal result handling. An invalid public key starts a refresh of the key.
 * The RSA key state lives in the static keyInfo, which every subclass shares. initKey fills it
 * from preferences and the key-refresh callback replaces it. The key is stored encrypted and is
 * decrypted with the session sign key before it is installed.
 */
package com.welvodor.breader.commonlib.external;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.colossus.common.net.BaseRequestTask;
import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.LogUtil;
import com.colossus.common.view.dialog.CustomTextViewDialog;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.model.RsaPublicKeyInfo;
import com.welvodor.breader.commonlib.request.security.PublicKeyRequest;
import com.welvodor.breader.commonlib.utils.CryptoUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class EncryptedTask extends BaseRequestTask {

    /**
     * Preference keys for the still-encrypted public key string and its version, written by the
     * key-refresh success callback and read back by initKey.
     */
    public static final String KEY_RSA_ENCRYPED_CONTENT = "KEY_RSA_ENCRYPED_CONTENT";
    public static final String KEY_RSA_VERSION = "KEY_RSA_VERSION";

    /**
     * Null until initKey runs or a key refresh succeeds; while it is null, getXClient sends pkv=0.
     */
    protected static RsaPublicKeyInfo keyInfo;

    /**
     * The sign key becomes the AES key first, then the saved public key, if any, is decrypted with
     * that same sign key and installed as the RSA key. A missing version defaults to 1. A
     * decryption failure is only printed, leaving keyInfo filled but the RSA key not set.
     */
    public static void initKey() {
        setAESKey(UserSession.getSignKey());
        keyInfo = new RsaPublicKeyInfo();
        keyInfo.publicKey = com.colossus.common.util.PreferenceUtil.getString(KEY_RSA_ENCRYPED_CONTENT, "");
        keyInfo.pkv = com.colossus.common.util.PreferenceUtil.getInt(KEY_RSA_VERSION, 1);
        try {
            // An empty saved string means no key has been stored yet, so decryption is skipped.
            if (!TextUtils.isEmpty(keyInfo.publicKey)) {
                setRsaPublicKeyString(new String(CryptoUtils.decrypt(keyInfo.publicKey, UserSession.getSignKey())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EncryptedTask(Activity activity, AdStubCallback listener) {
        super(activity, listener);
    }

    @Override
    protected void finishTask(Object o) throws Exception {
        // For code 152 only the dialog is shown and super.finishTask is not called, so the base
        // result handling is skipped for this response.
        if (responseCode == 152) {
            final CustomTextViewDialog dialog = new CustomTextViewDialog(getActivity());
            dialog.setMessage(R.string.session_expire);
            // Both buttons only dismiss the dialog; the enter and exit calls wrap the click for
            // instrumentation.
            dialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            dialog.show();
        } else {
            super.finishTask(o);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map is built on each call and holds only the cookie and X-Client headers.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("COOKIE", getCookie());
        headers.put("X-Client", getXClient());
        return headers;
    }

    protected static String getCookie() {
        StringBuilder cookie = new StringBuilder();
        String sessionId = UserInfoStore.getSessionKey();
        String vId = UserInfoStore.getGuestName();
        // Example: with no session key and guest name "g1" the cookie is "vId=g1"; with session
        // key "abc" it is "sessionid=abc;vId=g1".
        if (TextUtils.isEmpty(sessionId)) {
            cookie.append("vId=").append(vId);
        } else {
            cookie.append("sessionid=").append(sessionId).append(";")
                .append("vId=").append(vId);
        }
        return cookie.toString();
    }

    public static String getXClient() {
        // sv=value ; pm=value ; ss=value ; imei=value ; imsi=value ; mac=value ; dID=value ; version=value ;
        // username=value ; signVersion=value ; pkv=value
        String sv = "";
        try {
            // Encoded so that spaces or ';' in the value cannot break the ';'-separated fields; on
            // an encoding error the field stays empty.
            sv = URLEncoder.encode(LogUtil.getSystemVersion(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String pm = "";
        try {
            pm = URLEncoder.encode(LogUtil.getPhoneModel(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Width and height joined by '*', for example "1080*1920".
        String ss = LogUtil.getScreenWidth() + "*" + LogUtil.getScreenHeight();
        String imei = LogUtil.getImei();
        String imsi = LogUtil.getImsi();
        String mac = LogUtil.getMacAddress();
        String dId = LogUtil.getDeviceId();
        String version = UserSession.getAppVersion();
        String username = UserInfoStore.getGuestName();
        int pkv = keyInfo != null ? keyInfo.pkv : 0;
        return "sv=" + sv + ";" + "pm=" + pm + ";" + "ss=" + ss + ";" + "imei=" + imei + ";"
                + "imsi=" + imsi + ";" + "mac=" + mac + ";" + "dID=" + dId + ";"
                + "version=" + version + ";" + "username=" + username + ";"
                + "signVersion=" + UserSession.getClientType() + ";" + "pkv=" + pkv + ";";
    }

    @Override
    protected void onPublicKeyInvalid() {
        // On success the new key is saved still encrypted, then decrypted with the sign key and
        // installed, and the request is retried. On failure the message is toasted and passed to
        // the listener.
        PublicKeyRequest request = new PublicKeyRequest(getActivity(), new AdStubCallback() {
            @Override
            public void success(Object data) {
                // The shared key is replaced before decryption, so even when decryption throws,
                // keyInfo and the preferences already hold the new values.
                keyInfo = (RsaPublicKeyInfo) data;
                try {
                    com.colossus.common.util.PreferenceUtil.putString(KEY_RSA_ENCRYPED_CONTENT, keyInfo.publicKey);
                    com.colossus.common.util.PreferenceUtil.putInt(KEY_RSA_VERSION, keyInfo.pkv);
                    setRsaPublicKeyString(new String(CryptoUtils.decrypt(keyInfo.publicKey,
                            UserSession.getSignKey())));
                    // The request is retried only after the new key is set. If decryption throws,
                    // the retry is skipped and the request fails.
                    retryRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.fail("数据解析失败");
                    }
                }
            }

            @Override
            public void fail(String data) {
                LogUtil.showToast(data, false);
                if (listener != null) {
                    listener.fail(data);
                }
            }
        });
    }
}
