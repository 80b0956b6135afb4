/*
 * Sets up the application process in two stages. attachBaseContext installs MultiDex and then
 * initializes the Sophix hot-fix client. onCreate first fixes the channel and session values,
 * because Umeng reads the channel from UserSession. It then initializes the context holders, runs
 * a throttled patch query, sets up Umeng analytics, sharing and push from manifest meta-data, and
 * registers the activity stack and ARouter, finishing with the encryption key and the launch task.
 * Patch results and the push device token are published through static fields on BKHomeActivity
 * and BKDebugActivity. NBS instrumentation begin and end calls bracket both lifecycle methods.
 */
package com.welvodor.breader;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.colossus.common.AppContextHolder;
import com.colossus.common.util.PreferenceUtil;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.external.ActivityStackManager;
import com.welvodor.breader.commonlib.external.AppConfigManager;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.LaunchTask;
import com.welvodor.breader.commonlib.external.PopupManager;
import com.welvodor.breader.commonlib.external.ShareHelper;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.utils.init.ContextInitializer;
import com.welvodor.breader.commonlib.view.other.BKDebugActivity;
import com.welvodor.breader.view.BKHomeActivity;
import com.welvodor.breader.view.BKWelcomeActivity;
import com.meituan.android.walle.WalleChannelReader;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Date;
import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

@NBSInstrumented
public class BKApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        NBSAppInstrumentation.attachBaseContextBeginIns(base);
        super.attachBaseContext(base);
        // Classes in secondary dex files cannot be loaded until MultiDex is installed, so this
        // comes before initSophix.
        MultiDex.install(this);
        // Sophix is set up in attachBaseContext so that patches are registered before onCreate
        // runs.
        initSophix();
        NBSAppInstrumentation.attachBaseContextEndIns();
    }

    @Override
    public void onCreate() {
        NBSAppInstrumentation.applicationCreateBeginIns();
        super.onCreate();
        // Must come before UMConfigure.init below, which reads UserSession.getChannel().
        initBuildConfig();
        AppContextHolder.getInstance().init(this);
        ContextInitializer.init(getBaseContext());
        // Asks the server for a patch at most once an hour; see queryPatch.
        queryPatch();

        try {
            // The Umeng keys come from manifest meta-data; only NameNotFoundException is caught,
            // so a missing metaData bundle makes getString throw a NullPointerException that is
            // not handled here.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String umengAppKey = info.metaData.getString("UMENG_APPKEY");
            String umengMessageSecret = info.metaData.getString("UMENG_MESSAGE_SECRET");
            //初始化友盟组件
            UMConfigure.init(this, umengAppKey, UserSession.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, umengMessageSecret);
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

            ShareHelper.init(this);
            initUmengPush();
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, Umeng, sharing and push setup are skipped, but the
            // rest of onCreate still runs.
            e.printStackTrace();
        }
        ActivityStackManager.init(this);
        com.alibaba.android.arouter.launcher.ARouter.init(this);
        // ARouter自带的路由组（/arouter/service/autowired，inject靠它找到各页面的$$ARouter$$Autowired类）：
        // 打包时由arouter-register插件登记，这里的构建没有该插件也不扫描dex，所以在此登记
        com.alibaba.android.arouter.launcher.ARouter.getInstance().addRouteGroup(new com.alibaba.android.arouter.routes.ARouter$$Group$$arouter());
        EncryptedTask.initKey();
        LaunchTask.run();
        NBSAppInstrumentation.applicationCreateEndIns();
    }

    /**
     * 初始化 Sophix
     */
    private void initSophix() {
        String appVersion;
        try {
            // If versionName cannot be read, appVersion falls back to an empty string and Sophix
            // still initializes.
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (final Exception e) {
            appVersion = "";
        }
        SophixManager.getInstance().setContext(this)
                .setSecretMetaData("", "", "")
                .setAppVersion(appVersion)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(int mode, int code, String info, int handlePatchVersion) {
                        // 补丁加载回调通知
                        if (code == 1) {
                            // 表明补丁加载成功
                            Log.i("gemini", "sophix load patch success!");
                        } else if (code == 12) {
                            // 表明新补丁生效需要重启. 开发者可提示用户或者强制重启;
                            Log.i("gemini", "sophix preload patch success. restart app to make effect.");
                        }
                        // The code is stored for every callback, not only 1 and 12, so later
                        // readers of BKHomeActivity.patchLoadCode see the latest result.
                        BKHomeActivity.patchLoadCode = code;
                    }
                }).
                initialize();
    }

    /**
     * 向Sophix服务端查询补丁
     */
    private void queryPatch() {
        // Defaults to 0, so the first launch always qualifies, since now minus 0 is far above
        // 3,600,000 ms.
        long last = PreferenceUtil.getLong("key_sophix_last_query_time", 0);
        long now = new Date().getTime();
        // Example: last = 1,000,000 and now = 4,600,001 gives 3,600,001 > 3,600,000, so a query is
        // made if hot-fix is also enabled.
        if (now - last > 1 * 60 * 60 * 1000L && AppConfigManager.getInstance().isHotfixEnabled()) {
            SophixManager.getInstance().queryAndLoadNewPatch();
            // The timestamp is only written when a query is actually issued, so while hot-fix is
            // disabled the old time is kept.
            PreferenceUtil.putLong("key_sophix_last_query_time", new Date().getTime());
        }
    }

    /**
     * 初始化友盟推送
     */
    protected void initUmengPush() {
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                // The token is kept in a static field on BKDebugActivity.
                BKDebugActivity.pushDeviceToken = deviceToken;
            }

            // Registration failures are ignored and the stored token is left unchanged.
            @Override
            public void onFailure(String code, String message) {
            }
        });

        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                try {
                    // Map keys are unique, so at most one "scheme" entry matches and at most one
                    // activity is started per click.
                    for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!TextUtils.isEmpty(key) && key.equals("scheme")) {
                            // With no guest name, the user goes to the welcome screen and the
                            // scheme is handed to PopupManager with tag "A5". Otherwise the home
                            // screen opens with the scheme inside a bundle under
                            // "home_bundle_key".
                            if (TextUtils.isEmpty(UserInfoStore.getGuestName())) {
                                Intent intent = new Intent(context, BKWelcomeActivity.class);
                                if (!TextUtils.isEmpty(value)) {
                                    PopupManager.getInstance().setRoute(value, "A5");
                                }
                                // NEW_TASK is required here because the activity is started from a
                                // non-Activity context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                Intent homeIntent = new Intent(context, BKHomeActivity.class);
                                if (!TextUtils.isEmpty(value)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("scheme", value);
                                    homeIntent.putExtra("home_bundle_key", bundle);
                                }
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(homeIntent);
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception, such as one from a null extra map, is printed, and the click
                    // then does nothing more.
                    e.printStackTrace();
                }

            }
        });
        //注册华为推送
        HuaWeiRegister.register(this);
        //注册小米推送
        MiPushRegistar.register(this, "YOUR_MIPUSH_APP_ID",
                "YOUR_MIPUSH_APP_KEY");
        //注册魅族推送
        MeizuRegister.register(this, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");

    }

    private void initBuildConfig() {
        String channel = "";
        try {
            // If reading the channel throws, channel keeps its initial empty value.
            channel = WalleChannelReader.getChannel(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserSession.setChannel(channel);
        UserSession.setToken("appAd");
        UserSession.setWechatAppId("YOUR_WECHAT_APP_ID");
        UserSession.setAppId("YOUR_APP_ID");
        UserSession.setApiKey("YOUR_API_KEY");
        UserSession.setSecretKey("YOUR_SECRET_KEY");
        UserSession.setWeiboAppKey("YOUR_OTHER_APP_ID");
        AdConfigManager.setGlobalAdAvailable(true);
        AdConfigManager.setSupportAdvertisers(239);
    }
}
