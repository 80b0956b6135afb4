/*
 * Applies day or night styling to the reader's menu, settings panel, "more" layout, batch-purchase
 * dialog, neutral and tab buttons, and page-flip selector. Every method reads the night flag from
 * preferences at call time through isNightMode, so a view keeps its look until a method is called
 * again after the flag changes. applyMenuTheme builds two ThemeSwitcher objects and keeps them in
 * static fields. applyNightStyle, applyDayStyle and applySettingTheme act only after those fields
 * are set. applyBatchBuyTheme stores the six batch items in static fields, and applyBatchItemState
 * then highlights one of them, so the two must run in that order.
 */
package com.welvodor.breader.bookview.theme;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.colossus.common.AppContextHolder;
import com.colossus.common.util.PreferenceUtil;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.commonlib.skin.ImageButtonSetter;
import com.welvodor.breader.commonlib.skin.ThemeSwitcher;
import com.welvodor.breader.commonlib.skin.ViewBackgroundSetter;

import java.lang.ref.WeakReference;

/**
 * 阅读器主题类
 */
public class BookViewTheme {
    /**
     * Held weakly so this static field does not keep the activity reachable. Once the activity is
     * collected, get() yields null and that null is what the builders in applyMenuTheme receive.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Null until applyMenuTheme runs, and replaced on each call. applyNightStyle and applyDayStyle
     * drive it.
     */
    private static ThemeSwitcher menuTheme;
    /**
     * Null until applyMenuTheme runs. Only applySettingTheme switches it, and that whole method
     * does nothing while this field is null.
     */
    private static ThemeSwitcher bottomTheme;
    /**
     * Batch item containers 0 to 5, filled by applyBatchBuyTheme. The digit matches the
     * selectIndex case in applyBatchItemState that highlights the item.
     */
    private static LinearLayout batchItemLayout0;
    private static LinearLayout batchItemLayout1;
    private static LinearLayout batchItemLayout2;
    private static LinearLayout batchItemLayout3;
    private static LinearLayout batchItemLayout4;
    private static LinearLayout batchItemLayout5;
    /**
     * Title texts of batch items 0 to 5. Each applyBatchBuyTheme call overwrites them with the
     * views found in its layout.
     */
    private static TextView batchTitle0;
    private static TextView batchTitle1;
    private static TextView batchTitle2;
    private static TextView batchTitle3;
    private static TextView batchTitle4;
    private static TextView batchTitle5;
    /**
     * Subtitle texts of batch items 0 to 5. They are filled together with the titles and given the
     * same highlight colour when selected.
     */
    private static TextView batchSubtitle0;
    private static TextView batchSubtitle1;
    private static TextView batchSubtitle2;
    private static TextView batchSubtitle3;
    private static TextView batchSubtitle4;
    private static TextView batchSubtitle5;


    /**
     * Must be called before applyMenuTheme. Until then activityRef is null and the get() call
     * there throws NullPointerException. Each call replaces the stored reference.
     */
    public static void setActivity(Activity activity){
        activityRef = new WeakReference<>(activity);
    }

    public static void applyMenuTheme(View menuView) {
        // The activity is passed as is to both ThemeSwitcher builders below, even when it is null.
        Activity activity = activityRef.get();

        //ly_menu_top_view
        LinearLayout ll_menu_top_view = (LinearLayout) menuView.findViewById(R.id.ly_menu_top_view);
        // Pairs the top bar with the reader background attribute. This setter and the five below
        // are handed to menuTheme through addSetter.
        ViewBackgroundSetter bg_ll_menu_top_view = new ViewBackgroundSetter(ll_menu_top_view, R.attr.custom_attr_bookview_bg);

        // The cast requires each of these ids to be a LinearLayout or a subclass in the menu
        // layout. Any other view type throws ClassCastException here.
        LinearLayout ll_menu_fy_menu_bottom_setting_view = (LinearLayout)menuView.findViewById(R.id.fy_menu_bottom_setting_view);
        ViewBackgroundSetter bg_menu_fy_menu_bottom_setting_view = new ViewBackgroundSetter(ll_menu_fy_menu_bottom_setting_view, R.attr.custom_attr_bookview_bg);

        LinearLayout ll_menu_fy_menu_bottom_percent_view = (LinearLayout)menuView.findViewById(R.id.fy_menu_bottom_percent_view);
        ViewBackgroundSetter bg_menu_fy_menu_bottom_percent_view = new ViewBackgroundSetter(ll_menu_fy_menu_bottom_percent_view, R.attr.custom_attr_bookview_bg);

        LinearLayout ll_menu_fy_menu_setting_view = (LinearLayout)menuView.findViewById(R.id.fy_menu_setting_view);
        ViewBackgroundSetter bg_menu_fy_menu_setting_view = new ViewBackgroundSetter(ll_menu_fy_menu_setting_view, R.attr.custom_attr_bookview_bg);

        LinearLayout ll_menu_fy_menu_listen_view = (LinearLayout)menuView.findViewById(R.id.fy_menu_listen_view);
        ViewBackgroundSetter bg_menu_fy_menu_listen_view = new ViewBackgroundSetter(ll_menu_fy_menu_listen_view, R.attr.custom_attr_bookview_bg);

        LinearLayout ll_menu_fy_menu_bottom_listen_control_view = (LinearLayout)menuView.findViewById(R.id.fy_menu_bottom_listen_control_view);
        ViewBackgroundSetter bg_menu_fy_menu_bottom_listen_control_view = new ViewBackgroundSetter(ll_menu_fy_menu_bottom_listen_control_view, R.attr.custom_attr_bookview_bg);

        ImageButton large_btn = (ImageButton) menuView.findViewById(R.id.fy_menu_bottom_view_ib_large);
        new ImageButtonSetter(large_btn,R.attr.custom_attr_btn_bg);
        ImageView iconView = (ImageView) menuView.findViewById(R.id.fy_menu_top_view_btn_buy);
        // Mixes two kinds of entries: id-and-attribute pairs through background and imageDrawable,
        // and the prebuilt setters. ly_menu_top_view is registered both ways.
        menuTheme = new ThemeSwitcher.Builder(activity)
                .background(R.id.ly_menu_top_view,R.attr.custom_attr_bookview_bg)
                .addSetter(bg_ll_menu_top_view)
                .addSetter(bg_menu_fy_menu_bottom_setting_view)
                .addSetter(bg_menu_fy_menu_bottom_percent_view)
                .addSetter(bg_menu_fy_menu_setting_view)
                .addSetter(bg_menu_fy_menu_listen_view)
                .addSetter(bg_menu_fy_menu_bottom_listen_control_view)
                .background(R.id.fy_menu_bottom_view_sb_jump_mask,R.attr.custom_attr_bk_checkbox_bg)
                .imageDrawable(R.id.iv_book_view_feedback,R.attr.custom_attr_bk_feed_img)
                .background(R.id.fy_menu_bottom_view_sb_listener_mask,R.attr.custom_attr_bk_checkbox_bg)
                .background(R.id.fy_menu_bottom_listen_divide_view,R.attr.custom_attr_text_divide_bg)
                .create();
        // Holds the brightness mask and the three text-size buttons. It is kept apart from
        // menuTheme so that applySettingTheme can switch it without applyNightStyle or
        // applyDayStyle touching it.
        bottomTheme = new ThemeSwitcher.Builder(activity)
                .background(R.id.fy_menu_bottom_view_sb_light_mask,R.attr.custom_attr_bk_checkbox_bg)
                .imageDrawable(R.id.fy_menu_bottom_view_ib_large, R.attr.custom_attr_btn_bg)
                .imageDrawable(R.id.fy_menu_bottom_view_ib_mid, R.attr.custom_attr_btn_bg)
                .imageDrawable(R.id.fy_menu_bottom_view_ib_small, R.attr.custom_attr_btn_bg)
                .create();

        // These two dividers and the buy icon are set directly from the flag at this moment, not
        // through a switcher. For that reason applyNightStyle and applyDayStyle leave them as they
        // are, and applyFlipModeTheme sets them again.
        View bottomMenuDivide2View = menuView.findViewById(R.id.fy_menu_bottom_divide2);
        View bottomMenuListenDivideView = menuView.findViewById(R.id.fy_menu_bottom_listen_divide_view);
        // Both branches pick a colour or icon resource by its _night suffix. Both dividers share
        // one colour in either mode.
        if (isNightMode()) {
            bottomMenuDivide2View.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color_night);
            bottomMenuListenDivideView.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color_night);
            iconView.setImageResource(R.mipmap.bookview_buy_night);
        }else {
            bottomMenuDivide2View.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color);
            bottomMenuListenDivideView.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color);
            iconView.setImageResource(R.mipmap.bookview_buy);
        }
    }

    /**
     * Switches only menuTheme, and only after applyMenuTheme has created it. It does not write the
     * night preference, so isNightMode can still read false afterwards.
     */
    public static void applyNightStyle() {
        if (menuTheme != null) {
            menuTheme.setTheme(R.style.BKBookViewTHeme_Night);
        }
    }

    /**
     * The day counterpart of applyNightStyle. Like it, this is a no-op before applyMenuTheme has
     * run.
     */
    public static void applyDayStyle() {
        if (menuTheme != null) {
            menuTheme.setTheme(R.style.BKBookViewTHeme_Day);
        }
    }

    /**
     * 设置view设置主题
     */
    public static void applySettingTheme(View view){
        // The flag picks the checkbox drawable, the font button backgrounds and the bottomTheme
        // style together.
        if (isNightMode()){
            // Everything in this branch, including the checkbox and font buttons, is skipped while
            // bottomTheme is null. The settings view is therefore left unstyled until
            // applyMenuTheme has run.
            if (bottomTheme != null){
                ((CheckBox)view.findViewById(R.id.fy_menu_bottom_view_cb_system_light)).setButtonDrawable(R.drawable.bk_checkbox_selector_night);
                // Both font-size buttons share one selector, so the decrease and increase buttons
                // always look alike.
                view.findViewById(R.id.fy_menu_bottom_view_btn_font_dec).setBackgroundResource(R.drawable.setting_btn_bg_selector_night);
                view.findViewById(R.id.fy_menu_bottom_view_btn_font_inc).setBackgroundResource(R.drawable.setting_btn_bg_selector_night);
                // The switcher is set after the direct view changes. Its entries are the
                // brightness mask and the size buttons.
                bottomTheme.setTheme(R.style.BKBookViewTHeme_Night);
            }
        } else {
            if (bottomTheme != null){
                ((CheckBox)view.findViewById(R.id.fy_menu_bottom_view_cb_system_light)).setButtonDrawable(R.drawable.bk_checkbox_selector);
                view.findViewById(R.id.fy_menu_bottom_view_btn_font_dec).setBackgroundResource(R.drawable.setting_btn_bg_selector);
                view.findViewById(R.id.fy_menu_bottom_view_btn_font_inc).setBackgroundResource(R.drawable.setting_btn_bg_selector);
                bottomTheme.setTheme(R.style.BKBookViewTHeme_Day);
            }
        }
    }

    /**
     * 适配背景
     */
    public static void applyMoreLayoutTheme(View view) {
        // There is no null check here, so view must be non-null and must contain top_more_layout.
        // Otherwise the findViewById result is dereferenced as null.
        if (isNightMode()) {
            view.findViewById(R.id.top_more_layout).setBackgroundResource(R.color.custom_bookview_bg_night);
        } else {
            view.findViewById(R.id.top_more_layout).setBackgroundResource(R.color.custom_bookview_bg_day);
        }
    }

    /**
     * view设置主题
     */
    public static void applyBatchBuyTheme(View view){
        // A null view leaves every field and view unchanged. In that case the batch fields keep
        // their earlier values, or stay null.
        if (view != null){
            // priceView, buyButtonView and titleView are later cast to TextView and chargeView to
            // Button, so the layout must use those types or better. A Button also counts as a
            // TextView.
            View priceView = view.findViewById(R.id.fy_buy_chapter_layout_tv_price);
            // The views below are used without null checks, so the dialog layout must contain
            // every one of these ids.
            View bottomTitleView = view.findViewById(R.id.fy_buy_chapter_layout_bottom_title_view);
            View bottomView = view.findViewById(R.id.fy_buy_chapter_layout_bottom_view);
            View buyButtonView = view.findViewById(R.id.fy_buy_batch_layout_btn_buy);
            View titleView = view.findViewById(R.id.fy_buy_batch_layout_tv_title);
            View chargeView = view.findViewById(R.id.fy_buy_batch_layout_btn_charge);

            // These assignments overwrite the static batch fields with this view's items.
            // applyBatchItemState styles whatever view was passed here last.
            batchItemLayout0 = (LinearLayout) view.findViewById(R.id.fy_buy_batch_layout_ll0);
            batchItemLayout1 = (LinearLayout) view.findViewById(R.id.fy_buy_batch_layout_ll1);
            batchItemLayout2 = (LinearLayout) view.findViewById(R.id.fy_buy_batch_layout_ll2);
            batchItemLayout3 = (LinearLayout) view.findViewById(R.id.fy_buy_batch_layout_ll3);
            batchItemLayout4 = (LinearLayout) view.findViewById(R.id.fy_buy_batch_layout_ll4);
            batchItemLayout5 = (LinearLayout) view.findViewById(R.id.fy_buy_batch_layout_ll5);
            batchTitle0 = (TextView) view.findViewById(R.id.fy_buy_batch_layout_tv0_title);
            batchSubtitle0 = (TextView) view.findViewById(R.id.fy_buy_batch_layout_tv0_subtitle);
            batchTitle1 = (TextView) view.findViewById(R.id.fy_buy_batch_layout_tv1_title);
            batchSubtitle1 = (TextView) view.findViewById(R.id.fy_buy_batch_layout_tv1_subtitle);
            batchTitle2 = (TextView) view.findViewById(R.id.fy_buy_batch_layout_tv2_title);
            batchSubtitle2 = (TextView) view.findViewById(R.id.fy_buy_batch_layout_tv2_subtitle);
            batchTitle3 = (TextView) view.findViewById(R.id.fy_buy_batch_layout_tv3_title);
            batchSubtitle3 = (TextView) view.findViewById(R.id.fy_buy_batch_layout_tv3_subtitle);
            batchTitle4 = (TextView) view.findViewById(R.id.fy_buy_batch_layout_tv4_title);
            batchSubtitle4 = (TextView) view.findViewById(R.id.fy_buy_batch_layout_tv4_subtitle);
            batchTitle5 = (TextView) view.findViewById(R.id.fy_buy_batch_layout_tv5_title);
            batchSubtitle5 = (TextView) view.findViewById(R.id.fy_buy_batch_layout_tv5_subtitle);

            // This is the same id as chargeView, so both names style one button. In each branch
            // its text colour is set twice and its background once, through chargeBtn.
            Button chargeBtn = (Button) view.findViewById(R.id.fy_buy_batch_layout_btn_charge);
            // The balance label takes the same main-theme colour as the price and the charge
            // button.
            TextView balanceTV = (TextView)view.findViewById(R.id.fy_buy_chapter_layout_tv_balance);


            // Both branches give all six items the unselected background and colours. Calling this
            // method again therefore clears any highlight that applyBatchItemState set earlier.
            if (isNightMode()){
                //夜间模式
                bottomTitleView.setBackgroundResource(R.color.custom_bookview_bg_night);
                // The dialog body and its title strip take different night background colours.
                bottomView.setBackgroundResource(R.color.custom_attr_bookview_dialog_bg_night);
                ((TextView)buyButtonView).setTextColor(AppContextHolder.context.getResources().getColor(R.color.common_text_color_night));
                // In night mode the buy button gets night text colour on a night gradient. In day
                // mode it gets white text on the day gradient.
                buyButtonView.setBackgroundResource(R.mipmap.common_gradient_btn_bg_night);
                ((TextView)titleView).setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color_night));
                ((TextView)priceView).setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color_night));
                ((TextView)titleView).setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color_night));
                ((Button)chargeView).setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color_night));
                balanceTV.setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color_night));
                chargeBtn.setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color_night));
                chargeBtn.setBackgroundResource(R.drawable.batch_buy_charge_btn_bg_night);
                batchItemLayout0.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_night);
                batchItemLayout1.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_night);
                batchItemLayout2.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_night);
                batchItemLayout3.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_night);
                batchItemLayout4.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_night);
                batchItemLayout5.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_night);
                // In night mode the titles and subtitles use the same colour resource, read once
                // for each group.
                int color_title = AppContextHolder.context.getResources().getColor(R.color.bk_text_color_night);
                batchTitle0.setTextColor(color_title);
                batchTitle1.setTextColor(color_title);
                batchTitle2.setTextColor(color_title);
                batchTitle3.setTextColor(color_title);
                batchTitle4.setTextColor(color_title);
                batchTitle5.setTextColor(color_title);

                int color = AppContextHolder.context.getResources().getColor(R.color.bk_text_color_night);
                batchSubtitle0.setTextColor(color);
                batchSubtitle1.setTextColor(color);
                batchSubtitle2.setTextColor(color);
                batchSubtitle3.setTextColor(color);
                batchSubtitle4.setTextColor(color);
                batchSubtitle5.setTextColor(color);
            }else {
                //白天模式
                bottomTitleView.setBackgroundResource(R.color.custom_bookview_bg_day);
                bottomView.setBackgroundResource(R.color.custom_attr_bookview_dialog_bg_normal);
                ((TextView)buyButtonView).setTextColor(AppContextHolder.context.getResources().getColor(R.color.white));
                buyButtonView.setBackgroundResource(R.mipmap.common_gradient_btn_bg);
                ((TextView)titleView).setTextColor(AppContextHolder.context.getResources().getColor(R.color.home_discription_textcolor));
                ((TextView)titleView).setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color));
                ((TextView)priceView).setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color));
                ((Button)chargeView).setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color));
                balanceTV.setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color));
                chargeBtn.setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color));
                chargeBtn.setBackgroundResource(R.drawable.batch_buy_charge_btn_bg);
                batchItemLayout0.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch);
                batchItemLayout1.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch);
                batchItemLayout2.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch);
                batchItemLayout3.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch);
                batchItemLayout4.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch);
                batchItemLayout5.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch);
                // In day mode the titles use a colour resource while the subtitles use the literal
                // below, so the two groups can differ.
                int color_title = AppContextHolder.context.getResources().getColor(R.color.common_text_color);
                batchTitle0.setTextColor(color_title);
                batchTitle1.setTextColor(color_title);
                batchTitle2.setTextColor(color_title);
                batchTitle3.setTextColor(color_title);
                batchTitle4.setTextColor(color_title);
                batchTitle5.setTextColor(color_title);

                // parseColor with six hex digits returns an opaque colour. This is the only
                // subtitle colour in the file that is not read from resources.
                int color = Color.parseColor("#666666");
                batchSubtitle0.setTextColor(color);
                batchSubtitle1.setTextColor(color);
                batchSubtitle2.setTextColor(color);
                batchSubtitle3.setTextColor(color);
                batchSubtitle4.setTextColor(color);
                batchSubtitle5.setTextColor(color);
            }
        }
    }

    /**
     * 批量购买时设置选中按钮的颜色
     */
    public static void applyBatchItemState(int selectIndex){
        // Styles only the item at selectIndex and never resets the other five. To move the
        // selection, call applyBatchBuyTheme first so all items return to the unselected look. An
        // index outside 0 to 5 matches no case and changes nothing. If applyBatchBuyTheme has not
        // run, the fields are null and any matching case throws NullPointerException.
        boolean nightMode = isNightMode();
        if (nightMode){
            // Night highlight: the title and subtitle of the chosen item take the batch title
            // colour, and the item gets the _l background.
            switch (selectIndex){
                case 0:
                    // The colour resource is read once for the title and again for the subtitle.
                    // Both reads return the same value.
                    batchTitle0.setTextColor(AppContextHolder.context.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchSubtitle0.setTextColor(AppContextHolder.context.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchItemLayout0.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_l);
                    break;
                case 1:
                    batchTitle1.setTextColor(AppContextHolder.context.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchSubtitle1.setTextColor(AppContextHolder.context.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchItemLayout1.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_l);
                    break;
                case 2:
                    batchTitle2.setTextColor(AppContextHolder.context.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchSubtitle2.setTextColor(AppContextHolder.context.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchItemLayout2.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_l);
                    break;
                case 3:
                    batchTitle3.setTextColor(AppContextHolder.context.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchSubtitle3.setTextColor(AppContextHolder.context.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchItemLayout3.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_l);
                    break;
                case 4:
                    batchTitle4.setTextColor(AppContextHolder.context.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchSubtitle4.setTextColor(AppContextHolder.context.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchItemLayout4.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_l);
                    break;
                case 5:
                    batchTitle5.setTextColor(AppContextHolder.context.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchSubtitle5.setTextColor(AppContextHolder.context.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchItemLayout5.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_l);
                    break;
            }
        }else {
            // Day highlight: white text on the _h background. For example, selectIndex 2 turns
            // batchTitle2 and batchSubtitle2 white and gives batchItemLayout2 the _h image.
            switch (selectIndex){
                case 0:
                    int color0 = Color.WHITE;
                    batchTitle0.setTextColor(color0);
                    batchSubtitle0.setTextColor(color0);
                    batchItemLayout0.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_h);
                    break;
                case 1:
                    int color = Color.WHITE;
                    batchTitle1.setTextColor(color);
                    batchSubtitle1.setTextColor(color);
                    batchItemLayout1.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_h);
                    break;
                case 2:
                    int color2 = Color.WHITE;
                    batchTitle2.setTextColor(color2);
                    batchSubtitle2.setTextColor(color2);
                    batchItemLayout2.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_h);
                    break;
                case 3:
                    int color3 = Color.WHITE;
                    batchTitle3.setTextColor(color3);
                    batchSubtitle3.setTextColor(color3);
                    batchItemLayout3.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_h);
                    break;
                case 4:
                    int color4 = Color.WHITE;
                    batchTitle4.setTextColor(color4);
                    batchSubtitle4.setTextColor(color4);
                    batchItemLayout4.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_h);
                    break;
                case 5:
                    int color5 = Color.WHITE;
                    batchTitle5.setTextColor(color5);
                    batchSubtitle5.setTextColor(color5);
                    batchItemLayout5.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_h);
                    break;
            }

        }
    }

    /**
     * 中性按钮主题适配
     */
    public static void applyNeutralButtons(Button leftBtn, Button centerBtn,
                                           Button rightBtn) {
        // The null guard is all or nothing. If any button is null, none of the three is styled.
        if (leftBtn == null || centerBtn == null
                || rightBtn == null) {
            return;
        }
        // Backgrounds are removed in both modes, so the mode shows only through the text colour
        // set next.
        leftBtn.setBackground(null);
        centerBtn.setBackground(null);
        rightBtn.setBackground(null);
        // All three buttons get the same colour: the night text colour at night, the common text
        // colour by day.
        if (isNightMode()) {
            leftBtn.setTextColor(AppContextHolder.context.getResources().getColor(R.color.bk_text_color_night));
            centerBtn.setTextColor(AppContextHolder.context.getResources().getColor(R.color.bk_text_color_night));
            rightBtn.setTextColor(AppContextHolder.context.getResources().getColor(R.color.bk_text_color_night));

        } else {
            leftBtn.setTextColor(AppContextHolder.context.getResources().getColor(R.color.common_text_color));
            centerBtn.setTextColor(AppContextHolder.context.getResources().getColor(R.color.common_text_color));
            rightBtn.setTextColor(AppContextHolder.context.getResources().getColor(R.color.common_text_color));
        }
    }

    /**
     * tab按钮主题适配
     * @param tabIndex  当前选中的tab索引
     */
    public static void applyTabButtons(int tabIndex, Button tabBtn0,
                                       Button tabBtn1, Button tabBtn2) {
        // Same all-or-nothing null guard as applyNeutralButtons. Only the tab chosen by tabIndex
        // is styled; the other tabs keep whatever look they had.
        if (tabBtn0 == null || tabBtn1 == null
                || tabBtn2 == null) {
            return;
        }
        if (isNightMode()) {
            // The cases are 0, 1 and 3. tabIndex 0 styles tabBtn0, 1 styles tabBtn1 and 3 styles
            // tabBtn2. A value of 2, or any other value, reaches default and leaves all three tabs
            // unchanged.
            switch (tabIndex) {
                case 0:
                    tabBtn0.setBackgroundResource(R.mipmap.main_theme_color_btn_bg_night);
                    tabBtn0.setTextColor(AppContextHolder.context.getResources()
                            .getColor(R.color.bk_text_color_night));

                    break;
                case 1:
                    tabBtn1.setBackgroundResource(R.mipmap.main_theme_color_btn_bg_night);
                    tabBtn1.setTextColor(AppContextHolder.context.getResources()
                            .getColor(R.color.bk_text_color_night));

                    break;
                case 3:
                    tabBtn2.setBackgroundResource(R.mipmap.main_theme_color_btn_bg_night);
                    tabBtn2.setTextColor(AppContextHolder.context.getResources()
                            .getColor(R.color.bk_text_color_night));

                    break;
                default:
                    break;
            }

        } else {
            // The day branch uses the same case values as the night branch. The chosen tab gets
            // white text on the day main-theme background.
            switch (tabIndex) {
                case 0:
                    tabBtn0.setBackgroundResource(R.mipmap.main_theme_color_btn_bg);
                    tabBtn0.setTextColor(Color.WHITE);

                    break;
                case 1:
                    tabBtn1.setBackgroundResource(R.mipmap.main_theme_color_btn_bg);
                    tabBtn1.setTextColor(Color.WHITE);

                    break;
                case 3:
                    tabBtn2.setBackgroundResource(R.mipmap.main_theme_color_btn_bg);
                    tabBtn2.setTextColor(Color.WHITE);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 翻页方式主题适配
     */
    public static void applyFlipModeTheme(View view) {
        // A null view returns before any lookup. Every other id below must exist in the view,
        // because none of the lookups is null-checked.
        if (view == null) {
            return;
        }
        // The casts require both flip-mode ids to be Buttons in the layout.
        Button flipModeBtn1 = (Button) view.findViewById(R.id.fy_menu_bottom_view_btn_flip1);
        Button flipModeBtn2 = (Button) view.findViewById(R.id.fy_menu_bottom_view_btn_flip2);

        View bottomMenuDivide2View = view.findViewById(R.id.fy_menu_bottom_divide2);
        View bottomMenuListenDivideView = view.findViewById(R.id.fy_menu_bottom_listen_divide_view);
        // The jump divider is styled only here. applyMenuTheme does not touch it.
        View jumpDivideView = view.findViewById(R.id.bk_menu_view_jump_divide);

        ImageView iconView = (ImageView) view.findViewById(R.id.fy_menu_top_view_btn_buy);
        // Repeats the divider and buy-icon styling from applyMenuTheme, so calling this method
        // alone also refreshes them for the current mode.
        if (isNightMode()) {
            bottomMenuDivide2View.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color_night);
            bottomMenuListenDivideView.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color_night);
            jumpDivideView.setBackgroundResource(R.color.custom_attr_bk_book_view_percent_divide_color_night);
            iconView.setImageResource(R.mipmap.bookview_buy_night);
        }else {
            bottomMenuDivide2View.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color);
            bottomMenuListenDivideView.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color);
            jumpDivideView.setBackgroundResource(R.color.custom_attr_bk_book_view_percent_divide_color_day);
            iconView.setImageResource(R.mipmap.bookview_buy);
        }

        // KeyFlipPageMode defaults to 0 when unset. A value of 0 marks flipModeBtn1 as selected.
        // Any other value, for example 1, marks flipModeBtn2 instead.
        if (PreferenceUtil
                .getInt("KeyFlipPageMode", 0) == 0) {
            if (isNightMode()) {
                // In night mode the selected button gets the main-theme night colour and the
                // select background. The other button gets the night text colour and the night
                // setting selector.
                flipModeBtn1.setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color_night));
                flipModeBtn2.setTextColor(AppContextHolder.context.getResources().getColor(R.color.bk_text_color_night));

                flipModeBtn1.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select_night);
                flipModeBtn2.setBackgroundResource(R.drawable.setting_btn_bg_selector_night);
            } else {
                // In day mode these text colours are ARGB literals rather than resources. The
                // selected and unselected literals swap between the two buttons in the else branch
                // below.
                flipModeBtn1.setTextColor(0xFFF34934);
                flipModeBtn1.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select);

                flipModeBtn2.setTextColor(0xFF666666);
                flipModeBtn2.setBackgroundResource(R.drawable.setting_btn_bg_selector);
            }
        } else {
            // Mirror of the branch above with the two buttons exchanged. The setter calls run in a
            // different order, but each button ends with the same pair of text colour and
            // background.
            if (isNightMode()) {
                flipModeBtn2.setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color_night));
                flipModeBtn1.setTextColor(AppContextHolder.context.getResources().getColor(R.color.bk_text_color_night));

                flipModeBtn2.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select_night);
                flipModeBtn1.setBackgroundResource(R.drawable.setting_btn_bg_selector_night);
            } else {
                flipModeBtn1.setTextColor(0xFF666666);
                flipModeBtn1.setBackgroundResource(R.drawable.setting_btn_bg_selector);

                flipModeBtn2.setTextColor(0xFFF34934);
                flipModeBtn2.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select);
            }
        }
    }

    /**
     * Reads the SettingThemeNight preference on every call, so day is the default when it has
     * never been set. applyNightStyle and applyDayStyle do not write this value.
     */
    public static boolean isNightMode() {
        return PreferenceUtil.getBoolean("SettingThemeNight", false);
    }

}
