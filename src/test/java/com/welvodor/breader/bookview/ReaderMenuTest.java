/*
 * Drives the book reader's menu, flip modes, jump bar, chapter buying and listen panel under
 * Robolectric. Each test opens a book with ReaderTest.open, then taps views by id and reads the
 * results back from stored preferences, from private view fields taken by reflection, from the
 * stub server's State, and from Robolectric's toasts, dialogs and started intents. The click and
 * jump helpers, like gesture, wait until reader.isChaptering() is false, so a following assertion
 * sees the loaded chapter. The tests that buy chapters change the guest user in State only while
 * holding the State lock, as every read of State here does.
 */
package com.welvodor.breader.bookview;

import static com.welvodor.breader.bookview.ReaderTest.chapter;
import static com.welvodor.breader.bookview.ReaderTest.gesture;
import static com.welvodor.breader.bookview.ReaderTest.offset;
import static com.welvodor.breader.bookview.ReaderTest.open;
import static com.welvodor.breader.bookview.ReaderTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.colossus.common.util.PreferenceUtil;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.AppRunner;
import com.welvodor.breader.TestBKApplication;
import com.welvodor.breader.bookview.view.BKBookViewActivity;
import com.welvodor.breader.bookview.view.menuView.ReadSettingValues;
import com.welvodor.breader.commonlib.external.UserInfoStore;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBKApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderMenuTest {
    /**
     * The activity under test. Each test sets it, flipModesDrawADragDifferentlyAndHold replaces it
     * when the reader is opened again, and every helper below reads it.
     */
    private BKBookViewActivity reader;

    /**
     * Moves the paused main looper 400 ms forward, so that runnables and animations posted within
     * that span run. A bare performClick would leave them queued.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private View view(int id) {
        return reader.findViewById(id);
    }

    /**
     * Clicks, lets the looper run, then waits until isChaptering() is false. A caller can
     * therefore read chapter(reader) as soon as this returns, even when the click started a
     * chapter load.
     */
    private void click(int id) {
        view(id).performClick();
        idle();
        AppRunner.waitFor(() -> !reader.isChaptering());
    }

    /**
     * A tap at x 160 (DOWN and UP at one point) opens the menu. In these tests a tap at x 300
     * turns forward and one at x 20 turns back, so the x coordinate decides which action runs.
     */
    private void showMenu() {
        gesture(reader, 160, 460, 160, 460);
        idle();
    }

    /**
     * Reads the private int bgColor of the page view by reflection, so this breaks if that field
     * is renamed.
     */
    private int pageBackground() {
        return ReflectionHelpers.getField(view(R.id.fy_bookview), "bgColor");
    }

    /**
     * setProgress alone does not make the reader move. Calling the listener's onStopTrackingTouch,
     * as the end of a real drag would, is what starts the jump. On book 1004, 5000 lands in
     * chapter 2 and 10000 in chapter 3.
     */
    private void jump(int progress) {
        SeekBar bar = (SeekBar) view(R.id.fy_menu_bottom_view_sb_jump);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        AppRunner.waitFor(() -> !reader.isChaptering());
    }

    /** Page ads arrive asynchronously and change how much text a page holds: this class reads with position 5 empty. */
    @Before
    public void withoutPageAds() {
        // The ad config is awaited first so that position 5's entry is present before its hasData
        // is set to 0.
        AppRunner.waitForAdConfig();
        AdConfigManager.getAdPosInfo(5).hasData = 0;
    }

    /** Each menu control changes what the reader shows or keeps. */
    @Test
    public void menuControlsChangeTheReader() throws Exception {
        reader = open("1004", 1);
        showMenu();
        assertEquals(View.VISIBLE, view(R.id.ly_menu_top_view).getVisibility());
        // The menu's buy button stays hidden on this free chapter.
        assertEquals(View.GONE, view(R.id.fy_menu_top_view_btn_buy).getVisibility());

        // The font and line-space buttons are reached through the settings panel, so it is opened
        // first.
        click(R.id.fy_menu_bottom_view_ib_setting);
        // open() stores font index 7. Decreasing once stores 6, a smaller font, so more characters
        // fit on the page and getReadSize grows.
        int size = page(reader).getReadSize();
        click(R.id.fy_menu_bottom_view_btn_font_dec);
        assertEquals(6, PreferenceUtil.get("KeyFontSizeIndex", 0));
        assertTrue(page(reader).getReadSize() > size);
        size = page(reader).getReadSize();
        // The small line-space button stores index 2. Tighter lines again let more text fit than
        // the size taken just before.
        click(R.id.fy_menu_bottom_view_ib_small);
        assertEquals(2, PreferenceUtil.get("KeyLineSpaceIndex", 0));
        assertTrue(page(reader).getReadSize() > size);
        click(R.id.fy_menu_bottom_view_btn_flip2);
        assertEquals(1, PreferenceUtil.get("KeyFlipPageMode", 0));

        // onStartTrackingTouch is called before setProgress, following the order of a user's drag.
        // The window brightness is then expected to be 0.2 within 0.01.
        SeekBar light = (SeekBar) view(R.id.fy_menu_bottom_view_sb_light);
        shadowOf(light).getOnSeekBarChangeListener().onStartTrackingTouch(light);
        light.setProgress(51);
        assertEquals(0.2f, reader.getWindow().getAttributes().screenBrightness, 0.01f);
        // -1 is WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE: ticking the system-light box
        // hands brightness back to the system setting.
        view(R.id.fy_menu_bottom_view_cb_system_light).performClick();
        assertEquals(-1f, reader.getWindow().getAttributes().screenBrightness, 0f);

        // The day screenshot is taken with theme 3 so that it can be compared with the night one.
        click(R.id.fy_menu_bottom_view_ib_theme3);
        assertEquals(ReadSettingValues.BG_COLORS[3], pageBackground());
        AppRunner.screenshot(reader, new File("target/reader-day.png"));
        // Night mode draws BG_COLORS[0] but keeps the day theme. Turning night off again below
        // brings back BG_COLORS[3], not a default.
        click(R.id.fy_menu_bottom_view_ib_night);
        assertTrue(PreferenceUtil.get("SettingThemeNight", false));
        assertEquals(ReadSettingValues.BG_COLORS[0], pageBackground());
        // Tapping the menu's root view closes the menu, so the night screenshot shows only the
        // page.
        view(R.id.fy_menu_root_view).performClick();
        idle();
        AppRunner.screenshot(reader, new File("target/reader-night.png"));
        showMenu();
        click(R.id.fy_menu_bottom_view_ib_night);
        assertFalse(PreferenceUtil.get("SettingThemeNight", true));
        assertEquals(ReadSettingValues.BG_COLORS[3], pageBackground());

        click(R.id.fy_menu_bottom_view_ib_next_chapter);
        assertEquals(2, chapter(reader));
        click(R.id.fy_menu_bottom_view_ib_pre_chapter);
        assertEquals(1, chapter(reader));
        // In the catalogue dialog, item 2 is the third entry. The reader loads chapter 3 after it
        // is clicked.
        click(R.id.fy_menu_bottom_view_ib_menu);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppRunner.waitFor(() -> !reader.isChaptering());
        assertEquals(3, chapter(reader));

        showMenu();
        click(R.id.fy_menu_top_view_btn_more);
        // popupView is a private field of the private menuView, so it is reached by reflection
        // rather than through reader.findViewById.
        View popup = ReflectionHelpers.getField(ReflectionHelpers.getField(reader, "menuView"), "popupView");
        popup.findViewById(R.id.fy_menu_top_view_btn_comment).performClick();
        // The comment dialog's view is a TextView. Its positive button sends the text, and the
        // test waits for the toast that follows.
        ShadowAlertDialog comment = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        ((TextView) comment.getView()).setText("好看");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        click(R.id.fy_menu_top_view_btn_more);
        // Item 0 of the reward dialog is tried with the guest's empty balance, so the toast
        // reports that the reward failed.
        popup.findViewById(R.id.fy_menu_top_view_btn_shang).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppRunner.waitFor(() -> "余额不足，打赏失败".equals(ShadowToast.getTextOfLatestToast()));

        // The detail button starts an activity whose url extra names book 1004. The back button
        // finishes the reader.
        click(R.id.fy_menu_top_view_btn_detail);
        assertTrue(shadowOf(reader).getNextStartedActivity().getStringExtra("url").contains("/page/bookDetail?bookId=1004"));
        click(R.id.fy_menu_top_view_btn_back);
        assertTrue(reader.isFinishing());
    }

    /** Draws the page halfway through a drag to the next page, then lets go and turns back. */
    private Bitmap midDrag() {
        View page = view(R.id.fy_bookview);
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 460, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 440, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 440, 0));
        Bitmap picture = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(picture));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 440, 0));
        gesture(reader, 20, 460, 20, 460);
        return picture;
    }

    /** The two flip modes draw a drag differently, and the chosen one holds when the reader opens again. */
    @Test
    public void flipModesDrawADragDifferentlyAndHold() {
        reader = open("1004", 1);
        // This picture is taken in the mode stored before the flip2 button is clicked.
        Bitmap cover = midDrag();
        showMenu();
        click(R.id.fy_menu_bottom_view_btn_flip2);
        // Closes the menu so that the next drag reaches the page.
        click(R.id.fy_menu_root_view);
        Bitmap slide = midDrag();
        assertFalse(cover.sameAs(slide));
        // The reader is started again with the same intent. A matching picture shows that the flip
        // mode was read back from storage.
        reader = AppRunner.start(BKBookViewActivity.class, reader.getIntent());
        AppRunner.waitFor(() -> page(reader) != null && !reader.isChaptering());
        assertTrue(slide.sameAs(midDrag()));
    }

    /** The font index stops at both ends, the line spacing is kept per index. */
    @Test
    public void clampsFontAndLineSpaceIndexes() {
        reader = open("1004", 1);
        // Stores the highest index before the menu opens, so increasing the font must leave the
        // index unchanged.
        PreferenceUtil.put("KeyFontSizeIndex", ReadSettingValues.FONT_SIZES.length - 1);
        showMenu();
        click(R.id.fy_menu_bottom_view_ib_setting);
        click(R.id.fy_menu_bottom_view_btn_font_inc);
        assertEquals(ReadSettingValues.FONT_SIZES.length - 1, PreferenceUtil.get("KeyFontSizeIndex", 0));
        // Going from index length-1 down to 0 takes length-1 clicks. length+1 clicks gives two
        // extra clicks at the bottom, which must leave the index at 0.
        for (int i = 0; i < ReadSettingValues.FONT_SIZES.length + 1; i++) {
            click(R.id.fy_menu_bottom_view_btn_font_dec);
        }
        assertEquals(0, PreferenceUtil.get("KeyFontSizeIndex", -1));
        assertEquals(String.valueOf(ReadSettingValues.FONT_SIZES[0]), ((TextView) view(R.id.fy_menu_bottom_view_tv_font_size)).getText());
        // The large line-space button stores LINE_SPACE_SCALES[0] as a float under its own key and
        // marks itself selected.
        click(R.id.fy_menu_bottom_view_ib_large);
        assertEquals(ReadSettingValues.LINE_SPACE_SCALES[0], PreferenceUtil.getFloat("KeyLineSpaceScale", 0), 0);
        assertTrue(view(R.id.fy_menu_bottom_view_ib_large).isSelected());
    }

    /** The jump bar shows chapter / total; a jump opens the chapter of that share; rollback returns to where the menu opened. */
    @Test
    public void mapsChaptersToProgressAndRollsBack() {
        reader = open("1004", 1);
        // A tap at x 300 moves to page 2, and its offset is kept to check the rollback.
        gesture(reader, 300, 460, 300, 460);
        int second = offset(reader);
        showMenu();
        TextView percent = (TextView) view(R.id.fy_menu_jump_percent_tv);
        // Page 2 of chapter 1 still shows 0.00%, so the percent does not count progress within a
        // chapter.
        assertEquals("0.00%", percent.getText());
        jump(5000);
        assertEquals(2, chapter(reader));
        jump(10000);
        assertEquals(3, chapter(reader));
        // Rollback returns to the position held when the menu opened, which is chapter 1 at the
        // page-2 offset, not the chapter start.
        click(R.id.fy_menu_jump_percent_ib_rollback);
        assertEquals(1, chapter(reader));
        assertEquals(second, offset(reader));
        // After the menu is closed and opened again, 6667 reads back as 66.67%: the progress shown
        // with two decimals.
        jump(6667);
        view(R.id.fy_menu_root_view).performClick();
        idle();
        showMenu();
        assertEquals("66.67%", percent.getText());
    }

    /** Opens book 1001 at chapter 2 with an empty account (no new-user gift) and turns pages to priced chapter 3. */
    private State toPricedChapter() {
        // Book 1001 is opened at chapter 2, and chapter 3 has a price.
        reader = open("1001", 2);
        State state = AppRunner.server().state();
        // Under the State lock, the guest is marked as already given the new-user gift and is left
        // with no scrolls, so nothing else can pay for chapter 3.
        synchronized (state) {
            State.User visitor = state.users.get(UserInfoStore.getGuestName());
            visitor.newUserGiven = true;
            visitor.scrolls = 0;
        }
        // Up to 10 forward taps are made, stopping once the buy panel shows. The following wait
        // covers a panel that appears only after the last tap.
        for (int i = 0; i < 10 && !buyPanel().isShown(); i++) {
            gesture(reader, 300, 460, 300, 460);
        }
        AppRunner.waitFor(() -> buyPanel().isShown());
        return state;
    }

    /** A priced chapter shows the buy panel with the server's price and balance; a visitor is refused; with balance the buy unlocks it. */
    @Test
    public void buyPanelRefusesWithoutBalanceAndUnlocksAfterPaying() {
        State state = toPricedChapter();
        assertEquals("第三章阿禾", text(R.id.fy_buy_chapter_layout_tv_title));
        assertEquals("10书币或书券", text(R.id.fy_buy_chapter_layout_tv_price));
        assertEquals("0书币 0书券", text(R.id.fy_buy_chapter_layout_tv_balance));
        assertEquals(View.VISIBLE, view(R.id.fy_buy_chapter_layout_btn_charge).getVisibility());

        // With no balance, the buy is refused with a toast. The panel stays, and the current page
        // is still in chapter 2.
        click(R.id.fy_buy_chapter_layout_btn_buy);
        AppRunner.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(buyPanel().isShown());
        assertEquals(2, chapter(reader));
        // Both the charge button and the VIP button start an activity whose url extra holds
        // /page/recharge.
        click(R.id.fy_buy_chapter_layout_btn_charge);
        assertTrue(shadowOf(reader).getNextStartedActivity().getStringExtra("url").contains("/page/recharge"));

        click(R.id.buy_chapter_layout_buy_vip_btn);
        assertTrue(shadowOf(reader).getNextStartedActivity().getStringExtra("url").contains("/page/recharge"));

        synchronized (state) {
            // A balance of 25 covers the price of 10. After this buy and the one-chapter batch buy
            // below, 25 - 10 - 10 = 5, which is the balance checked at the end.
            state.users.get(UserInfoStore.getGuestName()).balance = 25;
        }
        click(R.id.fy_buy_chapter_layout_btn_buy);
        AppRunner.waitFor(() -> !buyPanel().isShown() && chapter(reader) == 3);
        // The page line holds a space between the chapter label and the name, unlike the panel
        // title checked above.
        assertEquals("第三章 阿禾", page(reader).getLine(0).toString());

        // The menu's buy button opens the batch buy from the next chapter: "后1章" buys chapter 4 and shows it.
        showMenu();
        click(R.id.fy_menu_top_view_btn_buy);
        View batch = ShadowDialog.getLatestDialog().findViewById(R.id.fy_buy_batch_layout_ll0);
        assertEquals("后1章", ((TextView) batch.findViewById(R.id.fy_buy_batch_layout_tv0_title)).getText());
        // Only the first batch option is visible, and its buy button buys chapter 4.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.fy_buy_batch_layout_ll1).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.fy_buy_batch_layout_btn_buy).performClick();
        AppRunner.waitFor(() -> chapter(reader) == 4);
        synchronized (state) {
            assertEquals(5, state.users.get(UserInfoStore.getGuestName()).balance);
        }
    }

    /** B6: the reward video's gift (scrolls) pays for the chapter, bought with auto-buy on. */
    @Test
    public void rewardVideoGiftBuysTheChapter() {
        State state = toPricedChapter();
        // The looper is idled inside the wait so that the timers posted by the reward flow run
        // while the chapter change is polled.
        click(R.id.fy_buy_chapter_layout_btn_reward_video);
        AppRunner.waitFor(() -> {
            idle();
            return chapter(reader) == 3;
        });
        // Under the lock, the guest must have an incentive day set and a bought entry keyed as
        // book id, #, chapter number.
        synchronized (state) {
            State.User visitor = state.users.get(UserInfoStore.getGuestName());
            assertTrue(visitor.incentiveDay != null && visitor.bought.contains("1001#3"));
            // The auto-buy box was left unticked.
            assertFalse(visitor.autoBuy.contains("1001"));
        }
    }

    /** During playback the listen panel hides with the menu and a centre tap brings it back; play toggles, stop ends. */
    @Test
    public void listenPanelFollowsPlayback() {
        reader = open("1004", 1);
        showMenu();
        // Opening listening shows the listen panel in place of the settings.
        click(R.id.fy_menu_top_view_btn_listen);
        View panel = view(R.id.fy_menu_listen_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Closing the menu leaves the panel INVISIBLE, not GONE, and the same centre tap as before
        // shows it again.
        click(R.id.fy_menu_root_view);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(view(R.id.fy_menu_root_view).isShown());
        showMenu();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // running is a private field of the listen view, read by reflection. Each play click
        // toggles it.
        click(R.id.fy_menu_listen_view_ib_play);
        assertFalse(ReflectionHelpers.<Boolean>getField(view(R.id.fy_listenview), "running"));
        click(R.id.fy_menu_listen_view_ib_play);
        assertTrue(ReflectionHelpers.<Boolean>getField(view(R.id.fy_listenview), "running"));
        // Voice button 1 stores 1. The 3 passed to get is only the value returned if nothing was
        // stored.
        click(R.id.fy_menu_listen_view_btn_voice1);
        assertEquals(1, PreferenceUtil.get("ListenVoiceValue", 3));
        // Stop clears running and also closes the menu.
        click(R.id.fy_menu_listen_view_ib_stop);
        assertFalse(ReflectionHelpers.<Boolean>getField(view(R.id.fy_listenview), "running"));
        assertFalse(view(R.id.fy_menu_root_view).isShown());
    }

    /**
     * The buy-chapter panel. isShown() on it is what tells a priced chapter's page from a readable
     * one.
     */
    private View buyPanel() {
        return view(R.id.fy_buy_chapter_layout);
    }

    /**
     * Returns the text of a TextView by id as a String, so it can be compared with equals.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
