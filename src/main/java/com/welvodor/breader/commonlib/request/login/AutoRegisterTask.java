/*
 * Registers a guest account by posting the chosen sex to the auto-register endpoint, with headers
 * that describe the device. getHeaders sends the cookie plus an X-Client header built from the
 * system version, phone model, screen size, phone identifiers, app version, stored guest name,
 * client type and key version. onParserData stores the returned visitorId as the guest name and
 * returns null. onRequestSuccess therefore always reports success with null, and network failures
 * go to fail.
 */
package com.welvodor.breader.commonlib.request.login;

import android.app.Activity;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.commonlib.external.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoRegisterTask extends EncryptedTask {
    // 为 true 时，下一次请求头不带设备 ID
    public static boolean deviceIdSent;

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> map = new HashMap<>();
        map.put("COOKIE", getCookie());
        map.put("X-Client", buildClientHeader());
        return map;
    }

    /**
     * Each field is written as key=value followed by a semicolon: a 1080 by 1920 screen gives
     * ss=1080*1920, and pkv falls back to 0 when keyInfo is null. System version and phone model
     * are URL-encoded with UTF-8 so that spaces or semicolons in them cannot split the format. If
     * encoding throws, they are sent empty.
     */
    private String buildClientHeader() {
        String sv = "";
        try {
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
        String ss = LogUtil.getScreenWidth() + "*" + LogUtil.getScreenHeight();
        String imei = LogUtil.getImei();
        String imsi = LogUtil.getImsi();
        String mac = LogUtil.getMacAddress();
        String dID = "";
        if (!deviceIdSent) {
            dID = LogUtil.getDeviceId();
        }
        // The flag is reset after every build. Setting it therefore suppresses the device ID for
        // one header only, and later headers carry it again.
        deviceIdSent = false;
        String version = UserSession.getAppVersion();
        // The guest name is read when the header is built, not when the task is constructed.
        String username = UserInfoStore.getGuestName();
        int pkv = 0;
        if (null != keyInfo) {
            pkv = keyInfo.pkv;
        }
        return "sv=" + sv + ";pm=" + pm + ";ss=" + ss + ";imei=" + imei + ";imsi=" + imsi + ";mac=" + mac
                + ";dID=" + dID + ";version=" + version + ";username=" + username + ";signVersion=" + UserSession.getClientType() + ";pkv=" + pkv + ";";
    }

    public AutoRegisterTask(Activity activity, int sex, AdStubCallback listener) {
        super(activity, listener);

        String url = UserSession.getApiHost() + "/api/user/autoRegister";
        Map<String, String> params = new HashMap<String, String>();
        // sex is sent as its decimal string; for example, 1 becomes "1".
        params.put("sex", String.valueOf(sex));

        requestAdvancedEncrypt();

        onStartTaskPost(url, params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        UserInfoStore.setGuestName(data.optString("visitorId"));
        return null;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // Returns false for every code, including 100, without touching the listener.
        return false;
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (null != listener) {
            listener.fail(message);
        }

        // Reports the message and then returns false, where most other tasks here return true.
        return false;
    }

    @Override
    public void onRequestSuccess(Object data) {
        if (null != listener) {
            // Always passes null, so the new guest name is available only through UserInfoStore.
            listener.success(null);
        }
    }

    @Override
    public void onRequestCancel() {

    }
}
