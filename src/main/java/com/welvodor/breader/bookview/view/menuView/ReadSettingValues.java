/*
 * Fixed option tables for reading settings; the three color arrays are parallel and indexed by
 * theme.
 */
package com.welvodor.breader.bookview.view.menuView;

/**
 * 阅读设置的可选值
 */
public class ReadSettingValues {
    /**
     * 字号(dp)
     */
    public static final int[] FONT_SIZES = {14, 16, 18, 20, 22, 24, 26, 28};
    /**
     * 行距（字高的倍数），间距从大到小 0-2
     */
    public static final float[] LINE_SPACE_SCALES = {1.0f, 0.7f, 0.4f};
    /**
     * 主题 0 为夜间，1-5 为日间
     */
    public static final int[] FONT_COLORS = {0xFF6B6B6B, 0xFF333333, 0xFF3A3022, 0xFF2E3B2E, 0xFF2B3A4A, 0xFF4A2E2E};
    /**
     * BG_COLORS and THEME_COLORS use the same indexing as FONT_COLORS, so a single theme index
     * picks one entry from each; all three must keep six entries in the same order.
     */
    public static final int[] BG_COLORS = {0xFF0B0B0C, 0xFFF5F5F5, 0xFFF5EFDC, 0xFFCCE8CF, 0xFFD6E4F0, 0xFFF2DCDC};
    public static final int[] THEME_COLORS = {0xFF242424, 0xFFFFFFFF, 0xFFEDE3C8, 0xFFB5D9B9, 0xFFBFD3E6, 0xFFE8C6C6};
}
