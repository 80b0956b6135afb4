/*
 * Static holder for session-wide request settings. It provides the API host chosen by FlagPrefs
 * flags, an app version string built from the version name and channel, fixed platform and client
 * type codes, and keys and ids that other code sets. Login state is simply whether UserInfoStore
 * holds a non-empty session key: requireLogin opens BKLoginActivity when the key is missing, and
 * logout clears it along with WebView cookies. getSignKey assembles its value from fixed parts and
 * a string resource on first use and caches it.
 */
package com.welvodor.breader.commonlib.external;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.colossus.common.AppContextHolder;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.view.loginRegister.BKLoginActivity;

/**
 * 获取用户相关的配置信息
 */
public class  UserSession {

    public static boolean debugEnabled;
    public static boolean testEnabled;

    public static String getApiHost() {
        // The test-host flag is checked first, so it wins when both flags are set; the HTTP flag
        // only rewrites the scheme of the production host.
        if (FlagPrefs.getBoolean("KEY_FORCE_TEST_API_HOST", false)) {
            return "http://testapi.books.example";
        } else if (FlagPrefs.getBoolean("KEY_FORCE_HTTP", false)) {
            String url = "https://api.books.example";
            return url.replace("https://", "http://");
        } else {
            return "https://api.books.example";
        }
    }

    public static String getAppVersion() {
        try {
            String versionName = LogUtil.getVersionName();
            String channel = getChannel();

            if (!TextUtils.isEmpty(channel) && channel.contains("_")) {
                channel = channel.substring(0, channel.indexOf("_"));
            }

            return "1." + versionName + "." + channel;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * 平台类型
     */
    public static String getPlatformType() {
        return "1";
    }

    /**
     * 客户端类型
     */
    public static String getClientType() {
        return "2";
    }

    /**
     * Default channel until setChannel receives a non-empty id.
     */
    private static String channel = "10_ceshi";

    /**
     * 获取用户渠道信息
     */
    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channelId) {
        // Null or empty ids are ignored, so the previous channel stays.
        if (TextUtils.isEmpty(channelId)) {
            return;
        }

        channel = channelId;
    }


    /**
     * 判断用户是否已登录，未登录，进入登录页面
     */
    public static boolean requireLogin(Context context) {
        if (TextUtils.isEmpty(UserInfoStore.getSessionKey())) {
            // The login screen is started from the given context; a false return tells the caller
            // the user is not logged in and that screen is already opening.
            context.startActivity(new Intent(context, BKLoginActivity.class));
            return false;
        }

        return true;
    }

    /**
     * 判断用户是否已登录
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(UserInfoStore.getSessionKey());
    }

    /**
     * 用户登出
     */
    public static void logout() {
        // Clearing the session key is enough to make isLoggedIn false; all WebView cookies,
        // session ones included, are removed as well.
        UserInfoStore.setSessionKey("");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    /**
     * This and the following keys are plain static values with no checks; they start as empty
     * strings and keep whatever their setters receive, null included.
     */
    private static String token = "";

    public static void setToken(String token) {
        UserSession.token = token;
    }

    public static String getToken() {
        return token;
    }

    private static String appId = "";

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        UserSession.appId = appId;
    }

    private static String apiKey = "";

    public static String getApiKey() {
        return apiKey;
    }

    public static void setApiKey(String apiKey) {
        UserSession.apiKey = apiKey;
    }

    private static String secretKey = "";

    public static String getSecretKey() {
        return secretKey;
    }

    public static void setSecretKey(String secretKey) {
        UserSession.secretKey = secretKey;
    }

    private static String wechatAppId = "";
    public static String getWechatAppId() {
        return wechatAppId;
    }

    public static void setWechatAppId(String wechatAppId) {
        UserSession.wechatAppId = wechatAppId;
    }

    private static String weiboAppKey = "";

    public static String getWeiboAppKey() {
        return weiboAppKey;
    }

    public static void setWeiboAppKey(String weiboAppKey) {
        UserSession.weiboAppKey = weiboAppKey;
    }

    /**
     * Null until getSignKey first builds it, then cached for the life of the process.
     */
    private static String signKey;
    public static final byte[] signSalt = "SIGN_SALT".getBytes();

    // 签名密钥由固定前缀、资源中的密钥、盐和固定后缀拼接而成，首次使用时生成
    static String getSignKey() {
        // Built only while empty. It reads a string resource, so AppContextHolder.context must be
        // set before the first call.
        if (TextUtils.isEmpty(signKey)) {
            signKey = "SIGN_KEY_PREFIX" + AppContextHolder.context.getResources().getString(R.string.key01) + new String(signSalt) + "SIGN_KEY_SUFFIX";
        }
        return signKey;
    }
}
