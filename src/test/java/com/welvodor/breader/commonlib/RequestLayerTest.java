/*
 * Checks the shared request layer through a few tasks against the AppRunner server. It covers the
 * headers and cookies each request carries, how response codes reach the callback, the dialog
 * shown when a session is ended elsewhere, and the key refresh when the server's key version moves
 * on. setUp launches the home activity and takes the server State, whose requests list is read
 * under its lock. await blocks until a TestCallback reports done and returns it for chaining.
 */
package com.welvodor.breader.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.colossus.common.util.PreferenceUtil;
import com.colossus.common.view.dialog.CustomTextViewDialog;
import com.welvodor.breader.AppRunner;
import com.welvodor.breader.TestBKApplication;
import com.welvodor.breader.TestCallback;
import com.welvodor.breader.bookstore.request.SearchRequest;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.request.UserInfoTask;
import com.welvodor.breader.commonlib.request.login.PhoneLoginTask;
import com.welvodor.breader.commonlib.request.misc.CommentTask;
import com.welvodor.breader.commonlib.request.misc.HotSearchRequest;
import com.welvodor.breader.commonlib.request.misc.RewardTask;
import com.welvodor.breader.view.BKHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBKApplication.class)
public class RequestLayerTest {

    private BKHomeActivity home;
    private State state;

    @Before
    public void setUp() {
        home = AppRunner.launch();
        state = AppRunner.server().state();
    }

    private static TestCallback await(TestCallback callback) {
        AppRunner.waitFor(callback::done);
        return callback;
    }

    /** Headers reach the server; 100 is success, another code fails with the server's message, 101 asks to retry. */
    @Test
    public void tasksSendHeadersAndDispatchCodes() {
        TestCallback hot = new TestCallback();
        new HotSearchRequest(home, hot);
        await(hot);
        assertTrue(hot.succeeded);
        String[] last;
        // Each request entry holds the path first, then two strings the server recorded; the last
        // must carry the guest name, signature version 2 and the server's current key version in
        // that order.
        synchronized (state) {
            last = state.requests.get(state.requests.size() - 1);
        }
        assertEquals("/api/bookstore/hotSearch", last[0]);
        assertTrue(last[1].contains("vId=" + UserInfoStore.getGuestName()));
        assertTrue(last[2].contains("username=" + UserInfoStore.getGuestName() + ";signVersion=2;pkv=" + state.pkv + ";"));

        TestCallback reward = new TestCallback();
        // The reward is refused for the fresh guest, and the server's message must arrive as a
        // non-empty failure.
        new RewardTask(home, "1001", "100000", reward);
        await(reward);
        assertFalse(reward.succeeded);
        assertFalse(reward.failure.isEmpty());

        TestCallback search = new TestCallback();
        // A keyword of only spaces and punctuation draws the retry code, which the callback
        // reports through retried.
        new SearchRequest(home, " !? ", 1, "", "A2", search);
        assertTrue(await(search).retried);
    }

    /** A session ended by a sign-in elsewhere gets 152, and the session-expired dialog shows. */
    @Test
    public void expiredSessionShowsDialog() {
        TestCallback login = new TestCallback();
        new PhoneLoginTask(home, "13800001111", "1234", login);
        assertTrue(await(login).succeeded);
        synchronized (state) {
            // A new session for the same user leaves the app's stored session stale, so its next
            // request is refused.
            state.newSession(state.byPhone("13800001111"));
        }
        TestCallback comment = new TestCallback();
        new CommentTask(home, "1001", "好看", comment);
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomTextViewDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppRunner.visibleTexts(dialog.getWindow().getDecorView()).contains(home.getString(R.string.session_expire)));
        // The callback has not completed while the dialog is showing.
        assertFalse(comment.done());
    }

    /** A stale public key is refused; the task fetches, decrypts and stores the new key and retries. */
    @Test
    public void stalePublicKeyIsRefreshedAndRequestRetried() {
        int stale = state.pkv;
        // The stored key version starts equal to the server's, with 1 as the default if unset;
        // after rotateKey the first request is refused and the task refreshes.
        assertEquals(stale, PreferenceUtil.getInt(EncryptedTask.KEY_RSA_VERSION, 1));
        state.rotateKey();
        TestCallback info = new TestCallback();
        new UserInfoTask(info);
        await(info);
        assertTrue(info.succeeded);
        // Example: a stale version of 1 must be stored as 2 after the retry.
        assertEquals(stale + 1, PreferenceUtil.getInt(EncryptedTask.KEY_RSA_VERSION, 1));
        UserInfo user = UserInfoStore.getInstance().getUserInfo();
        assertEquals(UserInfoStore.getGuestName(), user.getUsername());
    }
}
