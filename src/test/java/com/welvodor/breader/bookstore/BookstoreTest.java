/*
 * Exercises the bookstore tab of a freshly launched home screen against the replacement server's
 * catalogue. Each test opens the tab through openStore and reads the tab titles as the visible
 * texts of the indicator view, then compares them with the titles of the server's channels. Tests
 * that change server data do so under the State lock and restore it in a finally block. One test
 * points the HTTP proxy at a port with nothing listening to reach the error path, then puts the
 * original port back before retrying.
 */
package com.welvodor.breader.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvodor.breader.AppRunner;
import com.welvodor.breader.R;
import com.welvodor.breader.TestBKApplication;
import com.welvodor.breader.bookstore.view.BKMainBrowserActivity;
import com.welvodor.breader.bookstore.view.BookstoreFragment;
import com.welvodor.breader.bookstore.view.storetabs.BookstoreSubFragment;
import com.welvodor.breader.commonlib.external.FlagPrefs;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.commonlib.view.loginRegister.BKLoginActivity;
import com.welvodor.breader.view.BKHomeActivity;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The bookstore tab of the home screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBKApplication.class)
public class BookstoreTest {

    /**
     * Preferences key that holds the cached channel list; tests check the cache by searching its
     * text.
     */
    private static final String CHANNEL_CACHE = "PREFERENCE_BOOKSTORE_CHANNEL_LIST_DATA";

    /** The server's channels become tabs; a later start shows the cached ones first; ChangeTabEvent switches. */
    @Test
    public void channelTabsFromServerThenFromCache() {
        // Read before launch, while the titles are still the catalogue's own.
        List<String> titles = serverChannelTitles();
        BookstoreFragment store = openStore(AppRunner.launch());
        AppRunner.waitFor(() -> tabs(store).equals(titles));
        // The server's list has reached the cache once a channel title, here the second, appears
        // in it.
        assertTrue(FlagPrefs.getString(CHANNEL_CACHE).contains(titles.get(1)));
        ViewPager pager = (ViewPager) store.getView().findViewById(R.id.moretab_viewPager);
        // The pager opens on the first channel marked isDefault.
        int defaultTab = 0;
        while (!channel(defaultTab).isDefault) {
            defaultTab++;
        }
        assertEquals(defaultTab, pager.getCurrentItem());
        // A link that asks for a channel switches to its tab (and a store tab bound later opens on it, below).
        Router.navigate("breader://www.app.example/home/bookstore?channelId=" + channel(2).channelId, null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        // The same navigation also starts an activity whose tab extra is 1.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("tab", 0));

        // The server renames a channel: the next start shows the cached titles at once, then the server's.
        State.Channel renamed = channel(3);
        // The rename is undone in the finally block below.
        String oldTitle = renamed.title;
        synchronized (AppRunner.server().state()) {
            renamed.title = oldTitle + "精选";
        }
        try {
            BookstoreFragment again = openStore(AppRunner.launch());
            // Right after launch the cached titles show, and the pager reopens on tab 2, the
            // channel chosen by the earlier link.
            assertEquals(titles, tabs(again));
            assertEquals(2, ((ViewPager) again.getView().findViewById(R.id.moretab_viewPager)).getCurrentItem());
            // When the server's answer arrives, the renamed title replaces the cached one at index
            // 3.
            AppRunner.waitFor(() -> tabs(again).get(3).equals(oldTitle + "精选"));
        } finally {
            synchronized (AppRunner.server().state()) {
                renamed.title = oldTitle;
            }
        }
    }

    /** Error path: no channels and no answer shows the empty view; tapping it asks again. */
    @Test
    public void emptyViewRetriesTheChannelList() throws Exception {
        BKHomeActivity home = AppRunner.launch();
        String port = System.getProperty("http.proxyPort");
        // Opening and then closing a socket on port 0 yields a free port with nothing listening,
        // so requests through the proxy fail.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        BookstoreFragment store;
        View empty;
        try {
            store = openStore(home);
            // The empty layout may be added only after the failed request, so the test polls for
            // it.
            AppRunner.waitFor(() -> store.getView().findViewById(R.id.bookstore_empty_layout) != null);
            empty = store.getView().findViewById(R.id.bookstore_empty_layout);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertTrue(tabs(store).isEmpty());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The proxy port is restored by now, so the retry reaches the server and fills the tabs.
        empty.performClick();
        AppRunner.waitFor(() -> tabs(store).equals(serverChannelTitles()));
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** A channel's page lists the channel's books, the next page appended once the list is scrolled to its end; a tap opens the book's detail page. */
    @Test
    public void channelPageListsItsBooksAndOpensDetail() {
        BookstoreFragment store = openStore(AppRunner.launch());
        State.Channel first = channel(0);
        // Waits for this channel's page to exist and to hold its first items.
        AppRunner.waitFor(() -> page(store, first.channelId) != null && page(store, first.channelId).getCount() > 0);
        ListView list = page(store, first.channelId);
        // Each poll scrolls to the last row, which asks for the next page, until the list holds
        // every book of the channel.
        AppRunner.waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            return list.getCount() == first.bookIds.size();
        });
        State state = AppRunner.server().state();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row's item is the book's name, in the channel's order.
            assertEquals(state.book(first.bookIds.get(i)).bookName, list.getItemAtPosition(i));
        }
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BKMainBrowserActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(UserSession.getApiHost() + "/page/bookDetail?bookId=" + first.bookIds.get(0) + "&source=bookstore",
                detail.getStringExtra("url"));
    }

    /** The channel dialog loads the channels; the choice becomes the tabs and stays for the next start. */
    @Test
    public void channelChoiceIsKeptForTheNextStart() {
        List<String> titles = serverChannelTitles();
        BookstoreFragment store = openStore(AppRunner.launch());
        AppRunner.waitFor(() -> tabs(store).equals(titles));
        store.getView().findViewById(R.id.button_more_columns).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<View> boxes = new ArrayList<>();
        // boxes is cleared on each poll because find appends; the wait ends when there is one
        // checkbox per channel.
        AppRunner.waitFor(() -> {
            boxes.clear();
            return find(dialog.getWindow().getDecorView(), CheckBox.class, boxes).size() == titles.size();
        });
        ((CheckBox) boxes.get(2)).setChecked(false);
        List<View> texts = find(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>());
        for (View text : texts) {
            // Clicks the confirm button, found by its text.
            if ("确定".equals(((TextView) text).getText().toString())) {
                text.performClick();
            }
        }
        List<String> chosen = new ArrayList<>(titles);
        chosen.remove(2);
        AppRunner.waitFor(() -> tabs(store).equals(chosen));
        assertFalse(dialog.isShowing());

        // Next start: the choice again, also after the server's (changed) list has come in.
        State.Channel renamed = channel(0);
        String oldTitle = renamed.title;
        synchronized (AppRunner.server().state()) {
            renamed.title = oldTitle + "新";
        }
        try {
            BookstoreFragment again = openStore(AppRunner.launch());
            // The kept choice shows at the next start and still shows after the server's renamed
            // list reaches the cache; the rename does not replace the chosen titles.
            assertEquals(chosen, tabs(again));
            AppRunner.waitFor(() -> FlagPrefs.getString(CHANNEL_CACHE).contains(oldTitle + "新"));
            assertEquals(chosen, tabs(again));
        } finally {
            synchronized (AppRunner.server().state()) {
                renamed.title = oldTitle;
            }
        }
    }

    /** The gift asks for a login first; logged in, the claim shows the server's message and hides the gift. */
    @Test
    public void giftClaimAsksForLoginFirst() {
        BookstoreFragment store = openStore(AppRunner.launch());
        View gift = store.getView().findViewById(R.id.fy_store_gift_iv);
        assertEquals(View.VISIBLE, gift.getVisibility());
        gift.performClick();
        Intent loginIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BKLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        BKLoginActivity login = AppRunner.start(BKLoginActivity.class, loginIntent);
        // "139" followed by the first eight digits of nanoTime makes an 11-digit phone number; a
        // nanoTime of 123456789012 gives 13912345678.
        String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_code_et)).setText("1234");
        login.findViewById(R.id.login_btn).performClick();
        // The second gift tap must come after the login has finished.
        AppRunner.waitFor(login::isFinishing);

        gift.performClick();
        AppRunner.waitFor(() -> gift.getVisibility() == View.GONE);
        State state = AppRunner.server().state();
        synchronized (state) {
            // The claim is recorded on the server user that has this phone.
            assertTrue(state.byPhone(phone).giftClaimed);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }

    private static BookstoreFragment openStore(BKHomeActivity home) {
        // Switches to the bookstore tab, then returns its fragment or fails the test if there is
        // none.
        home.findViewById(R.id.home_tab_bookstore).performClick();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookstoreFragment) {
                return (BookstoreFragment) fragment;
            }
        }
        throw new AssertionError("no bookstore tab");
    }

    private static List<String> tabs(BookstoreFragment store) {
        return AppRunner.visibleTexts(store.getView().findViewById(R.id.moretab_indicator));
    }

    /**
     * Returns null until a sub-fragment for that channel exists, so callers poll on it.
     */
    private static ListView page(BookstoreFragment store, String channelId) {
        for (Fragment fragment : store.getChildFragmentManager().getFragments()) {
            if (fragment instanceof BookstoreSubFragment && channelId.equals(((BookstoreSubFragment) fragment).getChannelId())) {
                return (ListView) fragment.getView();
            }
        }
        return null;
    }

    private static State.Channel channel(int index) {
        return AppRunner.server().state().catalog.channels.get(index);
    }

    private static List<String> serverChannelTitles() {
        List<String> titles = new ArrayList<>();
        for (State.Channel channel : AppRunner.server().state().catalog.channels) {
            titles.add(channel.title);
        }
        return titles;
    }

    /**
     * Walks the view tree depth-first, starting with the view itself, and adds each instance of
     * the type to into, which it also returns.
     */
    private static List<View> find(View view, Class<?> type, List<View> into) {
        if (type.isInstance(view)) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
        return into;
    }
}
