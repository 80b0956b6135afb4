/*
 * Makes sure a guest identity exists, optionally shows a splash ad, and then opens home once.
 * onCreate hands any incoming link to the popup queue and starts guest registration only when no
 * guest name is stored; success and failure both lead on to showSplash. showSplash opens home at
 * once when no splash ad is configured; otherwise the ad's close or fail callback opens it.
 */
package com.welvodor.breader.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.colossus.common.net.callback.AdStubCallback;
import com.welvodor.breader.R;
import com.welvodor.breader.commonlib.advertisement.AdManager;
import com.welvodor.breader.commonlib.advertisement.callback.SplashCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.PopupManager;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.commonlib.request.login.AutoRegisterTask;

/**
 * 启动页：没有游客身份时先注册游客，配置了开屏广告则展示，然后进入首页
 */
public class BKWelcomeActivity extends BKBaseFragmentActivity {

    /**
     * Guards openHome, which can be reached from more than one callback, so home is started only
     * once.
     */
    private boolean homeOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        disableImmersive();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bk_welcome_activity);
        // 外部打开的 breader:// 链接交给首页的弹窗队列最先处理
        if (getIntent().getData() != null) {
            PopupManager.getInstance().setPendingDeeplink(getIntent().getDataString());
        }
        if (TextUtils.isEmpty(UserInfoStore.getGuestName())) {
            // A failed registration does not stop startup: both outcomes go on to the splash step.
            new AutoRegisterTask(this, 0, new AdStubCallback() {
                @Override
                public void success(Object data) {
                    showSplash();
                }

                @Override
                public void fail(String message) {
                    showSplash();
                }
            });
        } else {
            showSplash();
        }
    }

    private void showSplash() {
        AdConfigModel.AdPosItem splash = AdConfigManager.getSplashAdInfo();
        // A null ad config means no splash is configured, so the ad step is skipped.
        if (splash == null) {
            openHome();
            return;
        }
        ViewGroup container = (ViewGroup) findViewById(R.id.splash_container);
        AdManager.getInstance().showSplashAd(this, splash, container, BKHomeActivity.class.getName(),
                new SplashCallback() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdClose() {
                        openHome();
                    }

                    @Override
                    public void onAdFail() {
                        openHome();
                    }
                });
    }

    private void openHome() {
        // isFinishing also stops a late ad callback after this screen has already closed.
        if (homeOpened || isFinishing()) {
            return;
        }
        homeOpened = true;
        startActivity(new Intent(this, BKHomeActivity.class));
        // Finishing removes the welcome screen, so back from home does not return to it.
        finish();
    }
}
