/*
 * Saves the application context of whatever Context is passed into AppContextHolder, for utilities
 * such as NotchUtils.
 */
package com.welvodor.breader.commonlib.utils.init;

import android.content.Context;

import com.colossus.common.AppContextHolder;

/**
 * 保存全局 Context，供工具类使用
 */
public class ContextInitializer {

    public static void init(Context context) {
        AppContextHolder.context = context.getApplicationContext();
    }
}
