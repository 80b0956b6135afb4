/*
 * Reports a display cutout by reading a framework string resource through
 * AppContextHolder.context, which ContextInitializer.init sets.
 */
package com.welvodor.breader.commonlib.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.colossus.common.AppContextHolder;

/**
 * 刘海屏判断
 */
public class NotchUtils {

    /**
     * 系统配置了屏幕缺口（config_mainBuiltInDisplayCutout）即为刘海屏
     */
    public static boolean isNotchScreen() {
        Resources res = AppContextHolder.context.getResources();
        int id = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        // getIdentifier returns 0 when the resource does not exist, which reports false.
        return id > 0 && !TextUtils.isEmpty(res.getString(id));
    }
}
