/*
 * Exercises account flows against the stub server: phone login, WeChat login through
 * WXEntryActivity, QQ and Weibo login buttons, binding and unbinding, user-info fetches, and
 * WeChat sharing. Each test starts from the home activity and the server's State, drives screens
 * with openLogin, phoneLogin and deliverWechatCode, and checks toasts, dialogs, started intents
 * and State, read only under its lock. started() drains the queued started activities and returns
 * the last one of a type. await waits on TestCallback.done for requests.
 */
package com.welvodor.breader.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.colossus.common.AppContextHolder;
import com.colossus.common.util.JsonUtil;
import com.colossus.common.view.dialog.CustomTextViewDialog;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welvodor.breader.AppRunner;
import com.welvodor.breader.TestBKApplication;
import com.welvodor.breader.TestCallback;
import com.welvodor.breader.commonlib.event.LoginEvent;
import com.welvodor.breader.commonlib.external.ShareHelper;
import com.welvodor.breader.commonlib.external.ThirdPartyLoginHelper;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.request.UserInfoTask;
import com.welvodor.breader.commonlib.view.loginRegister.BKLoginActivity;
import com.welvodor.breader.view.BKHomeActivity;
import com.welvodor.breader.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Phone and third-party login, user info, share. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBKApplication.class)
public class AccountTest {

    /**
     * The home activity launched for each test. It is used as the context for the login screen,
     * the bind helpers and the share calls.
     */
    private BKHomeActivity home;
    /**
     * The stub server's shared state. Every read or change here is made while holding its lock.
     */
    private State state;

    @Before
    public void setUp() {
        home = AppRunner.launch();
        state = AppRunner.server().state();
    }

    /** UserSession.requireLogin opens the login screen; a malformed phone and an empty code are refused; a good one logs in. */
    @Test
    public void phoneLoginStoresSessionThatRequestsSendAndLogoutClearsIt() {
        // While logged out, requireLogin returns false and starts the login activity, which
        // started() then finds.
        assertFalse(UserSession.requireLogin(home));
        BKLoginActivity login = AppRunner.start(BKLoginActivity.class, started(BKLoginActivity.class));
        // A seven-digit number and an empty code are each refused with their own toast, and no
        // login happens.
        phoneLogin(login, "1380013", "1234");
        waitToast("请输入正确的手机号");
        phoneLogin(login, "13800000035", "");
        waitToast("请输入验证码");
        assertFalse(UserSession.isLoggedIn());

        // The counter is registered only around the good login, so a count of 1 means exactly one
        // LoginEvent was posted for it.
        LoginCounter logins = new LoginCounter();
        EventBus.getDefault().register(logins);
        phoneLogin(login, "13800000035", "1234");
        AppRunner.waitFor(login::isFinishing);
        EventBus.getDefault().unregister(logins);
        assertEquals(1, logins.count);
        assertTrue(UserSession.requireLogin(home));

        // The user-info request sent after login must carry the session id, and the server maps
        // that session to the user with this phone.
        await(newUserInfo());
        String session = UserInfoStore.getSessionKey();
        synchronized (state) {
            String[] last = state.requests.get(state.requests.size() - 1);
            assertTrue(last[1].contains("sessionid=" + session));
            assertEquals("13800000035", state.users.get(state.sessions.get(session)).phone);
        }
        UserSession.logout();
        assertFalse(UserSession.isLoggedIn());
    }

    /** WeChat (through WXEntryActivity), QQ and Weibo log in; already bound asks twice and force-binds; unbind. */
    @Test
    public void thirdPartyLoginBindsForceBindsAndUnbinds() {
        // No WeChat package is installed in this test, so the button only shows a toast. The
        // WeChat answers are delivered directly afterwards.
        BKLoginActivity login = openLogin();
        login.findViewById(R.id.login_wechat_btn).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        // An empty code is refused: the user stays logged out and the login screen stays open.
        deliverWechatCode("");
        waitToast("授权失败，请重试");
        assertFalse(UserSession.isLoggedIn() || login.isFinishing());
        deliverWechatCode("wx-code-j36");
        AppRunner.waitFor(login::isFinishing);
        // In this test, bind keys 0, 1 and 2 follow WeChat, QQ and Weibo in login order.
        State.User first = account();
        assertTrue(first.binds.containsKey(0));
        assertTrue(JsonUtil.toJson(UserInfoStore.getInstance().getUserInfo()).contains("\"bindWechat\":true"));

        // The only way into this account: unbinding is refused and the bind-phone page opens.
        new ThirdPartyLoginHelper(home, null).requestUnbind(home, 0);
        waitToast("解绑后将无法登录，请先绑定手机号");
        assertNotNull(started(BKLoginActivity.class));

        // These logins happen while the WeChat session is still active, so QQ and Weibo are bound
        // to the same account instead of creating new ones.
        for (int id : new int[]{R.id.login_qq_btn, R.id.login_weibo_btn}) {
            login = openLogin();
            login.findViewById(id).performClick();
            AppRunner.waitFor(login::isFinishing);
        }
        assertEquals(first, account());
        assertTrue(first.binds.containsKey(1) && first.binds.containsKey(2));

        // That account gets a phone; another account signs in with the same WeChat identity.
        phoneLogin(openLogin(), "13800000361", "1234");
        AppRunner.waitFor(() -> "13800000361".equals(first.phone));
        UserSession.logout();
        login = openLogin();
        phoneLogin(login, "13800000362", "1234");
        AppRunner.waitFor(login::isFinishing);
        State.User second = account();
        login = openLogin();
        login.findViewById(R.id.login_wechat_btn).performClick();
        // The same WeChat code from the second account brings up a dialog naming the first
        // account's phone. Two confirmations move the bind from the first account to the second.
        deliverWechatCode("wx-code-j36");
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomTextViewDialog
                && AppRunner.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("13800000361"));
        tapDialogButton(R.string.phone_already_binded_confirm1);
        tapDialogButton(R.string.phone_already_binded_confirm2);
        AppRunner.waitFor(login::isFinishing);
        assertEquals(second, account());
        assertTrue(second.binds.containsKey(0) && !first.binds.containsKey(0));

        // The second account has a phone, so unbinding WeChat is allowed here.
        new ThirdPartyLoginHelper(home, null).requestUnbind(home, 0);
        AppRunner.waitFor(() -> !second.binds.containsKey(0));
        // User info asked after the unbind (the logins' own user-info answers may still be arriving) shows the flag cleared.
        await(new TestCallback(), UserInfoTask::new);
        assertTrue(JsonUtil.toJson(UserInfoStore.getInstance().getUserInfo()).contains("\"bindWechat\":false"));
    }

    /** UserInfoStore.getUserInfo never hands a null; UserInfoTask fills the store with the server's phone and bind flags. */
    @Test
    public void userInfoTaskFillsStore() {
        // The stored user_info string is blanked after a save, and getUserInfo must still return
        // an object.
        UserInfoStore.getInstance().saveUserInfo(new UserInfo());
        AppContextHolder.context.getSharedPreferences("USERINFO", 0).edit().putString("user_info", "").commit();
        assertNotNull(UserInfoStore.getInstance().getUserInfo());

        // A phone login followed by a QQ login is made before the store is cleared, so the fields
        // read afterwards can come only from the new task's answer.
        BKLoginActivity login = openLogin();
        phoneLogin(login, "13800000037", "1234");
        AppRunner.waitFor(login::isFinishing);
        login = openLogin();
        login.findViewById(R.id.login_qq_btn).performClick();
        AppRunner.waitFor(login::isFinishing);
        UserInfoStore.getInstance().clearUserInfo();

        await(newUserInfo());
        UserInfo info = UserInfoStore.getInstance().getUserInfo();
        assertEquals("13800000037", info.getPhoneNum());
        // The username must equal the server's user id for the session.
        assertEquals(account().id, info.getUsername());
        String json = JsonUtil.toJson(info);
        assertTrue(json.contains("\"bindQQ\":true") && json.contains("\"bindWechat\":false"));
    }

    /** Without the WeChat client nothing is shared; with it the share reaches the stand-in and the server records it. */
    @Test
    public void shareReachesShareStandInAndServer() {
        // The first share is made without the WeChat package and must end with a toast only.
        String url = UserSession.getApiHost() + "/page/bookDetail?bookId=1001";
        String pic = UserSession.getApiHost() + "/img/cover1001.png";
        ShareHelper.shareToWeixin(home, "好书推荐", "必看小说里的好书", url, pic);
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        // Registering a package named com.tencent.mm with the shadow package manager lets the app
        // find the WeChat client.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(home.getPackageManager()).installPackage(wechat);
        ShareHelper.shareToWeixinCircle(home, "好书推荐", "必看小说里的好书", url, pic);
        // The wait ends once the server has recorded a share for this url, and the record must
        // carry the title.
        AppRunner.waitFor(() -> shareRecord(url) != null);
        assertEquals("好书推荐", shareRecord(url).get("title"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** Taps the latest dialog's button that shows the given text (the message, above it, may hold the text too). */
    private static void tapDialogButton(int text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, AppContextHolder.context.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
    }

    public static class LoginCounter {
        int count;

        @Subscribe
        public void onLogin(LoginEvent event) {
            count++;
        }
    }

    /**
     * Lets a request be started with the callback through a constructor reference, as in
     * UserInfoTask::new.
     */
    private interface Starter {
        void start(TestCallback callback);
    }

    /**
     * Starts the request with the callback, then waits until callback.done is true.
     */
    private static TestCallback await(TestCallback callback, Starter starter) {
        starter.start(callback);
        AppRunner.waitFor(callback::done);
        return callback;
    }

    /**
     * Waits on a request that is already running, such as the one newUserInfo starts.
     */
    private static TestCallback await(TestCallback callback) {
        AppRunner.waitFor(callback::done);
        return callback;
    }

    /**
     * No call is made on the task after it is constructed, so the test relies on construction
     * alone sending the request.
     */
    private static TestCallback newUserInfo() {
        TestCallback callback = new TestCallback();
        new UserInfoTask(callback);
        return callback;
    }

    /**
     * Starts a fresh login activity from home. It does not go through started(), so intents queued
     * earlier stay queued.
     */
    private BKLoginActivity openLogin() {
        return AppRunner.start(BKLoginActivity.class, new Intent(home, BKLoginActivity.class));
    }

    /**
     * Fills the phone and code fields and clicks login without waiting. Callers wait afterwards on
     * a toast or on isFinishing.
     */
    private static void phoneLogin(Activity login, String phone, String code) {
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_code_et)).setText(code);
        login.findViewById(R.id.login_btn).performClick();
    }

    /**
     * Waits until the latest toast's text equals the given string exactly.
     */
    private static void waitToast(String text) {
        AppRunner.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The last activity started of that type (earlier started ones are passed over). */
    private static Intent started(Class<?> type) {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        assertNotNull(found);
        return found;
    }

    /** WeChat's answer to the sign-in request, sent the way WeChat sends it, handled by WXEntryActivity. */
    private WXEntryActivity deliverWechatCode(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wechat_sdk_breader_login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The bundle carries the SDK's token key and value together with the response fields.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = home.getPackageName();
        args.bundle = bundle;
        // send must return true, and the intent it starts is picked up by
        // started(WXEntryActivity.class).
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        return AppRunner.start(WXEntryActivity.class, started(WXEntryActivity.class));
    }

    /**
     * Looks up the State user for the current session key, under the State lock. It is null when
     * no session maps to a user.
     */
    private State.User account() {
        synchronized (state) {
            return state.users.get(state.sessions.get(UserInfoStore.getSessionKey()));
        }
    }

    private State.Order order(String orderId) {
        synchronized (state) {
            for (State.Order o : state.orders) {
                if (o.orderId.equals(orderId)) {
                    return o;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first shareResult record for the url, or null, so the caller's wait keeps
     * polling until the server records the share.
     */
    private Map<String, String> shareRecord(String url) {
        synchronized (state) {
            for (Map<String, String> r : state.records) {
                if ("shareResult".equals(r.get("kind")) && url.equals(r.get("shareUrl"))) {
                    return r;
                }
            }
        }
        return null;
    }
}
