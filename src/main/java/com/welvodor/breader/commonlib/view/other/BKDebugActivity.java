/*
 * Debug screen class whose static field holds the push registration device token for the whole
 * process.
 */
package com.welvodor.breader.commonlib.view.other;

import android.app.Activity;

/**
 * 调试页面；保存推送注册得到的设备 token
 */
public class BKDebugActivity extends Activity {

    public static String pushDeviceToken;
}
