/*
 * Declares the actions the reading menu hands to its host: navigation, purchase and social
 * actions, chapter moves, catalog, read-aloud control, flip mode, rollback, progress jumps, and
 * typesetting or theme changes. Only onTogglePlay and onTypesetChange return a result the menu can
 * act on.
 */
package com.welvodor.breader.bookview.view.menuView;

/**
 * 阅读菜单的操作，由阅读页实现
 */
public interface MenuActionListener {

    void onBookDetail();

    void onBack();

    void onBuy();

    void onComment();

    void onReward();

    void onPrevChapter();

    void onNextChapter();

    void onShowCatalog();

    void onFeedback();

    void onListenStart();

    void onListenStop();

    void onShowSettings();

    void onFlipModeChange(int mode);

    void onRollback(int chapterNum, int elementNum, int elementOffset);

    void onJumpProgress(float progress);

    void onListenSpeedChange(String speed);

    void onListenVoiceChange(String voice);

    /**
     * @return true 正在播放，已停止；false 已开始播放
     */
    boolean onTogglePlay();

    /**
     * @return true 接受新的字号和行距
     */
    boolean onTypesetChange(int fontSize, float lineSpaceScale, int lineSpaceIndex);

    void onThemeChange(boolean isNight, int fontColor, int bgColor, int themeColor, int themeIndex);
}
