/*
 * Base activity that first works out the user's navigation path. During create it then registers
 * app start with the push agent and sets up a white immersive status bar, unless disableImmersive
 * was called first. onResume and onPause report to Analytics, and each resume reapplies night or
 * default mode from the SettingThemeNight preference. getPathWithExtra joins userPath with the
 * segment a subclass returns from getExtraPath.
 */
package com.welvodor.breader.commonlib.external;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.colossus.common.util.LogUtil;
import com.colossus.common.util.PreferenceUtil;
import com.colossus.common.view.base.BaseFragmentActivity;
import com.gyf.barlibrary.ImmersionBar;
import com.welvodor.breader.commonlib.analytics.Analytics;
import com.umeng.message.PushAgent;

/**
 * 针对APP的基础Activity类
 */
public abstract class BKBaseFragmentActivity extends BaseFragmentActivity {
    /**
     * Filled by ARouter injection, else by the "userPath" extra, else by the userPath query
     * parameter of a URI passed in another extra.
     */
    public String userPath ;
    /**
     * Read after super.onCreate returns, so disableImmersive must run before that point, for
     * example in a subclass onCreate before it calls super.
     */
    private boolean immersiveDisabled = false;

    protected void disableImmersive() {
        immersiveDisabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs first, so a routed userPath takes precedence over both intent extras
        // checked below.
        ARouter.getInstance().inject(this);
        if (TextUtils.isEmpty(userPath)) {
            userPath = getIntent().getStringExtra("userPath");
        }

        if (TextUtils.isEmpty(userPath)) {
            // Only consulted when neither injection nor the plain extra supplied a path; a URI
            // without a userPath parameter leaves the field null.
            String sharedData = getIntent().getStringExtra("NTeRQWvye18AkPd6G");
            if (!TextUtils.isEmpty(sharedData)) {
                Uri uri = Uri.parse(sharedData);
                userPath = uri.getQueryParameter("userPath");
            }
        }
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();

        if (!immersiveDisabled) {
            ImmersionBar.with(this).statusBarColor(android.R.color.white)
                    .statusBarAlpha(0.0f)
                    .statusBarDarkFont(true, 0.2f)
                    .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                    .fitsSystemWindows(true).init();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        // Runs on every resume, so a theme change made on another screen shows when the user
        // returns here.
        applyNightTheme();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    protected void applyNightTheme() {
        try {
            // Night mode is applied with the fixed argument 10. Any exception from either mode
            // call is printed, and the activity keeps its current look.
            if (PreferenceUtil.getBoolean("SettingThemeNight", false)) {
                LogUtil.applyNightMode(this, 10);
                return;
            }
            LogUtil.applyDefaultMode(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPathWithExtra() {
        StringBuilder builder = new StringBuilder();
        // Example: userPath "home" with extra path "" gives "home,", while an empty userPath with
        // extra "detail" gives "detail".
        if (!TextUtils.isEmpty(userPath)) {
            builder.append(userPath).append(",");
        }

        String extraPath = getExtraPath();
        if (!TextUtils.isEmpty(extraPath)) {
            builder.append(extraPath);
        }

        return builder.toString();
    }

    /**
     * Subclasses override this to add their own path segment; the default adds nothing.
     */
    public String getExtraPath() {
        return "";
    }
}
