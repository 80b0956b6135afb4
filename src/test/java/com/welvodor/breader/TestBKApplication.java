package com.welvodor.breader;

import com.colossus.common.AppContextHolder;
import com.welvodor.breader.commonlib.external.FlagPrefs;
import com.welvodor.breader.commonlib.external.PopupManager;

import stubserver.ReplacementServer;

/**
 * The app as tests and the start command run it: the replacement server runs in-process, the JVM's HTTP proxy
 * points at it, and the app's own setting selects the test API host, before BKApplication starts.
 */
public class TestBKApplication extends BKApplication {

    @Override
    public void onCreate() {
        ReplacementServer server = ReplacementServer.startDefault();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Each test is a fresh process: the popup queue of an earlier test's home screen is not carried over.
        PopupManager.getInstance().detach();
        AppContextHolder.getInstance().init(this);
        FlagPrefs.putBoolean("KEY_FORCE_TEST_API_HOST", true);
        super.onCreate();
    }
}
