/*
 * Drives the bookshelf tab of a home screen launched through AppRunner against the replacement
 * server, then checks both the visible grid and the stored state. The local shelf is read back
 * through BookRepository and the server shelf from the guest user in the server's State, so each
 * action can be checked on both sides. The helpers find the BookshelfFragment, its RecyclerView
 * and its adapter, and count rows by view type. Before each click that should start an activity,
 * drainStarted empties the queue of started intents, so getNextStartedActivity returns the one
 * that click produced.
 */
package com.welvodor.breader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.welvodor.breader.AppRunner;
import com.welvodor.breader.TestBKApplication;
import com.welvodor.breader.bookshelf.view.BookshelfFragment;
import com.welvodor.breader.bookshelf.view.adapter.BookshelfAdapter;
import com.welvodor.breader.bookstore.view.storecontrol.IFWebView;
import com.welvodor.breader.bookview.data.BookRepository;
import com.welvodor.breader.commonlib.InteractADActivity;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.external.FlagPrefs;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.manager.StringArrayStore;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.view.loginRegister.BKLoginActivity;
import com.welvodor.breader.view.BKHomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.State;

/** The bookshelf tab, driven through BookshelfFragment in the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBKApplication.class)
public class BookshelfTest {

    /**
     * Target classes given as strings and compared against the component of each started intent.
     */
    private static final String READER = "com.welvodor.breader.bookview.view.BKBookViewActivity";
    private static final String BROWSER = "com.welvodor.breader.bookstore.view.BKMainBrowserActivity";

    /** Preset books from the server land on the local shelf, survive a restart, and a tap opens the reader. */
    @Test
    public void presetBooksAreKeptLocallyAndOpenTheReader() {
        BKHomeActivity home = AppRunner.launch();
        waitForBooks(home, 2);
        // The presets arrive in this order, 1001 before 1003, and the rest of the test relies on
        // that order.
        assertEquals("[1001, 1003]", localIds().toString());
        assertTrue(serverShelf().containsAll(localIds()));
        assertTrue(AppRunner.visibleTexts(grid(home)).containsAll(Arrays.asList("青石镇旧事", "长安月下客")));

        // restart: a new home screen over the same prefs; the server gives the presets only once
        BKHomeActivity again = AppRunner.start(BKHomeActivity.class, new Intent());
        // waitForBooks requires exactly two book rows, so a restart that added the presets a
        // second time would never satisfy this wait.
        waitForBooks(again, 2);

        // Clears the intents queued so far, so the next read returns the reader intent the tap
        // starts.
        drainStarted(again);
        // Position 1 holds book 1003, following the order checked above.
        grid(again).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent reader = shadowOf(again).getNextStartedActivity();
        assertEquals(READER, reader.getComponent().getClassName());
        assertEquals("1003", reader.getStringExtra("bookId"));
        assertEquals("bookshelf", reader.getStringExtra("source"));
        assertEquals("A1,B10", reader.getStringExtra("userPath"));
    }


    /** Long press enters edit mode; select all toggles; the delete bar removes the selected book here and on the server; back leaves edit mode. */
    @Test
    public void editModeSelectsAndDeletes() {
        BKHomeActivity home = AppRunner.launch();
        waitForBooks(home, 2);
        TextView selectAll = (TextView) home.findViewById(R.id.shelf_selectall);
        bookView(home, 0).performLongClick();
        assertTrue(adapter(home).isEditMode());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_bottom_delete_lay).getVisibility());
        // The first tap selects both books and the label turns to cancel; the second deselects
        // them and the label turns back to select all.
        selectAll.performClick();
        assertEquals("取消", selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("全选", selectAll.getText().toString());

        // Nothing is selected now, so tapping book 0 (1001) selects only that book, and the delete
        // bar removes only 1001.
        bookView(home, 0).performClick();
        home.findViewById(R.id.home_bottom_tv_btn).performClick();
        assertEquals("[1003]", localIds().toString());
        // The local deletion is visible at once, but the server's shelf changes asynchronously, so
        // the test polls until the two match.
        AppRunner.waitFor(() -> serverShelf().equals(localIds()));
        assertTrue(adapter(home).isEditMode());

        // Back leaves edit mode here and does not close the screen; with nothing selected, no book
        // is removed.
        home.onBackPressed();
        assertFalse(adapter(home).isEditMode());
        assertEquals(View.GONE, home.findViewById(R.id.home_bottom_delete_lay).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.actionbar_layout).getVisibility());
        assertEquals("[1003]", localIds().toString());
    }

    /** Dragging the first book over the second reorders the shelf and keeps the order. */
    @Test
    public void dragReordersTheShelf() {
        BKHomeActivity home = AppRunner.launch();
        waitForBooks(home, 2);
        RecyclerView grid = grid(home);
        View first = bookView(home, 0);
        View second = bookView(home, 1);
        // The centre of the first item in the grid's coordinates, since getTop and getLeft are
        // relative to the RecyclerView parent.
        float y = first.getTop() + first.getHeight() / 2f;
        float x = first.getLeft() + first.getWidth() / 2f;
        // A down event at that point comes before the long click, so ItemTouchHelper has a touch
        // to start a drag from.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        first.performLongClick();
        // Runs the main looper for 100 ms so the long press can take effect before the moves
        // begin.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The horizontal distance between the two items plus 10 px puts the finger inside the
        // second item; for lefts of 0 and 300, dx is 310.
        float dx = second.getLeft() - first.getLeft() + 10;
        // the first move is taken over by ItemTouchHelper, the next ones drag
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        // The adapter's order changes as soon as the finger lifts.
        assertEquals("1003,1001", adapter(home).getBookIds());
        // The stored order catches up only after the looper has run, so local ids are read after
        // 500 ms of idling.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("[1003, 1001]", localIds().toString());

        // Submit leaves edit mode and keeps the new order.
        home.findViewById(R.id.shelf_submit).performClick();
        assertFalse(adapter(home).isEditMode());
        assertEquals("[1003, 1001]", localIds().toString());
    }

    /** Select all and back empty the shelf (here and on the server); recommendations show, "more" pages them. */
    @Test
    public void emptyShelfShowsRecommendationsPageByPage() {
        final BKHomeActivity home = AppRunner.launch();
        waitForBooks(home, 2);
        bookView(home, 0).performLongClick();
        home.findViewById(R.id.shelf_selectall).performClick();
        // With every book selected, back removes them all; with none selected (as in
        // editModeSelectsAndDeletes) it only leaves edit mode.
        home.onBackPressed();
        assertTrue(localIds().isEmpty());
        AppRunner.waitFor(() -> serverShelf().isEmpty());
        // Recommendations load after the shelf empties, so the test polls for the first
        // TYPE_RECOMMEND row.
        AppRunner.waitFor(() -> count(home, BookshelfAdapter.TYPE_RECOMMEND) > 0);
        assertTrue(AppRunner.visibleTexts(grid(home)).contains("书架空空如也，看看为你推荐的书"));

        // "more" pages on (3 books a page, from page 2; an empty page restarts at 1) until the whole catalogue is shown
        final boolean[] redrawn = {false};
        // Only onChanged is overridden, so only a full data-set change counts as a redraw; range
        // notifications would leave the flag false.
        adapter(home).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        // At most four taps on "more", stopping early once every catalogue book is shown.
        for (int i = 0; i < 4 && count(home, BookshelfAdapter.TYPE_RECOMMEND) < AppRunner.server().state().catalog.books.size(); i++) {
            // Reset before each tap, so the wait sees only the redraw that this tap caused.
            redrawn[0] = false;
            moreView(home).performClick();
            AppRunner.waitFor(() -> redrawn[0]);
        }
        assertEquals(AppRunner.server().state().catalog.books.size(), count(home, BookshelfAdapter.TYPE_RECOMMEND));
        assertTrue(AppRunner.visibleTexts(grid(home)).containsAll(Arrays.asList("山海行记", "晚风与橘子汽水")));
    }

    /** Banner expands with its mask and opens its book; notices, search hint, history, search and sign-in open their pages. */
    @Test
    public void bannerNoticesSearchHintAndButtonsAct() {
        final BKHomeActivity home = AppRunner.launch();
        waitForBooks(home, 2);
        final View banner = home.findViewById(R.id.bookshelf_banner_view);
        final TextView notice = (TextView) home.findViewById(R.id.bookshelf_notice);
        // Each poll advances the main looper by 500 ms, so delayed tasks that show the banner and
        // the notice get to run.
        AppRunner.waitFor(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return banner.getVisibility() == View.VISIBLE && notice.getVisibility() == View.VISIBLE;
        });
        assertEquals("五一阅读季：每日签到领书券", notice.getText().toString());
        // the hint is the first three hot searches
        final TextView hint = (TextView) home.findViewById(R.id.actionbar_search_hint_tv);
        // Waits until at least three words are stored and the hint shows the tab-bar-tab separator
        // between them.
        AppRunner.waitFor(() -> StringArrayStore.getInstance().getValues().length >= 3 && hint.getText().toString().contains("\t|\t"));
        String[] words = StringArrayStore.getInstance().getValues();
        assertTrue(Arrays.asList(words).containsAll(AppRunner.server().state().catalog.hotSearches));
        assertEquals(words[0] + "\t|\t" + words[1] + "\t|\t" + words[2], hint.getText().toString());

        View mask = home.findViewById(R.id.mask_view);
        // The first banner tap expands it and shows the mask; a tap on the mask hides it again;
        // the next banner tap opens the book page.
        banner.performClick();
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        assertEquals(View.GONE, mask.getVisibility());
        banner.performClick();
        assertPage(home, banner, "/page/bookDetail?bookId=1005&source=banner");
        assertPage(home, notice, "/page/notice?id=n1");
        assertPage(home, home.findViewById(R.id.actionbar_history_btn), "/page/history");
        assertPage(home, home.findViewById(R.id.actionbar_search_layout), "/page/search");
        assertPage(home, home.findViewById(R.id.shelf_sign_iv), "/page/signIn");

        // back closes the home screen; its banner stops rotating (Glide refuses a destroyed activity)
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Drives the launched activity through to destroy, then advances seven seconds so that any
        // banner rotation scheduled earlier runs; the test fails only if such a task throws.
        AppRunner.home.pause().stop().destroy();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
    }

    /** The next interact ad's image (an animated GIF) shows; a tap opens InteractADActivity on its page. */
    @Test
    public void interactAdShowsAndOpens() {
        final BKHomeActivity home = AppRunner.launch();
        final ImageView icon = (ImageView) home.findViewById(R.id.bottom_interact_iv);
        // Polls until the icon is shown and Glide has set its drawable.
        AppRunner.waitFor(() -> icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null);
        assertTrue(((GlideDrawable) icon.getDrawable()).isAnimated());
        drainStarted(home);
        icon.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(InteractADActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("interactUrl");
        // The url is the failure message; it must appear somewhere in the catalogue's interact
        // ads.
        assertTrue(url, AppRunner.server().state().catalog.interactAds.toString().contains(url));
        InteractADActivity page = AppRunner.start(InteractADActivity.class, intent);
        WebView web = ((IFWebView) page.findViewById(R.id.browser_webview)).getRefreshableView();
        // The shadow WebView records the last URL loaded into it.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    /** Closing the bind-phone gift pops the bind icon in (it opens login); logging in sends the shelf to the new account. */
    @Test
    public void bindPhoneEntranceAndAccountSwitchSync() {
        // With ads off the home screen's popup queue offers the bind-phone gift (the new-user gift already taken).
        AdConfigManager.setGlobalAdAvailable(false);
        // Both settings are made before launch, so the home screen reads them when it starts.
        FlagPrefs.putBoolean("KEY_HAS_SHOWN_NEW_USER_ACTIVITY", true);
        final BKHomeActivity home = AppRunner.launch();
        waitForBooks(home, 2);
        // an account that already has another book on its server shelf
        final State state = AppRunner.server().state();
        final State.User account;
        // The server's State is locked with its own monitor whenever the test changes or copies
        // it.
        synchronized (state) {
            account = state.newUser(true);
            state.setPhone(account, "13900000001");
            account.shelf.add("1006");
        }

        // Waits for the popup dialog to show, then dismisses it to trigger the bind icon.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        final View bind = home.findViewById(R.id.bottom_bind_phone_iv);
        // Each poll runs 200 ms of the main looper, so the icon's delayed show can complete.
        AppRunner.waitFor(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return bind.getVisibility() == View.VISIBLE;
        });
        drainStarted(home);
        bind.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BKLoginActivity.class.getName(), intent.getComponent().getClassName());

        // Starts the login screen from the intent the bind icon produced.
        BKLoginActivity login = AppRunner.start(BKLoginActivity.class, intent);
        ((EditText) login.findViewById(com.welvodor.breader.R.id.login_phone_et)).setText("13900000001");
        ((EditText) login.findViewById(com.welvodor.breader.R.id.login_code_et)).setText("1234");
        login.findViewById(com.welvodor.breader.R.id.login_btn).performClick();
        // Polls until the local shelf equals the account's server shelf, in the same order; the
        // copy is made under the lock.
        AppRunner.waitFor(() -> {
            synchronized (state) {
                return new ArrayList<>(account.shelf).equals(localIds());
            }
        });
    }

    // ---- helpers ----

    static BookshelfFragment shelf(BKHomeActivity home) {
        // Returns the first BookshelfFragment among the home screen's fragments and fails the test
        // if there is none.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookshelfFragment) {
                return (BookshelfFragment) f;
            }
        }
        throw new AssertionError("no bookshelf tab");
    }

    static RecyclerView grid(BKHomeActivity home) {
        // getView is non-null only once the fragment has created its view.
        return (RecyclerView) shelf(home).getView().findViewById(R.id.recycleView);
    }

    static BookshelfAdapter adapter(BKHomeActivity home) {
        return (BookshelfAdapter) grid(home).getAdapter();
    }

    /**
     * Counts the adapter rows of one view type; book, recommendation and "more" rows share a
     * single adapter.
     */
    static int count(BKHomeActivity home, int type) {
        BookshelfAdapter adapter = adapter(home);
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == type) {
                n++;
            }
        }
        return n;
    }

    /** The item view at a position, once the grid has laid out its last change. */
    static View bookView(final BKHomeActivity home, final int position) {
        // A holder exists only once the grid has laid out that position, so the test polls before
        // taking its itemView.
        AppRunner.waitFor(() -> grid(home).findViewHolderForAdapterPosition(position) != null);
        return grid(home).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the view of the first TYPE_MORE row and fails the test if there is none.
     */
    static View moreView(BKHomeActivity home) {
        BookshelfAdapter adapter = adapter(home);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == BookshelfAdapter.TYPE_MORE) {
                return bookView(home, i);
            }
        }
        throw new AssertionError("no more row");
    }

    /**
     * Drains earlier intents, clicks, then expects the browser activity opened on the API host
     * followed by the page path.
     */
    static void assertPage(BKHomeActivity home, View view, String page) {
        drainStarted(home);
        view.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BROWSER, intent.getComponent().getClassName());
        assertEquals(UserSession.getApiHost() + page, intent.getStringExtra("url"));
    }

    static void waitForBooks(final BKHomeActivity home, final int n) {
        // Requires exactly n book rows and a laid-out holder at position n, the row after the last
        // book; for n = 2, books occupy 0 and 1 and position 2 must exist.
        AppRunner.waitFor(() -> count(home, BookshelfAdapter.TYPE_BOOK) == n && grid(home).findViewHolderForAdapterPosition(n) != null);
    }

    static List<String> localIds() {
        final List<String> ids = new ArrayList<>();
        // ids holds only what the callback has added by the time loadBookshelf returns, and
        // callers compare it at once.
        BookRepository.getInstance().loadBookshelf(new BookRepository.BookLoadCallback() {
            @Override
            public void onLoaded(Object object) {
                // Unchecked cast: the callback hands over an Object that is read as a list of
                // BookInfo.
                for (BookInfo book : (List<BookInfo>) object) {
                    ids.add(book.getBookId());
                }
            }
        });
        return ids;
    }

    static List<String> serverShelf() {
        State state = AppRunner.server().state();
        synchronized (state) {
            // The guest user's shelf, keyed by UserInfoStore.getGuestName(), is copied under the
            // lock so it can be compared later without holding it.
            return new ArrayList<>(state.users.get(UserInfoStore.getGuestName()).shelf);
        }
    }

    static void drainStarted(BKHomeActivity home) {
        // getNextStartedActivity removes the intent it returns, so the loop ends with the queue
        // empty.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drop earlier intents
        }
    }
}
