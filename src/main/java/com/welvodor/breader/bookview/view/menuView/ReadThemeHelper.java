/*
 * Gives the current reading theme's colors from preferences, defaulting to theme 2 of
 * ReadSettingValues when nothing is saved; the background image id is always -1.
 */
package com.welvodor.breader.bookview.view.menuView;

import com.colossus.common.util.PreferenceUtil;

/**
 * 当前阅读主题的颜色（菜单保存的KeyBgColor/KeyFontColor）
 */
public class ReadThemeHelper {

    /**
     * 背景图，-1 表示用背景色
     */
    public static int getBackgroundResId() {
        return -1;
    }

    public static int getBackgroundColor() {
        return PreferenceUtil.getInt("KeyBgColor", ReadSettingValues.BG_COLORS[2]);
    }

    public static int getTextColor() {
        return PreferenceUtil.getInt("KeyFontColor", ReadSettingValues.FONT_COLORS[2]);
    }
}
