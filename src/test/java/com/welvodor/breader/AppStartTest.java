/*
 * Launches the app against the stub server and checks the startup path end to end: a guest is
 * registered and known to the server, the app config's service phone matches the server's value,
 * the splash ad config arrives, and home shows the bookstore tab. A second launch must keep the
 * same guest.
 */
package com.welvodor.breader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.external.AppConfigManager;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.view.BKHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBKApplication.class)
public class AppStartTest {

    /** The launcher registers a guest on the server, the launch work loads both configs, home shows its tabs. */
    @Test
    public void launchRegistersGuestLoadsConfigsAndOpensHome() {
        BKHomeActivity home = AppRunner.launch();
        String guest = UserInfoStore.getGuestName();
        assertFalse(guest.isEmpty());
        State state = AppRunner.server().state();
        // The server state is read under its own lock, since the server changes it while answering
        // requests.
        synchronized (state) {
            assertTrue(state.users.containsKey(guest));
            assertEquals(state.catalog.appConfig.get("servicePhone").getAsString(),
                    AppConfigManager.getInstance().getServicePhone());
        }
        // The ad config arrives separately from launch, so it is waited for rather than assumed.
        AppRunner.waitFor(() -> AdConfigManager.getSplashAdInfo() != null);
        assertTrue(AppRunner.visibleTexts(home.getWindow().getDecorView()).contains("书城"));

        // A later start keeps the stored guest.
        AppRunner.launch();
        // The second launch sees the stored guest name, so no new registration may replace it.
        assertEquals(guest, UserInfoStore.getGuestName());
    }
}
