/*
 * Runs the reading screen's overlay menu, which is inflated from a stub into the host activity.
 * The menu has a top bar, a bottom bar, a settings panel, a listen panel and a pop-up that is
 * built when first needed. Most button taps go through onClick, which either forwards the action
 * to MenuActionListener or changes typesetting, theme, flip mode or brightness. Those choices are
 * persisted through PreferenceUtil so that show can restore them the next time the menu opens.
 * show and hide run fade animations and return early while the shared animating flag is set. The
 * static status-bar helpers share statusBarView: applyNightStatusBar stores it, restoreStatusBar
 * reads it and release clears it.
 */
package com.welvodor.breader.bookview.view.menuView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.colossus.common.AppContextHolder;
import com.colossus.common.util.LogUtil;
import com.colossus.common.util.PreferenceUtil;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.theme.BookViewTheme;
import com.welvodor.breader.bookview.view.BKBookViewActivity;
import com.welvodor.breader.bookview.view.bookView.BookViewManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

/**
 * One id switch in onClick handles every button registered in initViews and initPopup. The listen
 * panel's buttons and all seek bars get their own anonymous listeners instead.
 */
@SuppressWarnings("deprecation")
@NBSInstrumented
public class MenuView implements View.OnClickListener {
    /**
     * Host activity, cast to BKBookViewActivity whenever the night theme is switched, so it has to
     * be that type. release sets it to null.
     */
    protected Activity activity;
    /**
     * Root of the inflated stub; every child view is looked up through it, usually again on each
     * call rather than cached.
     */
    protected View menuView;
    private LinearLayout topLayout;

    /**
     * The four panels stacked in menuView. show fades in the top and bottom bars, while
     * showSettings and showListenPanel fade them out and reveal their own panel.
     */
    private LinearLayout listenLayout;
    private LinearLayout settingLayout;
    private LinearLayout bottomLayout;

    /**
     * Built once by initPopup and reused. The comment and reward branches of onClick dismiss it
     * after notifying the listener.
     */
    private PopupWindow popupWindow;
    private View popupView;

    /**
     * Assigned only in showListenPanel. The speed seek bar and the saving path of selectVoice set
     * its icon, so they depend on the listen panel having been shown first.
     */
    private ImageButton playButton;

    /**
     * Index into ReadSettingValues.FONT_SIZES. show reloads it from KeyFontSizeIndex, and the
     * increase and decrease methods clamp it to the array bounds.
     */
    private int fontSizeIndex = 4;
    /**
     * 间距从大到小 0-2
     */
    private int lineSpaceIndex = 1;
    private final int maxIndex = 3;

    private TextView fontSizeText;

    /**
     * Chapter-based percentage in the range 0 to 100, computed in show. jumpToProgress resets the
     * seek bar back to this value.
     */
    private float jumpProgress;

    /**
     * These three fields hold the reading position captured when show runs. jumpToProgress passes
     * them to onRollback so the reader can return there after dragging the progress bar.
     */
    private int chapterNum;
    private int elementNum;
    private int elementOffset;
    private Button flip1Button;
    private Button flip2Button;
    /**
     * 标记是否处于执行动画状态
     */
    private boolean animating;

    private MenuActionListener listener;
    /**
     * Cached copy of the SettingThemeNight preference. initLightPanel uses it to choose which
     * brightness key to read and write. show and setTheme(apply) refresh it.
     */
    private boolean nightMode = false;

    /**
     * Returns false from the moment showListenPanel runs until the listen panel's stop button is
     * tapped.
     */
    public boolean isIdle() {
        return idle;
    }

    /**
     * 标记是否处于有语音在播放的状态
     */
    private boolean idle = true;

    /**
     * Anchor view that showMorePopup drops the pop-up below.
     */
    private View moreButtonView;
    private View buyView;

    public MenuView(Activity activity, MenuActionListener listener) {
        this.activity = activity;
        this.listener = listener;
        // A ViewStub is replaced by its layout when inflated, so the stub id resolves only once
        // per activity layout. Only one MenuView can therefore be built per inflated activity.
        menuView = ((ViewStub) activity.findViewById(R.id.fy_menu_view)).inflate();

        initViews();
    }

    private void initViews() {
        applyStatusStyle(menuView);

        // A tap on the root, outside the bars and panels, closes the menu.
        menuView.findViewById(R.id.fy_menu_root_view).setOnClickListener(this);

        topLayout = (LinearLayout) menuView.findViewById(R.id.ly_menu_top_view);
        bottomLayout = (LinearLayout) menuView.findViewById(R.id.fy_menu_bottom_view);
        settingLayout = (LinearLayout) menuView.findViewById(R.id.fy_menu_setting_view);
        listenLayout = (LinearLayout) menuView.findViewById(R.id.fy_menu_listen_view);
        fontSizeText = (TextView) menuView.findViewById(R.id.fy_menu_bottom_view_tv_font_size);

        buyView = menuView.findViewById(R.id.fy_menu_top_view_btn_buy);
        buyView.setOnClickListener(this);

        menuView.findViewById(R.id.fy_menu_top_view_btn_detail).setOnClickListener(this);
        moreButtonView = menuView.findViewById(R.id.fy_menu_top_view_btn_more);
        moreButtonView.setOnClickListener(this);
        menuView.findViewById(R.id.fy_menu_top_view_btn_back).setOnClickListener(this);
        menuView.findViewById(R.id.fy_menu_top_view_btn_listen).setOnClickListener(this);
        menuView.findViewById(R.id.fy_menu_jump_percent_ib_rollback).setOnClickListener(this);

        menuView.findViewById(R.id.fy_menu_bottom_view_ib_pre_chapter).setOnClickListener(this);
        menuView.findViewById(R.id.fy_menu_bottom_view_ib_next_chapter).setOnClickListener(this);
        menuView.findViewById(R.id.fy_menu_bottom_view_ib_menu).setOnClickListener(this);
        menuView.findViewById(R.id.fy_menu_bottom_view_ib_night).setOnClickListener(this);
        menuView.findViewById(R.id.fy_menu_bottom_view_ib_setting).setOnClickListener(this);
        menuView.findViewById(R.id.iv_book_view_feedback).setOnClickListener(this);

        menuView.findViewById(R.id.fy_menu_bottom_view_btn_font_dec).setOnClickListener(this);
        menuView.findViewById(R.id.fy_menu_bottom_view_btn_font_inc).setOnClickListener(this);

        menuView.findViewById(R.id.fy_menu_bottom_view_btn_flip1).setOnClickListener(this);
        menuView.findViewById(R.id.fy_menu_bottom_view_btn_flip2).setOnClickListener(this);

        menuView.findViewById(R.id.fy_menu_bottom_view_ib_large).setOnClickListener(this);
        menuView.findViewById(R.id.fy_menu_bottom_view_ib_mid).setOnClickListener(this);
        menuView.findViewById(R.id.fy_menu_bottom_view_ib_small).setOnClickListener(this);

        menuView.findViewById(R.id.fy_menu_bottom_view_ib_theme1).setOnClickListener(this);
        menuView.findViewById(R.id.fy_menu_bottom_view_ib_theme2).setOnClickListener(this);
        menuView.findViewById(R.id.fy_menu_bottom_view_ib_theme3).setOnClickListener(this);
        menuView.findViewById(R.id.fy_menu_bottom_view_ib_theme4).setOnClickListener(this);
        menuView.findViewById(R.id.fy_menu_bottom_view_ib_theme5).setOnClickListener(this);
    }

    private void applyStatusStyle(View menuView) {

        BookViewTheme.setActivity(activity);

        BookViewTheme.applyMenuTheme(menuView);
    }

    @Override
    public void onClick(View view) {
        // The instrumentation enter and exit calls bracket the whole id switch, so every branch
        // falls through to the exit call at the end.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        int viewId = view.getId();
        if (viewId == R.id.fy_menu_root_view) {
            hide();
            // top
        } else if (viewId == R.id.fy_menu_top_view_btn_detail) {
            // Top-bar actions fire only while the top bar is visible. After the exit animations of
            // hide or showSettings it is INVISIBLE, and after showListenPanel it is GONE, so taps
            // in those states are dropped.
            if (topLayout.getVisibility() == View.VISIBLE) {
                listener.onBookDetail();
            }
        } else if (viewId == R.id.fy_menu_top_view_btn_more) {
            showMorePopup();
        } else if (viewId == R.id.fy_menu_top_view_btn_back) {
            if (topLayout.getVisibility() == View.VISIBLE) {
                listener.onBack();
            }
        } else if (viewId == R.id.fy_menu_top_view_btn_buy) {
            if (topLayout.getVisibility() == View.VISIBLE) {
                listener.onBuy();
            }
        } else if (viewId == R.id.fy_menu_top_view_btn_listen) {
            if (topLayout.getVisibility() == View.VISIBLE) {
                // Opening the listen panel from the top bar animates the bars away. pause is
                // false, so the play button starts with the pause icon.
                showListenPanel(false, false);
            }
            // top more popup
        } else if (viewId == R.id.fy_menu_top_view_btn_comment) {
            // These two ids exist only inside the pop-up view, whose buttons initPopup routes back
            // to this method, so popupWindow is already built when these branches run.
            listener.onComment();
            popupWindow.dismiss();
        } else if (viewId == R.id.fy_menu_top_view_btn_shang) {
            listener.onReward();
            popupWindow.dismiss();

            // bottom
        } else if (viewId == R.id.fy_menu_jump_percent_ib_rollback) {
            // Restores the bar to the position captured at show and asks the listener to go back
            // there.
            jumpToProgress();
        } else if (viewId == R.id.fy_menu_bottom_view_ib_pre_chapter) {
            listener.onPrevChapter();
        } else if (viewId == R.id.fy_menu_bottom_view_ib_next_chapter) {
            listener.onNextChapter();
        } else if (viewId == R.id.fy_menu_bottom_view_ib_menu) {
            listener.onShowCatalog();
        } else if (viewId == R.id.fy_menu_bottom_view_ib_night) {
            toggleNightMode((ImageButton) view);
        } else if (viewId == R.id.fy_menu_bottom_view_ib_setting) {
            showSettings();

            // bottom/settings
        } else if (viewId == R.id.fy_menu_bottom_view_btn_font_dec) {
            decreaseFontSize();
        } else if (viewId == R.id.fy_menu_bottom_view_btn_font_inc) {
            increaseFontSize();
        } else if (viewId == R.id.fy_menu_bottom_view_btn_flip1) {
            // Mode 0 is persisted before the listener is told. Both button styles are then
            // recomputed from the stored night flag, and the selected button gets the highlight
            // drawable.
            PreferenceUtil.put("KeyFlipPageMode", 0);
            listener.onFlipModeChange(0);

            flip1Button = (Button) menuView.findViewById(R.id.fy_menu_bottom_view_btn_flip1);
            flip2Button = (Button) menuView.findViewById(R.id.fy_menu_bottom_view_btn_flip2);
            if (PreferenceUtil.get("SettingThemeNight", false)) {
                flip1Button.setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color_night));
                flip2Button.setTextColor(AppContextHolder.context.getResources().getColor(R.color.bk_text_color_night));
                flip1Button.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select_night);
                flip2Button.setBackgroundResource(R.drawable.setting_btn_bg_selector_night);
            } else {
                flip1Button.setTextColor(0xFFF34934);
                flip1Button.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select);
                flip2Button.setTextColor(0xFF666666);
                flip2Button.setBackgroundResource(R.drawable.setting_btn_bg_selector);
            }
        } else if (viewId == R.id.fy_menu_bottom_view_btn_flip2) {
            // Mirror of the branch above for mode 1, with the two buttons' styles swapped.
            PreferenceUtil.put("KeyFlipPageMode", 1);
            listener.onFlipModeChange(1);
            flip1Button = (Button) menuView.findViewById(R.id.fy_menu_bottom_view_btn_flip1);
            flip2Button = (Button) menuView.findViewById(R.id.fy_menu_bottom_view_btn_flip2);
            if (PreferenceUtil.get("SettingThemeNight", false)) {
                flip2Button.setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color_night));
                flip1Button.setTextColor(AppContextHolder.context.getResources().getColor(R.color.bk_text_color_night));
                flip2Button.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select_night);
                flip1Button.setBackgroundResource(R.drawable.setting_btn_bg_selector_night);
            } else {
                flip1Button.setTextColor(0xFF666666);
                flip1Button.setBackgroundResource(R.drawable.setting_btn_bg_selector);
                flip2Button.setTextColor(0xFFF34934);
                flip2Button.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select);
            }
        } else if (viewId == R.id.fy_menu_bottom_view_ib_large) {
            // Line-space indices run 0, 1, 2 for the large, mid and small buttons. setLineSpace
            // with apply true ignores a tap on the already selected button.
            setLineSpace(0, true);
        } else if (viewId == R.id.fy_menu_bottom_view_ib_mid) {
            setLineSpace(1, true);
        } else if (viewId == R.id.fy_menu_bottom_view_ib_small) {
            setLineSpace(2, true);
        } else if (viewId == R.id.fy_menu_bottom_view_ib_theme1) {
            // Day theme taps clear the ad night mode before the theme changes, the same as
            // toggleNightMode does when going to day.
            clearAdNightMode();
            setTheme(1, true);
        } else if (viewId == R.id.fy_menu_bottom_view_ib_theme2) {
            clearAdNightMode();
            setTheme(2, true);
        } else if (viewId == R.id.fy_menu_bottom_view_ib_theme3) {
            clearAdNightMode();
            setTheme(3, true);
        } else if (viewId == R.id.fy_menu_bottom_view_ib_theme4) {
            clearAdNightMode();
            setTheme(4, true);
        } else if (viewId == R.id.fy_menu_bottom_view_ib_theme5) {
            clearAdNightMode();
            setTheme(5, true);
        } else if (viewId == R.id.iv_book_view_feedback) {
            // Feedback is forwarded only when a listener is set and the bottom bar is visible.
            if (listener != null && bottomLayout.getVisibility() == View.VISIBLE) {
                listener.onFeedback();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Turns the ad night mode off only when global ads are available; otherwise it does nothing.
     */
    private void clearAdNightMode() {
        if (AdConfigManager.isGlobalAdAvailable()) {
            BookViewManager.setAdNightMode(false);
        }
    }

    public boolean isMenuVisible() {
        return menuView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns at once while an animation runs. When isListening is true, only the listen panel is
     * shown, without animation, and the return comes before the position, progress and settings
     * are refreshed.
     */
    public void show(BookInfo bookInfo, boolean isListening, boolean pause) {
        if (animating)
            return;

        if (isListening) {
            showListenPanel(pause, true);
            return;
        }


        // recheck progress
        chapterNum = bookInfo.getChapterNum();
        // These values are captured fresh on every show, so a rollback always targets the position
        // the menu was opened at.
        elementNum = bookInfo.getElementNum();
        elementOffset = bookInfo.getElementOffset();

        // The root becomes visible here, but the two bars are made visible in onAnimationStart
        // below.
        LogUtil.setStatusBarVisible(activity, true);
        menuView.setVisibility(View.VISIBLE);
        // 兼容性处理
        try {
            // Uses reflection to OR a flag bit, read from one hidden LayoutParams field, into
            // another hidden field of the window attributes, then writes them back. Where those
            // fields do not exist, the exception is printed and this step is skipped.
            Window window = activity.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                meizuFlags.setInt(lp, value | bit);
                window.setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Reads a flag constant from a hidden LayoutParams class by reflection and passes it
            // to the window's setExtraFlags. Any lookup or invoke failure is caught and printed
            // like above.
            Class clazz = activity.getWindow().getClass();
            Class layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParamsClass);
            Method setExtraFlagsMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
            setExtraFlagsMethod.invoke(activity.getWindow(), 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From API 23 the status bar is black with the light-status-bar flag set.
        // setSystemUiVisibility replaces the whole flag set, so it also clears the low-profile
        // flag set by applyNightStatusBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.black));
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // One Animation instance is started on both bars. Its listener sets animating on start and
        // clears it on end, and show or hide calls made in between return early.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bk_anim_alpha_enter);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });

        topLayout.startAnimation(animation);
        bottomLayout.startAnimation(animation);
        // reset jump progress
        float progress;
        // Worked examples: chapter 5 of 20 gives 25.0. Chapter 1 or lower gives 0. Chapter 21 of
        // 20 gives 100. A total of 0 gives 0.
        float currChapterNum = bookInfo.getChapterNum();
        float chapterTotalNum = bookInfo.getChapterTotalNum();
        if (currChapterNum <= 1f) {
            progress = 0f;
        } else if (currChapterNum > chapterTotalNum && chapterTotalNum > 0) {
            progress = 100f;
        } else if (currChapterNum <= 0 || chapterTotalNum <= 0) {
            progress = 0f;
        } else {
            progress = currChapterNum / chapterTotalNum * 100;
        }
        setJumpProgress(progress);

        // reset bottom buttons
        lineSpaceIndex = PreferenceUtil.get("KeyLineSpaceIndex", 1);
        // With apply false, this only redraws the line-space buttons for the stored index; no
        // typeset callback is made.
        setLineSpace(lineSpaceIndex, false);

        // The stored index is used directly as a FONT_SIZES subscript, so it has to lie within
        // that array.
        fontSizeIndex = PreferenceUtil.get("KeyFontSizeIndex", 4);
        fontSizeText.setText(String.valueOf(ReadSettingValues.FONT_SIZES[fontSizeIndex]));

        // night/light
        nightMode = PreferenceUtil.get("SettingThemeNight", false);
        ImageButton imageButton = (ImageButton) menuView.findViewById(R.id.fy_menu_bottom_view_ib_night);
        // Night mode draws theme index 0, which has no theme button, so none is highlighted.
        // Otherwise the stored theme index is used, defaulting to 2. apply is false, so nothing is
        // persisted here.
        if (nightMode) {
            imageButton.setImageResource(R.mipmap.bk_arraw_light);
            setTheme(0, false);
            BookViewTheme.applyNightStyle();
        } else {
            imageButton.setImageResource(R.mipmap.bk_arraw_night);
            setTheme(PreferenceUtil.get("KeyThemeIndex", 2), false);
            BookViewTheme.applyDayStyle();
        }

        BookViewTheme.applyFlipModeTheme(menuView);
        // The buy button is shown only for books that are not free.
        setBuyVisible(!bookInfo.isFree());
    }

    /**
     * show passes !isFree, so the button appears only for books that are not free.
     */
    public void setBuyVisible(boolean visible) {
        buyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns while an animation runs. Otherwise the settings and listen panels are hidden at
     * once, and the two bars fade out before the root is hidden in onAnimationEnd.
     */
    public void hide() {
        if (animating)
            return;

        LogUtil.setStatusBarVisible(activity, false);

        settingLayout.setVisibility(View.INVISIBLE);

        // The listen panel is hidden too; during playback a centre tap shows it again.
        listenLayout.setVisibility(View.INVISIBLE);

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bk_anim_alpha_exit);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topLayout.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.INVISIBLE);
                menuView.setVisibility(View.INVISIBLE);
                animating = false;
            }
        });

        if (topLayout.getVisibility() == View.VISIBLE) {
            topLayout.startAnimation(animation);
        } else {
            // No exit animation will run here, so nothing would hide the root. It is hidden at
            // once.
            menuView.setVisibility(View.INVISIBLE);
        }
        // Same as for the top bar: when the bottom bar is not visible, no exit animation will run
        // on it, so the root is hidden immediately.
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.startAnimation(animation);
        } else {
            menuView.setVisibility(View.INVISIBLE);
        }
        // About 300 ms later the night system-bar styling is reapplied. applyNightStatusBar acts
        // only when the night setting is on.
        settingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyNightStatusBar(activity);
            }
        }, 300);
    }


    /**
     * Resets the bar and text to jumpProgress from show, then hands the position saved at show to
     * onRollback. For example, jumpProgress 25.0 gives bar progress 2500 and the text "25.00%".
     */
    private void jumpToProgress() {
        SeekBar seekBar = (SeekBar) menuView.findViewById(R.id.fy_menu_bottom_view_sb_jump);
        seekBar.setProgress((int) (jumpProgress * 100));
        TextView percentText = (TextView) menuView.findViewById(R.id.fy_menu_jump_percent_tv);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        percentText.setText(decimalFormat.format(jumpProgress) + "%");

        listener.onRollback(chapterNum, elementNum, elementOffset);
    }


    /**
     * The seek bar works in hundredths of a percent. For example, 37.5 becomes progress 3750 and
     * the text "37.50%".
     */
    private void setJumpProgress(float  progress) {
        jumpProgress = progress;
        final SeekBar seekBar = (SeekBar) menuView.findViewById(R.id.fy_menu_bottom_view_sb_jump);
        final TextView percentText = (TextView) menuView.findViewById(R.id.fy_menu_jump_percent_tv);

        seekBar.setProgress((int) (progress * 100));
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        percentText.setText(decimalFormat.format(progress) + "%");

        // A new listener replaces the old one on every show. While dragging, only the label
        // follows the bar; the listener is told once, when the drag stops.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts back to a percentage. For example, bar progress 3750 is reported as
                // 37.5.
                float progress = seekBar.getProgress() / 100f;

                listener.onJumpProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                percentText.setText(new DecimalFormat("0.00").format(seekBar.getProgress() / 100f) + "%");
            }
        });
    }

    /**
     * 随页面一起翻动的进度条
     */
    public void setProgressView(float progress) {
        // Moves the bar and text as pages turn, without touching jumpProgress or the saved
        // position, so a rollback still targets where the menu was opened.
        final SeekBar seekBar = (SeekBar) menuView.findViewById(R.id.fy_menu_bottom_view_sb_jump);
        TextView percentText = (TextView) menuView.findViewById(R.id.fy_menu_jump_percent_tv);
        seekBar.setProgress((int) (progress * 100));
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        percentText.setText(decimalFormat.format(progress) + "%");
    }

    /**
     * Decides the direction from the stored SettingThemeNight preference, not from the nightMode
     * field.
     */
    private void toggleNightMode(ImageButton imageButton) {
        boolean nightMode = PreferenceUtil.get("SettingThemeNight", false);
        if (nightMode) {  //白天
            imageButton.setImageResource(R.mipmap.bk_arraw_night);
            // Switching to day clears the ad night mode, and switching to night sets it. Both
            // happen only when global ads are available.
            if (AdConfigManager.isGlobalAdAvailable()) {
                BookViewManager.setAdNightMode(false);
            }

            // Returns to the stored day theme, defaulting to 2. With apply true, this persists
            // SettingThemeNight as false.
            setTheme(PreferenceUtil.get("KeyThemeIndex", 2), true);
            BookViewTheme.applyDayStyle();

            ((BKBookViewActivity) activity).setNightTheme(false);

            BookViewTheme.applyFlipModeTheme(menuView);
            // 日夜切换后重新设置行间距
            setLineSpace(lineSpaceIndex, false);
            // Runs after setTheme has stored the day setting, which restoreStatusBar checks before
            // acting.
            restoreStatusBar(activity);
        } else {
            imageButton.setImageResource(R.mipmap.bk_arraw_light);
            if (AdConfigManager.isGlobalAdAvailable()) {
                BookViewManager.setAdNightMode(true);
            }

            // Theme index 0 is the night theme. setTheme stores SettingThemeNight as true before
            // applyNightStatusBar reads it.
            setTheme(0, true);
            BookViewTheme.applyNightStyle();

            ((BKBookViewActivity) activity).setNightTheme(true);
            BookViewTheme.applyFlipModeTheme(menuView);
            setLineSpace(lineSpaceIndex, false);
            applyNightStatusBar(activity);
        }
    }

    /**
     * Notifies the listener and clears idle first, then swaps the bars for the listen panel,
     * restores the speed, voice and play state, and wires the panel's buttons.
     */
    private void showListenPanel(boolean pause, boolean noAnim) {
        listener.onListenStart();
        idle = false;
        LogUtil.setStatusBarVisible(activity, false);

        // Path used by show while already listening: the root appears and the other panels are
        // hidden, with no fade.
        if (noAnim) {
            settingLayout.setVisibility(View.INVISIBLE);
            listenLayout.setVisibility(View.INVISIBLE);
            menuView.setVisibility(View.VISIBLE);
        } else {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bk_anim_alpha_exit);
            // With fill-after off, the bars snap back when the animation ends. The visibility
            // changes in onAnimationEnd are what keep them hidden.
            animation.setFillAfter(false);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The top bar becomes GONE rather than INVISIBLE. The top-bar branches in
                    // onClick check for VISIBLE, so they ignore taps in this state.
                    topLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.INVISIBLE);

                }
            });

            topLayout.startAnimation(animation);
            bottomLayout.startAnimation(animation);
        }
        listenLayout.setVisibility(View.VISIBLE);

        // speed
        final SeekBar seekBar = (SeekBar) menuView.findViewById(R.id.fy_menu_bottom_view_sb_listen);
        // Speed is stored as a small integer and shown as ten times that. For example, the default
        // 3 puts the bar at 30.
        int value = PreferenceUtil.get("ListenSpeedValue", 3);
        seekBar.setProgress(value * 10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Integer division truncates. For example, a drag ending at 47 saves speed 4, and
                // the bar shows 40 the next time the panel opens.
                int speed = seekBar.getProgress() / 10;

                listener.onListenSpeedChange(Integer.toString(speed));

                PreferenceUtil.put("ListenSpeedValue", speed);

                // Changing the speed shows the pause icon, the same as selectVoice does after a
                // saved voice change.
                playButton.setImageResource(R.mipmap.bk_icon_pause);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // voice
        menuView.findViewById(R.id.fy_menu_listen_view_btn_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // This button selects voice index 3; the two below select 0 and 1, matching the
                // cases in selectVoice.
                selectVoice(3, true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        menuView.findViewById(R.id.fy_menu_listen_view_btn_voice0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                selectVoice(0, true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        menuView.findViewById(R.id.fy_menu_listen_view_btn_voice1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                selectVoice(1, true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Restores the voice with save false. That path skips playButton, which is fine because
        // playButton is assigned only further down.
        value = PreferenceUtil.get("ListenVoiceValue", 3);
        selectVoice(value, false);

        // play/stop
        playButton = (ImageButton) menuView.findViewById(R.id.fy_menu_listen_view_ib_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The icon follows the value the listener returns: true shows the play icon and
                // false shows the pause icon.
                boolean play = listener.onTogglePlay();
                if (play) {    // 正常模式，点击后，停止播放
                    playButton.setImageResource(R.mipmap.bk_icon_play);
                } else {    // 停止播放模式，点击后，进入播放
                    playButton.setImageResource(R.mipmap.bk_icon_pause);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // 播放状态设置播放按钮
        if (pause) {
            // The initial icon reflects the caller's pause state: paused shows the play icon.
            playButton.setImageResource(R.mipmap.bk_icon_play);
        } else {
            playButton.setImageResource(R.mipmap.bk_icon_pause);
        }

        menuView.findViewById(R.id.fy_menu_listen_view_ib_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onListenStop();
                // hide always hides the listen panel too.
                idle = true;
                // idle is reset before hide runs. hide returns early if an animation is still
                // running.
                hide();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    /**
     * Clears all three voice buttons to neutral, then highlights the one for the index. With save
     * true, it also notifies the listener, persists the index and shows the pause icon.
     */
    private void selectVoice(int index, boolean save) {
        Button voice0Button = (Button) menuView.findViewById(R.id.fy_menu_listen_view_btn_voice0);
        Button voice1Button = (Button) menuView.findViewById(R.id.fy_menu_listen_view_btn_voice1);
        Button voiceButton = (Button) menuView.findViewById(R.id.fy_menu_listen_view_btn_voice);
        BookViewTheme.applyNeutralButtons(voice0Button, voice1Button, voiceButton);
        switch (index) {
            case 0:
                BookViewTheme.applyTabButtons(0, voice0Button, voice1Button, voiceButton);
                break;
            case 1:
                BookViewTheme.applyTabButtons(1, voice0Button, voice1Button, voiceButton);
                break;
            case 3:
                BookViewTheme.applyTabButtons(3, voice0Button, voice1Button, voiceButton);
                break;
            // Any index other than 0, 1 or 3 leaves all three buttons neutral.
            default:
                break;
        }

        if (save) {
            listener.onListenVoiceChange(Integer.toString(index));

            PreferenceUtil.put("ListenVoiceValue", index);

            playButton.setImageResource(R.mipmap.bk_icon_pause);
        }
    }

    /**
     * Hides the status bar, notifies the listener, fades both bars out and shows the settings
     * panel straight away, then themes it and loads the brightness controls.
     */
    private void showSettings() {
        LogUtil.setStatusBarVisible(activity, false);
        listener.onShowSettings();

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bk_anim_alpha_exit);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topLayout.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.INVISIBLE);
            }
        });

        topLayout.startAnimation(animation);
        bottomLayout.startAnimation(animation);

        settingLayout.setVisibility(View.VISIBLE);

        BookViewTheme.applySettingTheme(menuView);

        initLightPanel();
    }

    /**
     * Loads brightness state into the slider and checkbox and wires both. The nightMode field
     * decides whether the day key or the night key is read and written.
     */
    private void initLightPanel() {
        final SeekBar seekBar = (SeekBar) menuView.findViewById(R.id.fy_menu_bottom_view_sb_light);
        final CheckBox checkBox = (CheckBox) menuView.findViewById(R.id.fy_menu_bottom_view_cb_system_light);

        // Day brightness defaults to the current system brightness; night brightness defaults to
        // 10.
        int lightValue = PreferenceUtil.get("SettingLightValue", LogUtil.getSystemBrightness());
        int nightLightValue = PreferenceUtil.get("SettingNightLightValue", 10);
        boolean checked = PreferenceUtil.get("KeySystemLight", true);
        if (nightMode) {
            seekBar.setProgress(nightLightValue);
        } else {
            seekBar.setProgress(lightValue);
        }
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.put("KeySystemLight", isChecked);
                if (isChecked) {
                    // When checked, the system brightness applies. When unchecked, the stored
                    // value for the current day or night mode is applied at once.
                    LogUtil.useSystemBrightness(activity);
                } else {
                    if (nightMode) {
                        int value = PreferenceUtil.get("SettingNightLightValue", 10);
                        LogUtil.setBrightness(activity, value);
                    } else {
                        int value = PreferenceUtil.get("SettingLightValue", LogUtil.getSystemBrightness());
                        LogUtil.setBrightness(activity, value);
                    }
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final value is saved, under the key for the current mode; intermediate
                // values are applied live but not stored.
                int value = seekBar.getProgress();
                if (nightMode) {
                    PreferenceUtil.put("SettingNightLightValue", value);
                } else {
                    PreferenceUtil.put("SettingLightValue", value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag turns system brightness off. If the box was checked,
                // setChecked(false) fires the listener above, which briefly applies the stored
                // value until the drag updates it.
                PreferenceUtil.put("KeySystemLight", false);
                checkBox.setChecked(false);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = seekBar.getProgress();
                // Every change of the slider value sets the window brightness, so the effect is
                // visible while dragging.
                LogUtil.setBrightness(activity, value);
            }
        });


    }

    /**
     * Steps down one size, or clamps at 0 without calling the listener. If the listener rejects
     * the new size, the index is restored. For example, a rejected step from index 4 to 3 returns
     * the index to 4, and nothing is saved.
     */
    private void decreaseFontSize() {
        fontSizeIndex--;
        if (fontSizeIndex < 0) {
            fontSizeIndex = 0;
        } else {
            if (listener.onTypesetChange(ReadSettingValues.FONT_SIZES[fontSizeIndex], ReadSettingValues.LINE_SPACE_SCALES[lineSpaceIndex], lineSpaceIndex)) {
                fontSizeText.setText(String.valueOf(ReadSettingValues.FONT_SIZES[fontSizeIndex]));
                // The font size itself and its index are stored under separate keys; show reads
                // the index back.
                PreferenceUtil.put("KEY_FONT_SIZE_SCALE", ReadSettingValues.FONT_SIZES[fontSizeIndex]);
                PreferenceUtil.put("KeyFontSizeIndex", fontSizeIndex);
            } else {
                fontSizeIndex++;
            }
        }
    }

    /**
     * Mirror of decreaseFontSize: at the last index it clamps without calling the listener, and a
     * rejected step reverts the index.
     */
    private void increaseFontSize() {
        fontSizeIndex++;
        if (fontSizeIndex >= ReadSettingValues.FONT_SIZES.length) {
            fontSizeIndex = ReadSettingValues.FONT_SIZES.length - 1;
        } else {
            if (listener.onTypesetChange(ReadSettingValues.FONT_SIZES[fontSizeIndex], ReadSettingValues.LINE_SPACE_SCALES[lineSpaceIndex], lineSpaceIndex)) {
                fontSizeText.setText(String.valueOf(ReadSettingValues.FONT_SIZES[fontSizeIndex]));
                PreferenceUtil.put("KEY_FONT_SIZE_SCALE", ReadSettingValues.FONT_SIZES[fontSizeIndex]);
                PreferenceUtil.put("KeyFontSizeIndex", fontSizeIndex);
            } else {
                fontSizeIndex--;
            }
        }
    }


    /**
     * Redraws the three line-space buttons so that only the button for index is selected, using
     * the night or day drawable. With apply true, it also asks the listener to re-typeset with the
     * current font size.
     */
    private void setLineSpace(int index, boolean apply) {
        // A repeated tap on the selected spacing does nothing. Calls with apply false always
        // redraw, which is how the theme and night switches refresh the drawables.
        if (lineSpaceIndex == index && apply) {
            return;
        }

        ImageButton largeIB = (ImageButton) menuView.findViewById(R.id.fy_menu_bottom_view_ib_large);
        ImageButton midIB = (ImageButton) menuView.findViewById(R.id.fy_menu_bottom_view_ib_mid);
        ImageButton smallIB = (ImageButton) menuView.findViewById(R.id.fy_menu_bottom_view_ib_small);

        largeIB.setSelected(false);
        midIB.setSelected(false);
        smallIB.setSelected(false);

        switch (index) {
            case 0:
                if (BookViewTheme.isNightMode()) {
                    largeIB.setImageResource(R.drawable.setting_line_large_selector_night);
                } else {
                    largeIB.setImageResource(R.drawable.setting_line_large_selector);
                }
                largeIB.setSelected(true);
                break;
            case 1:
                if (BookViewTheme.isNightMode()) {
                    midIB.setImageResource(R.drawable.setting_line_middle_selector_night);
                } else {
                    midIB.setImageResource(R.drawable.setting_line_middle_selector);
                }
                midIB.setSelected(true);
                break;
            case 2:
                if (BookViewTheme.isNightMode()) {
                    smallIB.setImageResource(R.drawable.setting_line_small_selector_night);
                } else {
                    smallIB.setImageResource(R.drawable.setting_line_small_selector);
                }
                smallIB.setSelected(true);
                break;
        }

        if (apply) {
            // lineSpaceIndex changes only after the listener accepts the new spacing.
            if (listener.onTypesetChange(ReadSettingValues.FONT_SIZES[fontSizeIndex], ReadSettingValues.LINE_SPACE_SCALES[index], index)) {
                lineSpaceIndex = index;
                PreferenceUtil.put("KeyLineSpaceScale", ReadSettingValues.LINE_SPACE_SCALES[index]);
                PreferenceUtil.put("KeyLineSpaceIndex", index);
            } else {
                // On rejection, the previous selection is redrawn without applying it, so the
                // buttons match the layout that stays in effect.
                setLineSpace(lineSpaceIndex, false);
            }
        }

    }

    /**
     * Resets all five theme buttons, highlights the one for index 1 to 5 and tells the activity it
     * is in day theme. Index 0, the night theme, has no case and leaves none highlighted. With
     * apply true, it also persists colours and brightness and notifies the listener.
     */
    private void setTheme(int index, boolean apply) {

        ImageButton theme1IB = (ImageButton) menuView.findViewById(R.id.fy_menu_bottom_view_ib_theme1);
        ImageButton theme2IB = (ImageButton) menuView.findViewById(R.id.fy_menu_bottom_view_ib_theme2);
        ImageButton theme3IB = (ImageButton) menuView.findViewById(R.id.fy_menu_bottom_view_ib_theme3);
        ImageButton theme4IB = (ImageButton) menuView.findViewById(R.id.fy_menu_bottom_view_ib_theme4);
        ImageButton theme5IB = (ImageButton) menuView.findViewById(R.id.fy_menu_bottom_view_ib_theme5);

        theme1IB.setBackgroundResource(R.mipmap.bk_theme1);
        theme2IB.setBackgroundResource(R.mipmap.bk_theme2);
        theme3IB.setBackgroundResource(R.mipmap.bk_theme3);
        theme4IB.setBackgroundResource(R.mipmap.bk_theme4);
        theme5IB.setBackgroundResource(R.mipmap.bk_theme5);

        switch (index) {
            case 1:
                ((BKBookViewActivity) activity).setNightTheme(false);

                theme1IB.setBackgroundResource(R.mipmap.bk_theme1h);
                break;
            case 2:
                ((BKBookViewActivity) activity).setNightTheme(false);

                theme2IB.setBackgroundResource(R.mipmap.bk_theme2h);
                break;
            case 3:
                ((BKBookViewActivity) activity).setNightTheme(false);

                theme3IB.setBackgroundResource(R.mipmap.bk_theme3h);
                break;
            case 4:
                ((BKBookViewActivity) activity).setNightTheme(false);

                theme4IB.setBackgroundResource(R.mipmap.bk_theme4h);
                break;
            case 5:
                ((BKBookViewActivity) activity).setNightTheme(false);

                theme5IB.setBackgroundResource(R.mipmap.bk_theme5h);
                break;
        }

        if (apply) {
            // The ReadSettingValues colour arrays are indexed directly, so index has to lie within
            // them; 0 selects the night colours.
            PreferenceUtil.put("KeyFontColor", ReadSettingValues.FONT_COLORS[index]);
            PreferenceUtil.put("KeyBgColor", ReadSettingValues.BG_COLORS[index]);
            boolean useSystemLight = PreferenceUtil.get("KeySystemLight", true);
            // Only day themes are saved as KeyThemeIndex, so switching back from night restores
            // the last day theme.
            if (index != 0) {
                PreferenceUtil.put("KeyThemeIndex", index);

                int value = PreferenceUtil.get("SettingLightValue", LogUtil.getSystemBrightness());
                // When system brightness is on, it takes precedence over the stored day or night
                // value.
                if (useSystemLight) {
                    LogUtil.useSystemBrightness(activity);
                } else {
                    LogUtil.setBrightness(activity, value);
                }
                nightMode = false;
                PreferenceUtil.put("SettingThemeNight", false);
            } else {
                int value = PreferenceUtil.get("SettingNightLightValue", 10);
                if (useSystemLight) {
                    LogUtil.useSystemBrightness(activity);
                } else {
                    LogUtil.setBrightness(activity, value);
                }
                nightMode = true;
                PreferenceUtil.put("SettingThemeNight", true);
            }
            final boolean isNight;
            if (index == 0) {
                isNight = true;
            } else {
                isNight = false;
            }

            //重置行间距点击背景会发生变化
            setLineSpace(lineSpaceIndex, false);
            // Re-themes the settings panel and flip-mode buttons after the stored night flag
            // changes, then reports the new colours and index to the listener.
            BookViewTheme.applyDayStyle();
            BookViewTheme.applySettingTheme(menuView);
            BookViewTheme.applyFlipModeTheme(menuView);
            listener.onThemeChange(isNight, ReadSettingValues.FONT_COLORS[index], ReadSettingValues.BG_COLORS[index], ReadSettingValues.THEME_COLORS[index], index);

        }
    }

    private void showMorePopup() {
        initPopup();
        popupWindow.showAsDropDown(moreButtonView, 0, 0);
    }

    /**
     * The pop-up is built once. Later calls only re-theme the existing view, so day and night
     * changes show up the next time it opens.
     */
    private void initPopup() {
        if (popupView != null) {
            BookViewTheme.applyMoreLayoutTheme(popupView);
        }
        if (popupWindow != null) {
            return;
        }

        popupView = activity.getLayoutInflater().inflate(R.layout.book_view_popup_window, null);
        BookViewTheme.applyMoreLayoutTheme(popupView);
        // The pop-up is focusable and dismisses on outside taps. The transparent background
        // drawable is set because older platform versions need a background for outside-touch
        // dismissal.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both pop-up buttons route to onClick, which notifies the listener and dismisses the
        // pop-up.
        popupView.findViewById(R.id.fy_menu_top_view_btn_comment).setOnClickListener(this);
        popupView.findViewById(R.id.fy_menu_top_view_btn_shang).setOnClickListener(this);
    }

    /**
     * Also clears the shared static statusBarView, so a later restoreStatusBar returns without
     * doing anything until applyNightStatusBar sets it again.
     */
    public void release() {
        activity = null;
        statusBarView = null;
    }

    // enter for nightmode
    @SuppressLint("ResourceAsColor")
    public static void applyNightStatusBar(Activity activity) {
        // Acts only when the stored night setting is on. It records the decor view in
        // statusBarView and, from Lollipop on, sets low-profile system UI and a dark navigation
        // bar colour. Exceptions are printed and swallowed.
        try {
            if (PreferenceUtil.get("SettingThemeNight", false)) {
                statusBarView = activity.getWindow().getDecorView();
                // setNavigationBarColor needs Lollipop. Low-profile mode dims the system bars.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && statusBarView != null) {
                    statusBarView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    activity.getWindow().setNavigationBarColor(0xFF0B0B0C);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // exit nightmode
    private static View statusBarView;

    /**
     * Acts only when the stored night setting is off, on KitKat or later, and after
     * applyNightStatusBar has recorded a decor view. It then resets that view's system UI flags to
     * visible.
     */
    public static void restoreStatusBar(Activity activity) {
        try {
            if (!PreferenceUtil.get("SettingThemeNight", false)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    return;
                }
                if (statusBarView == null) {
                    return;
                }
                statusBarView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
