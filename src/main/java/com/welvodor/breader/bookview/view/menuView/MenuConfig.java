/*
 * Reads saved typesetting values from preferences, falling back to ReadSettingValues entries
 * chosen by a saved index.
 */
package com.welvodor.breader.bookview.view.menuView;

import com.colossus.common.util.PreferenceUtil;

/**
 * 菜单保存的排版设置
 */
public class MenuConfig {

    public static float getFontSize() {
        // The saved int is widened to float; with no saved index the default is FONT_SIZES[4],
        // which is 22.
        return PreferenceUtil.getInt("KEY_FONT_SIZE_SCALE", ReadSettingValues.FONT_SIZES[PreferenceUtil.getInt("KeyFontSizeIndex", 4)]);
    }

    public static float getLineSpace() {
        return PreferenceUtil.getFloat("KeyLineSpaceScale", ReadSettingValues.LINE_SPACE_SCALES[PreferenceUtil.getInt("KeyLineSpaceIndex", 1)]);
    }
}
