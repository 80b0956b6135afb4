/*
 * Keeps one process-wide UserInfo, cached in memory and persisted in the USERINFO shared
 * preferences under the key user_info as JSON passed through ByteCodec. getUserInfo loads from
 * preferences when the cache is empty or has no username, and saveUserInfo writes to preferences
 * before replacing the cache. Guest name and session key are separate static values stored through
 * PreferenceUtil.
 */
package com.welvodor.breader.commonlib.external;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.colossus.common.AppContextHolder;
import com.colossus.common.utils.ByteCodec;
import com.colossus.common.util.JsonUtil;
import com.colossus.common.util.PreferenceUtil;
import com.google.gson.Gson;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class UserInfoStore {

    private static UserInfoStore instance;

    private UserInfoStore() {
    }

    /**
     * Created lazily with a double check, so only the first caller inside the lock builds the
     * instance.
     */
    public static UserInfoStore getInstance() {
        if (instance == null) {
            synchronized (UserInfoStore.class) {
                if (instance == null) {
                    instance = new UserInfoStore();
                }
            }
        }
        return instance;
    }

    private UserInfo userInfo = null;
    private String prefsName = "USERINFO";
    private String charset = "utf-8";

    public UserInfo getUserInfo() {
        // An empty username also forces a reload, so while the stored user has no username, each
        // call reads preferences again and returns a new object; edits to an object returned
        // earlier are lost unless they are saved.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUsername())){
            userInfo = loadUserInfo();
        }
        return userInfo;
    }

    public void saveUserInfo(UserInfo userInfo){
        try {
            // The cache is replaced only after storeUserInfo returns; if it throws, the cache
            // keeps its old value.
            storeUserInfo(userInfo);
            this.userInfo = userInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private UserInfo loadUserInfo() {
        SharedPreferences sp = AppContextHolder.context.getSharedPreferences(prefsName, 0);
        try {
            String json = sp.getString("user_info", "");
            // Reverses storeUserInfo: decodes the stored string with ByteCodec, reads the bytes as
            // UTF-8 and parses the result as UserInfo.
            UserInfo userInfo = JsonUtil.fromJson(new String(ByteCodec.decode(json.getBytes()), charset), UserInfo.class);
            // Nothing stored parses to null; that also falls through to a new, empty UserInfo.
            if (userInfo != null) {
                return userInfo;
            }
        } catch (Exception e) {
            // Any read, decode or parse failure falls back to an empty UserInfo, so callers never
            // get null.
            e.printStackTrace();
        }

        return new UserInfo();
    }

    private UserInfo storeUserInfo(UserInfo userInfo) {
        Gson gson = new Gson();
        String json = NBSGsonInstrumentation.toJson(gson,userInfo);
        SharedPreferences sp = AppContextHolder.context.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = sp.edit();
        try {
            // If encoding fails, nothing is put, but commit still runs and the stored value stays
            // as it was.
            String hexJson = new String(ByteCodec.encode(json.getBytes()), charset);
            editor.putString("user_info", hexJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // commit writes synchronously, so the data is persisted before saveUserInfo updates the
        // cache.
        editor.commit();

        return null;
    }

    public void clearUserInfo() {
        // Clearing stores an empty UserInfo rather than removing the key, so loadUserInfo later
        // parses that empty object back.
        saveUserInfo(new UserInfo());
    }

    public static String getGuestName() {
        return PreferenceUtil.getString("guestName");
    }

    public static void setGuestName(String guestName) {
        PreferenceUtil.putString("guestName", guestName);
    }

    public static String getSessionKey() {
        return PreferenceUtil.getString("sessionKey");
    }

    public static void setSessionKey(String sessionKey) {
        PreferenceUtil.putString("sessionKey", sessionKey);
    }
}
