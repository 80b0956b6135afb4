/*
 * Pass-through accessors for boolean and string flags kept by PreferenceUtil. Router reads the
 * video guide mask flag through it. The one-argument getString leaves the default to
 * PreferenceUtil.
 */
package com.welvodor.breader.commonlib.external;

import com.colossus.common.util.PreferenceUtil;

/**
 * 开关与标记类偏好设置（存放在应用统一的偏好文件中）
 */
public class FlagPrefs {

    public static boolean getBoolean(String key, boolean def) {
        return PreferenceUtil.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        PreferenceUtil.put(key, value);
    }

    public static String getString(String key) {
        return PreferenceUtil.getString(key);
    }

    public static String getString(String key, String def) {
        return PreferenceUtil.getString(key, def);
    }

    public static void putString(String key, String value) {
        PreferenceUtil.putString(key, value);
    }
}
