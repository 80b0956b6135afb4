/*
 * Drives the app shell through Robolectric against the shared stub server. Helpers read the
 * server's request log and config under its lock, drain the shadow application's queue of started
 * activities, and use AppRunner.waitFor to wait for dialogs and guide layers. PopupManager,
 * AdConfigManager and the preferences live for the whole process, so setUp detaches any earlier
 * home screen and each test restores the server config it changes in a finally block.
 */
package com.welvodor.breader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.colossus.common.util.LogUtil;
import com.colossus.common.util.PreferenceUtil;
import com.google.gson.JsonElement;
import com.just.agentweb.WebParentLayout;
import com.just.agentweb.n;
import com.taobao.sophix.SophixManager;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.event.AppConfigUpdatedEvent;
import com.welvodor.breader.commonlib.external.AppConfigManager;
import com.welvodor.breader.commonlib.external.FlagPrefs;
import com.welvodor.breader.commonlib.external.PopupManager;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.commonlib.utils.ToastUtils;
import com.welvodor.breader.view.BKHomeActivity;
import com.welvodor.breader.view.BKWelcomeActivity;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Push click, popup queue and deep links, app config, hotfix, toasts, AgentWeb controller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBKApplication.class)
public class ShellTest {

    /**
     * Book detail link; tests append the book id and a source.
     */
    private static final String DETAIL = "breader://www.app.example/bookstore/bookDetails?bookId=";
    /**
     * Compared as a string against the class names of started intents.
     */
    private static final String BROWSER = "com.welvodor.breader.bookstore.view.BKMainBrowserActivity";

    private Application app;
    private State state;

    @Before
    public void setUp() {
        // A home screen left from an earlier test in this process would still hold the queue.
        PopupManager.getInstance().detach();
        app = RuntimeEnvironment.getApplication();
        // The helpers read requests and config from this state.
        state = AppRunner.server().state();
    }

    /** A push's scheme opens through home: without a guest via the welcome screen (route), with one directly. */
    @Test
    public void pushClickOpensSchemeThroughHome() {
        // Pushed before any home exists, so the scheme has to reach home through the welcome
        // screen.
        push(DETAIL + "1001&source=push");
        // Built from the intent that the push handler started, so the scheme arrives as it would
        // after a real tap.
        BKWelcomeActivity welcome = Robolectric.buildActivity(BKWelcomeActivity.class, started(BKWelcomeActivity.class.getName())).setup().get();
        AppRunner.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        // Home is built from the intent the welcome screen started; its popup queue opens the
        // route during setup.
        ActivityController<BKHomeActivity> running = Robolectric.buildActivity(BKHomeActivity.class, started(BKHomeActivity.class.getName())).setup();
        assertTrue(started(BROWSER).getStringExtra("url").endsWith("/page/bookDetail?bookId=1001&source=push"));

        running.pause().resume(); // back from the page

        // With a guest the push goes to home, here the running one.
        push(DETAIL + "1002&source=push");
        // started drains the queue, so the intent found here is the one this second push started.
        Intent home = started(BKHomeActivity.class.getName());
        assertEquals(DETAIL + "1002&source=push", home.getBundleExtra("home_bundle_key").getString("scheme"));
        // The intent goes to the running home rather than a new one, taking the onNewIntent path
        // with its route and setReady.
        running.pause().newIntent(home).resume();
        ShadowLooper.idleMainLooper();
        assertTrue(started(BROWSER).getStringExtra("url").endsWith("/page/bookDetail?bookId=1002&source=push"));
    }

    /** The deep link first and alone; then new-user, bind-phone gift, operation event (cached, then served) and guides, once each; a second link blocks the queue until two resumes; malformed links are passed over. */
    @Test
    public void popupQueueOpensLinkFirstThenEachPopupOnce() {
        // With ads off, no ad popup enters the queue ahead of the checked popups.
        AdConfigManager.setGlobalAdAvailable(false);
        // A cached event is stored first, so the first event dialog needs no request, as the zero
        // count below checks.
        FlagPrefs.putString("KEY_OPERATION_EVENT", "{\"eventList\":[{\"picUrl\":\"\",\"scheme\":\"\",\"eventDesc\":\"缓存的活动\"}]}");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(DETAIL + "1001&source=link"));
        BKWelcomeActivity welcome = Robolectric.buildActivity(BKWelcomeActivity.class, link).setup().get();
        AppRunner.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        ActivityController<BKHomeActivity> home = Robolectric.buildActivity(BKHomeActivity.class, started(BKHomeActivity.class.getName())).setup();
        assertTrue(started(BROWSER).getStringExtra("url").contains("bookId=1001"));
        // The link opens alone: no new-user request has been sent yet.
        assertEquals(0, requests("/api/operation/recommendToNewUser"));

        // Coming back from the opened page lets the queue go on.
        home.pause().resume();
        dismiss(awaitDialog("新人礼包"));
        // The next popup is awaited only after the claim's toast, so the two steps cannot overlap.
        AppRunner.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        dismiss(awaitDialog("绑定手机号即送"));
        Dialog cached = awaitDialog("缓存的活动");
        // Switching tabs while the event dialog is up must leave that same dialog as the latest
        // one.
        home.get().selectTab(1);
        ShadowLooper.idleMainLooper();
        assertSame(cached, ShadowDialog.getLatestDialog());
        assertEquals(0, requests("/api/operation/eventDialogList"));
        dismiss(cached);
        // The bookstore guide follows once the event dialog is gone, and it sets its shown flag.
        closeGuide(home.get(), R.string.home_guide_bookstore);
        assertTrue(FlagPrefs.getBoolean("KEY_HAS_SHOWN_BOOKSTORE_RECOMMEND_GUIDE", false));
        home.get().selectTab(0);
        // Back on the bookshelf, a dialog with this text comes before the two guides.
        dismiss(awaitDialog("星河渡口"));
        // The coach mark and the bookshelf guide queue in the home's guide list, so they are
        // closed in arrival order.
        closeGuide(home.get(), R.string.home_guide_coach_mark);
        closeGuide(home.get(), R.string.home_guide_bookshelf);
        // Each start's queue hands the coach mark on again; it shows on the first start only.
        home.get().onCoachMark();
        // No layer appears, because the coach-mark flag was already set.
        assertNull(home.get().findViewById(R.id.home_guide_text));
        assertTrue(FlagPrefs.getBoolean("KEY_HAS_SHOWN_BOOKSHELF_TOPIC_GUIDE", false));
        assertTrue(FlagPrefs.getBoolean("KEY_HAS_SHOWN_NEW_USER_ACTIVITY", false));

        // A second link set on the running queue; the next resume opens it.
        PopupManager.getInstance().setPendingDeeplink(DETAIL + "1002&source=link");
        home.pause().resume();
        assertTrue(started(BROWSER).getStringExtra("url").contains("bookId=1002"));
        home.get().selectTab(1);
        home.pause().resume();
        // Request counts show how often the event list is fetched: once by now, and twice after
        // the next resume, which is awaited because it answers on a worker thread.
        assertEquals(1, requests("/api/operation/eventDialogList"));
        home.pause().resume();
        AppRunner.waitFor(() -> requests("/api/operation/eventDialogList") == 2);

        // Links that can't be opened are passed over: no scheme, no host, a chapter number that is no number.
        for (String malformed : new String[]{"www.app.example/bookstore/bookDetails?bookId=1001&source=link", "breader:1001",
                "breader://www.app.example/bookview/bookread?bookId=1001&source=link&chapterNum=一"}) {
            // Each malformed link gets one resume; the test only needs these to pass without
            // throwing.
            PopupManager.getInstance().setPendingDeeplink(malformed);
            home.pause().resume();
        }
    }

    /** The server's config is stored, drives the getters, and its update event is heard. */
    @Test
    public void appConfigIsStoredDrivesGettersAndIsAnnounced() {
        // Waits for the launch fetch first, so it cannot land after this test's change and
        // overwrite it.
        awaitLaunchConfig();
        ConfigListener listener = new ConfigListener();
        // Registered before the fetch starts, so the update event cannot be missed.
        EventBus.getDefault().register(listener);
        // The old value is kept to be restored in finally.
        JsonElement phone = setConfig("servicePhone", "400-111-2222");
        try {
            AppConfigManager.getInstance().fetchFromServer(null);
            // Exactly one event is expected, heard after the fetch answers on a worker thread.
            AppRunner.waitFor(() -> listener.heard == 1);
            assertEquals("400-111-2222", AppConfigManager.getInstance().getServicePhone());
            // The stored raw config text must hold the new phone.
            assertTrue(PreferenceUtil.getString("key_app_config").contains("400-111-2222"));
        } finally {
            EventBus.getDefault().unregister(listener);
            setConfig("servicePhone", phone);
        }
    }

    /** The patch query runs at most hourly and only while the config enables hotfix; its load code reaches home. */
    @Test
    public void hotfixQueryHourlyWhenEnabled() throws Exception {
        // queryPatch is private on BKApplication, so the test reaches it through reflection.
        Method queryPatch = BKApplication.class.getDeclaredMethod("queryPatch");
        queryPatch.setAccessible(true);
        awaitLaunchConfig();
        JsonElement hotfix = setConfig("isOpenHotfix", true);
        try {
            AppConfigManager.getInstance().fetchFromServer(null);
            AppRunner.waitFor(() -> AppConfigManager.getInstance().isHotfixEnabled());
            // Reset to 0 so any change shows that a query ran and reported its code.
            BKHomeActivity.patchLoadCode = 0;
            // Two hours back, that is now minus 7,200,000 ms: past the hourly gap, so the next
            // call has to query.
            long stale = System.currentTimeMillis() - 2 * 3600 * 1000L;
            PreferenceUtil.putLong("key_sophix_last_query_time", stale);
            queryPatch.invoke(app);
            assertEquals(SophixManager.CODE_NO_PATCH, BKHomeActivity.patchLoadCode);
            long queried = PreferenceUtil.getLong("key_sophix_last_query_time", 0);
            // A query stores its own time, which is later than the stale value.
            assertTrue(queried > stale);
            // Within the hour: no query.
            BKHomeActivity.patchLoadCode = 0;
            // Called again within the hour: the code stays 0 and the stored time does not move.
            queryPatch.invoke(app);
            assertEquals(0, BKHomeActivity.patchLoadCode);
            assertEquals(queried, PreferenceUtil.getLong("key_sophix_last_query_time", 0));

            setConfig("isOpenHotfix", false);
            AppConfigManager.getInstance().fetchFromServer(null);
            AppRunner.waitFor(() -> !AppConfigManager.getInstance().isHotfixEnabled());
            // The stale time is set again, so only the disabled flag can stop the query.
            PreferenceUtil.putLong("key_sophix_last_query_time", stale);
            queryPatch.invoke(app);
            assertEquals(0, BKHomeActivity.patchLoadCode);
            assertEquals(stale, PreferenceUtil.getLong("key_sophix_last_query_time", 0));
        } finally {
            setConfig("isOpenHotfix", hotfix);
        }
    }

    /** The bottom toast (a TextView under the action bar) and the centre toast (text and icon). */
    @Test
    public void toastsUseTheirLayouts() {
        Toast bottom = ToastUtils.showBottomToast("已加入书架", false);
        assertEquals("已加入书架", ((TextView) bottom.getView()).getText().toString());
        // Pinned to the top across the full width and pushed down by 44 dp, below the action bar.
        assertEquals(Gravity.TOP | Gravity.FILL_HORIZONTAL, bottom.getGravity());
        assertEquals(LogUtil.dipToPixel(44), bottom.getYOffset());
        Toast center = ToastUtils.showCenterToast("签到成功", R.mipmap.bk_group, true);
        assertEquals("签到成功", ((TextView) center.getView().findViewById(R.id.tv_toast_content)).getText().toString());
        assertNotNull(((ImageView) center.getView().findViewById(R.id.iv_toast_icon)).getDrawable());
        assertEquals(Gravity.CENTER, center.getGravity());
        // The test expects a long duration when the last argument is true.
        assertEquals(Toast.LENGTH_LONG, center.getDuration());
        assertSame(center, ShadowToast.getLatestToast());
    }

    /** The controller n's choice list gives the tapped index, -1 on cancel; a plain message shows as a Snackbar. */
    @Test
    public void agentWebControllerChoiceAndMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebParentLayout layout = new WebParentLayout(activity);
        layout.addView(new WebView(activity));
        activity.setContentView(layout);
        // An anonymous subclass whose initializer runs b(layout, activity) as the controller is
        // built.
        n controller = new n() {
            {
                b(layout, activity);
            }
        };
        // Starts at -2 so it cannot be mistaken for a tapped index or the -1 of a cancel.
        int[] chosen = {-2};
        Handler.Callback callback = message -> {
            chosen[0] = message.what;
            return true;
        };
        String[] ways = {"拍照", "相册", "文件"};
        controller.a(layout.getWebView(), "上传", ways, callback);
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((RecyclerView) sheet.findViewById(4097)).getChildAt(2).performClick();
        assertEquals(2, chosen[0]);
        assertFalse(sheet.isShowing());
        controller.a(layout.getWebView(), "上传", ways, callback);
        ShadowLooper.idleMainLooper();
        sheet.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, chosen[0]);

        controller.a("网络连接失败", "warn");
        ShadowLooper.idleMainLooper();
        // The message must be found among the visible texts in the activity's window.
        assertTrue(AppRunner.visibleTexts(activity.getWindow().getDecorView()).contains("网络连接失败"));
    }

    // ---- helpers ----

    public static class ConfigListener {
        /**
         * Counts AppConfigUpdatedEvent deliveries.
         */
        int heard;

        @Subscribe
        public void onConfig(AppConfigUpdatedEvent event) {
            heard++;
        }
    }

    private void push(String scheme) {
        UMessage message = new UMessage();
        // The scheme travels in the message's extra map, where the click handler is given it.
        message.extra.put("scheme", scheme);
        // Passed to the push agent's click handler as a notification tap would be.
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, message);
    }

    /** The last activity started with that class name (earlier ones are passed over). */
    private Intent started(String className) {
        Intent found = null;
        Intent next;
        // Drains every pending started intent, so a later call sees only activities started after
        // this one.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents without a component are skipped.
            if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        // Fails with the class name as message when nothing matched.
        assertNotNull(className, found);
        return found;
    }

    /** Requests to that path from this test's guest. */
    private int requests(String path) {
        int count = 0;
        synchronized (state) {
            for (String[] r : state.requests) {
                // The first field must equal the path and the second must contain vId= with this
                // test's guest name, which leaves out requests from other tests' guests.
                if (r[0].equals(path) && r[1].contains("vId=" + UserInfoStore.getGuestName())) {
                    count++;
                }
            }
        }
        return count;
    }

    private static Dialog awaitDialog(String text) {
        // The latest dialog must be showing and contain the text; the visible texts are searched
        // as one joined string, so a partial match counts.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppRunner.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the guide layer with the given text over the home screen and taps its button. */
    private static void closeGuide(BKHomeActivity home, int text) {
        // Guides queue up, so this waits until the layer shows the wanted text rather than an
        // earlier guide's.
        AppRunner.waitFor(() -> home.findViewById(R.id.home_guide_text) != null
                && home.getString(text).equals(((TextView) home.findViewById(R.id.home_guide_text)).getText().toString()));
        home.findViewById(R.id.home_guide_close).performClick();
    }

    private static void dismiss(Dialog dialog) {
        dialog.dismiss();
        // Idling lets the queue's next step run.
        ShadowLooper.idleMainLooper();
    }

    /** The config fetch that the app's launch started has been stored. */
    private static void awaitLaunchConfig() {
        // A non-empty stored config means the launch fetch has been answered.
        AppRunner.waitFor(() -> PreferenceUtil.getString("key_app_config").length() > 0);
    }

    private JsonElement setConfig(String key, Object value) {
        synchronized (state) {
            // The previous value is returned so callers can restore it; when it was absent it is
            // null, which takes the String branch and is stored as JSON null.
            JsonElement old = state.catalog.appConfig.get(key);
            if (value instanceof JsonElement) {
                state.catalog.appConfig.add(key, (JsonElement) value);
            } else if (value instanceof Boolean) {
                state.catalog.appConfig.addProperty(key, (Boolean) value);
            } else {
                state.catalog.appConfig.addProperty(key, (String) value);
            }
            return old;
        }
    }
}
