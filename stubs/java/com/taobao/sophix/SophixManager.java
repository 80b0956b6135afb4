// Stand-in for the Sophix hotfix manager: there is no patch server, so every load and query reports "no new patch".
package com.taobao.sophix;

import android.content.Context;
import android.util.Log;

import com.taobao.sophix.listener.PatchLoadStatusListener;

/**
 * Keeps the settings the app gives it and answers each load or query at once, on the calling
 * thread, with {@link #CODE_NO_PATCH}. No patch is ever applied.
 */
public final class SophixManager {

    /** Code given to the listener: there is no new patch to load. */
    public static final int CODE_NO_PATCH = 6;
    /** Mode given to the listener: the answer comes from this process, not from a server. */
    public static final int MODE_LOCAL = 0;

    private static final String TAG = "SophixManager";
    private static final SophixManager INSTANCE = new SophixManager();

    private String appVersion;
    private PatchLoadStatusListener listener;

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Context context) {
        return this;
    }

    public SophixManager setSecretMetaData(String appId, String appSecret, String rsaSecret) {
        return this;
    }

    public synchronized SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public synchronized SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Loads the patches already on the device: there are none.
     */
    public void initialize() {
        Log.i(TAG, "initialize, app version " + appVersion);
        report("no local patch");
    }

    /**
     * Asks for a newer patch: there is no patch server, so none is found.
     */
    public void queryAndLoadNewPatch() {
        report("no new patch");
    }

    private void report(String info) {
        PatchLoadStatusListener l;
        synchronized (this) {
            l = listener;
        }
        if (l != null) {
            l.onLoad(MODE_LOCAL, CODE_NO_PATCH, info, 0);
        }
    }
}
