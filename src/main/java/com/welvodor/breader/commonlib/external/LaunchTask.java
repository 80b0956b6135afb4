/*
 * Starts the launch-time fetches: app config with a null callback first, then ad config.
 */
package com.welvodor.breader.commonlib.external;

import com.welvodor.breader.commonlib.advertisement.AdManager;

/**
 * 启动时的后台工作：拉取应用配置与广告配置
 */
public class LaunchTask {

    public static void run() {
        AppConfigManager.getInstance().fetchFromServer(null);
        AdManager.getInstance().loadAdConfig();
    }
}
