/*
 * Drives the paid-chapter purchase panel in the reader on a root view the caller supplies, and
 * reports the user's choices through BuyChapterListener. The constructor wires the blank-area
 * dismiss and VIP buttons once. bindBookInfo must run for each chapter before showBalance,
 * showBalanceWithReward or any tap, because it stores the BookInfo and balance view they read.
 * bindRewardVideo styles the incentive-video button from incentiveVideoInfo.status. A tap plays a
 * reward ad and requests the gift, and once the gift succeeds and the ad closes it buys the
 * current chapter. Day or night styling is re-read from the SettingThemeNight preference on each
 * bind.
 */
package com.welvodor.breader.commonlib.view.buychapter;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.colossus.common.AppContextHolder;
import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.LogUtil;
import com.colossus.common.util.PreferenceUtil;
import com.colossus.common.view.dialog.CustomProgressDialog;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.event.ChargeEvent;
import com.welvodor.breader.commonlib.advertisement.callback.AdCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.AdManager;
import com.welvodor.breader.commonlib.analytics.Analytics;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.request.misc.IncentiveVideoGiftRequest;
import com.welvodor.breader.commonlib.router.Router;

import org.greenrobot.eventbus.EventBus;

/**
 * 阅读器中付费章节的购买对话框，支持带广告的模式
 */
public class BuyChapterLayout {

    /**
     * Host activity used for the reward ad, the loading dialog, the gift request and the decor
     * view that hide adjusts; release sets it to null.
     */
    protected Activity activity;

    /**
     * Panel container: bindBookInfo makes it VISIBLE, hide makes it GONE, and isShowing reads its
     * visibility.
     */
    public View rootView;

    /**
     * The VIP button and the reward-video purchase read this field when they fire, so they act on
     * whichever chapter was bound last.
     */
    private BookInfo bookInfo;
    /**
     * Receives every purchase, batch, ad-read and VIP action, so it must be set before any button
     * is tapped.
     */
    private BuyChapterListener listener;

    /**
     * Looked up again on each bindBookInfo; showBalance writes to it, so a bind must come first.
     */
    private TextView balanceText;
    private LinearLayout chargeLayout;
    /**
     * Fixed at construction: it chooses the with-ad backgrounds and texts, and makes the batch
     * button read the chapter with an ad instead of opening batch purchase.
     */
    private boolean withAd;

    /**
     * 广告视频加载进度显示对话框
     */
    private CustomProgressDialog progressDialog;

    /**
     * Bound to the main looper so ad-failure handling and the delayed purchase run on the UI
     * thread, whatever thread the callback came from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bottom part of the panel, exposed to callers and looked up once in the constructor.
     */
    public View bottomView;

    /**
     * 点击开通VIP按钮
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only on the VIP button's id and passes the chapter number of the last bound
            // chapter.
            if (v.getId() == R.id.buy_chapter_layout_buy_vip_btn) {
                listener.onBuyVip(bookInfo.getChapterNum());
            }
        }
    };

    /**
     * Listeners wired here last across chapter changes, while per-chapter buttons are rewired in
     * bindBookInfo. Theme colors are applied here and again on each bind, so a night-mode switch
     * shows after the next bind.
     */
    public BuyChapterLayout(Activity activity, View rootView, boolean withAd) {
        this.activity = activity;
        this.rootView = rootView;
        this.withAd = withAd;
        bottomView = rootView.findViewById(R.id.fy_buy_chapter_layout_bottom_view);
        // A tap on the blank area outside the panel dismisses it through hide.
        rootView.findViewById(R.id.fy_buy_chapter_layout_btn_blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        rootView.findViewById(R.id.buy_chapter_layout_buy_vip_btn).setOnClickListener(buyClickListener);
        applyThemeColors(rootView);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setListener(BuyChapterListener l) {
        listener = l;
    }

    /**
     * Runs for each paid chapter. It first resets the reward flags, so a reward earned on the
     * previous chapter cannot buy this one. It then fills the title, price, balance and buttons
     * and attaches fresh click handlers that replace those from the last bind.
     */
    public void bindBookInfo(final BookInfo bookInfo) {
        rewardGranted = false;
        adFinished = false;
        this.bookInfo = bookInfo;
        rootView.setVisibility(View.VISIBLE);
        applyThemeColors(rootView);
        // Price and both balances share one unit; the price is compared against their sum below.
        final int chapterPrice = bookInfo.getChapterPrice();
        int balance = bookInfo.getAccountInfo().getBalance();
        int scrolls = bookInfo.getAccountInfo().getScrolls();
        ((TextView) rootView.findViewById(R.id.fy_buy_chapter_layout_tv_title)).setText(bookInfo.getChapterName().replace(" ", ""));

        ((TextView) rootView.findViewById(R.id.fy_buy_chapter_layout_tv_price)).setText(chapterPrice + "书币或书券");

        // Refreshed here because showBalance, called near the end of this method, writes to it.
        balanceText = (TextView) rootView.findViewById(R.id.fy_buy_chapter_layout_tv_balance);
        // Captured by the buy and batch handlers and read on each tap, so the auto-buy choice is
        // taken at click time, not at bind time.
        final CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.fy_buy_chapter_layout_cb);
        View batchButton = rootView.findViewById(R.id.fy_buy_chapter_layout_btn_buy_batch);
        View buyButton = rootView.findViewById(R.id.fy_buy_chapter_layout_btn_buy);

        // Captures the bookInfo passed to this call, so the tap buys this bind's chapter.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBuyChapter(bookInfo.getChapterNum(), bookInfo.getChapterId(), checkBox.isChecked());
            }
        });

        chargeLayout = (LinearLayout) rootView.findViewById(R.id.fy_buy_chapter_layout_btn_charge);

        // The charge button shows only when the balance and scrolls together cannot cover the
        // price. With price 30, balance 10 and scrolls 15, 30 > 25, so it shows. With scrolls 20,
        // 30 > 30 is false, so it turns INVISIBLE and keeps its layout space.
        if (chapterPrice > balance + scrolls) {
            chargeLayout.setVisibility(View.VISIBLE);

        } else {
            chargeLayout.setVisibility(View.INVISIBLE);
        }

        // Posts a sticky ChargeEvent before opening the charge page, so a subscriber that
        // registers there afterwards still receives it.
        chargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargeEvent event = new ChargeEvent();
                event.setNeedCharge(true);
                EventBus.getDefault().postSticky(event);
                Router.openChargePage();
            }
        });

        // Backgrounds come from withAd and the night preference, giving four sets.
        if (withAd) {
            if(isNightMode()){
                batchButton.setBackgroundResource(R.mipmap.bk_read_chapter_with_ad_night);
                buyButton.setBackgroundResource(R.mipmap.bk_read_chapter_without_ad_night);
            }else {
                batchButton.setBackgroundResource(R.mipmap.bk_read_chapter_with_ad);
                buyButton.setBackgroundResource(R.mipmap.bk_read_chapter_without_ad);
            }
        } else {
            if(isNightMode()){
                batchButton.setBackgroundResource(R.mipmap.bk_book_chapter_red_bg_shape_night);
                buyButton.setBackgroundResource(R.mipmap.bk_book_chapter_bg_shape_night);
            }else {
                batchButton.setBackgroundResource(R.mipmap.bk_book_chapter_red_bg_shape);
                buyButton.setBackgroundResource(R.mipmap.bk_book_chapter_bg_shape);
            }
            // 顺便初始化激励视频，这里进入的时候就要判定激励信息
        }
        // Runs on both branches, so the reward button always reflects this chapter's
        // incentiveVideoInfo.
        bindRewardVideo();

        // With ads, this reads the chapter with an ad and passes the same chapter and auto-buy
        // flag as a purchase; without ads, it opens batch purchase.
        batchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (withAd) {
                    listener.onReadWithAd(bookInfo.getChapterNum(), bookInfo.getChapterId(), checkBox.isChecked());
                } else {
                    listener.onBatchBuy();
                }
            }
        });
        // Shows the balance and scrolls as plain numbers; showBalanceWithReward later overwrites
        // them with fresh values.
        showBalance(String.valueOf(balance), String.valueOf(scrolls));

        TextView buyVipButton = rootView.findViewById(R.id.buy_chapter_layout_buy_vip_btn);
        // canVip 0 hides the VIP button but keeps its space, and 1 shows it with a text chosen by
        // withAd. Any other value leaves the visibility and text as the previous bind left them.
        if (bookInfo.canVip == 0) {
            buyVipButton.setVisibility(View.INVISIBLE);
        } else if (bookInfo.canVip == 1) {
            buyVipButton.setVisibility(View.VISIBLE);
            buyVipButton.setText(withAd ? AppContextHolder.context.getString(R.string.buy_chapter_vip_btn_desc_no_ad) : AppContextHolder.context.getString(R.string.buy_chapter_vip_btn_desc_free));
        }

    }

    /**
     * Reward handshake flags: rewardGranted is set when the gift request succeeds, adFinished when
     * the ad closes. The delayed purchase fires only when both are true.
     */
    private boolean rewardGranted;
    private boolean adFinished;

    /**
     * Reads this.bookInfo, so bindBookInfo must have stored it first; showBalanceWithReward calls
     * this again after replacing incentiveVideoInfo. Missing info or status 2 hides the button.
     * Status 0 shows it greyed and disabled with the reward text hidden, and status 1 enables it
     * and shows the info's title.
     */
    private void bindRewardVideo() {

        // 激励视频按钮
        View rewardVideoBtn = rootView.findViewById(R.id.fy_buy_chapter_layout_btn_reward_video);
        // 激励福利内容
        View rewardContent = rootView.findViewById(R.id.fy_buy_chapter_layout_btn_reward_content);
        TextView title1 = (TextView) rootView.findViewById(R.id.bookview_reward_video_title1);
        TextView title2 = (TextView) rootView.findViewById(R.id.bookview_reward_video_title2);
        // 如果激励视频信息存在
        if (bookInfo.incentiveVideoInfo != null && bookInfo.incentiveVideoInfo.status != 2) {
            // A status other than 0 or 1 makes the button visible but leaves its enabled state,
            // background and texts from before.
            rewardVideoBtn.setVisibility(View.VISIBLE);
            if (bookInfo.incentiveVideoInfo.status == 0) {
                // 按钮置灰
                rewardVideoBtn.setEnabled(false);
                rewardContent.setVisibility(View.GONE);
                if (withAd) {
                    if (isNightMode()) {
                        rewardVideoBtn.setBackgroundResource(R.mipmap.bookview_reward_video_disable_ad_night);
                    } else {
                        rewardVideoBtn.setBackgroundResource(R.mipmap.bookview_reward_video_disable_ad);
                    }
                } else {
                    if (isNightMode()) {
                        rewardVideoBtn.setBackgroundResource(R.mipmap.bookview_reward_video_disable_night);
                    } else {
                        rewardVideoBtn.setBackgroundResource(R.mipmap.bookview_reward_video_disable);
                    }
                }
            } else if (bookInfo.incentiveVideoInfo.status == 1) {


                // The title colors and first title text also vary with withAd: the video title
                // with ads, the ad title without.
                rewardVideoBtn.setEnabled(true);
                rewardContent.setVisibility(View.VISIBLE);
                if (withAd) {
                    if (isNightMode()) {
                        rewardVideoBtn.setBackgroundResource(R.mipmap.bookview_reward_video_enable_ad_night);
                        title1.setTextColor(AppContextHolder.context.getResources().getColor(R.color.common_text_color));
                        title2.setTextColor(AppContextHolder.context.getResources().getColor(R.color.bk_text_color_night));
                    } else {
                        rewardVideoBtn.setBackgroundResource(R.mipmap.bookview_reward_video_enable_ad);
                        title1.setTextColor(AppContextHolder.context.getResources().getColor(R.color.book_view_chapter_title_color));
                        title2.setTextColor(AppContextHolder.context.getResources().getColor(R.color.common_text_color));
                    }
                    title1.setText(R.string.rewardvideo_btn_title_video);
                } else {
                    if (isNightMode()) {
                        rewardVideoBtn.setBackgroundResource(R.mipmap.bookview_reward_video_enable_night);
                        title1.setTextColor(AppContextHolder.context.getResources().getColor(R.color.common_text_color));
                        title2.setTextColor(AppContextHolder.context.getResources().getColor(R.color.bk_text_color_night));
                    } else {
                        rewardVideoBtn.setBackgroundResource(R.mipmap.bookview_reward_video_enable);
                        title1.setTextColor(AppContextHolder.context.getResources().getColor(R.color.book_view_chapter_title_color));
                        title2.setTextColor(AppContextHolder.context.getResources().getColor(R.color.common_text_color));
                    }
                    title1.setText(R.string.rewardvideo_btn_title_ad);
                }
                title2.setText(bookInfo.incentiveVideoInfo.title);

            }
        } else {
            // GONE also removes the button's space from the layout.
            rewardVideoBtn.setVisibility(View.GONE);
        }

        // The listener is attached even while the button is hidden. Each tap creates a fresh
        // callback and resets both flags, and the automatic purchase needs both the gift request
        // to succeed and this tap's ad to close, in either order.
        rewardVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardGranted = false;
                adFinished = false;
                // 激励视频广告位
                final AdConfigModel.AdPosItem adPosItem = AdConfigManager.getAvailableAdPosItemAndSupplement(11);
                // Uses the ad slot item fetched just above. Only failure, close, shown and
                // complete do work here; load, start, click and skip are ignored.
                AdManager.getInstance().showRewardVideoAd(activity, adPosItem, 0, new AdCallback() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdStart() {

                    }

                    @Override
                    public void onAdFail() {
                        // Posted through the main handler so the dialog dismissal and toast happen
                        // on the UI thread. Failure leaves both flags false, so nothing is bought.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                LogUtil.showToast("广告在偷懒，稍后再试哦", false);
                            }
                        });
                    }

                    @Override
                    public void onAdClosed() {
                        // Guarded because onAdShown or onAdFail may already have dismissed the
                        // dialog and cleared the field.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // Closing is only half the handshake; if the gift request is still
                        // pending, its success triggers the purchase instead.
                        adFinished = true;
                        grantRewardIfReady();
                    }

                    @Override
                    public void onAdShown() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdComplete() {
                        // 领取奖励
                        new IncentiveVideoGiftRequest(activity, new AdStubCallback() {
                            @Override
                            public void success(Object data) {
                                // Success is the other half of the handshake. If the ad has not
                                // closed yet, the later onAdClosed triggers the purchase.
                                rewardGranted = true;
                                grantRewardIfReady();
                                LogUtil.showToast("关闭页面，继续阅读吧！", false);
                            }

                            @Override
                            public void fail(String msg) {
                                // 提示领取失败
                                LogUtil.showToast(msg, false);
                            }

                        });
                        // Logged as soon as the gift request is sent, whatever its outcome.
                        Analytics.onEvent(activity, "AD_BOOKVIEW_REWARD_VIDEO_COMPLETION");
                    }

                    @Override
                    public void onAdSkip() {

                    }

                    private void grantRewardIfReady() {
                        // Both flags stay true after the purchase is scheduled, until the next
                        // tap or bindBookInfo resets them.
                        if (rewardGranted && adFinished) {
                            // Buys the current chapter 500 ms later with the checkbox's auto-buy choice.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 稍作延迟后直接购买当前章节
                                    listener.onBuyChapter(bookInfo.getChapterNum(), bookInfo.getChapterId(),
                                            ((CheckBox) rootView.findViewById(R.id.fy_buy_chapter_layout_cb)).isChecked());
                                }
                            }, 500L);
                        }
                    }
                });

                // Created after the ad request starts; onAdShown, onAdClosed and onAdFail dismiss
                // it and null the field so a second dismissal is skipped.
                progressDialog = new CustomProgressDialog(activity, "视频加载中...", true, null);
                Analytics.onEvent(activity, "AD_BOOKVIEW_REWARD_VIDEO_BTN_CLICK");
            }
        });
    }

    /**
     * Both values pass through Html.fromHtml, so any markup in them is rendered. Needs a prior
     * bindBookInfo to have set balanceText.
     */
    public void showBalance(String balance, String scrolls) {
        balanceText.setText(Html.fromHtml(balance + "书币 " + scrolls + "书券"));
    }

    /**
     * Needs a prior bindBookInfo, since it writes to balanceText and bookInfo.
     */
    public void showBalanceWithReward(String balance, String scrolls, UserInfo.IncentiveVideoInfo info) {

        balanceText.setText(Html.fromHtml(balance + "书币 " + scrolls + "书券"));
        // Replaces the chapter's incentiveVideoInfo with a new BookInfo copy holding the given
        // status and title, then rebinds the button so its look and later taps follow the new
        // status.
        bookInfo.incentiveVideoInfo = new BookInfo.IncentiveVideoInfo();
        bookInfo.incentiveVideoInfo.status = info.status;
        bookInfo.incentiveVideoInfo.title = info.title;
        bindRewardVideo();
    }

    /**
     * Only hides the panel; bookInfo and the listeners stay set until the next bindBookInfo.
     */
    public void hide() {
        rootView.setVisibility(View.GONE);
        final View decorView = activity.getWindow().getDecorView();
        // 夜间模式下，延迟重置系统UI标志
        if (PreferenceUtil.getBoolean("SettingThemeNight", false)) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (decorView != null) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                        }
                    }
                }
            }, 300);
        }
    }

    /**
     * False when rootView is null or the panel is GONE or INVISIBLE.
     */
    public boolean isShowing() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Only clears the activity reference; views, handlers and the listener stay in place.
     */
    public void release() {
        activity = null;
    }

    /**
     * Looks up every styled view by id on each call, so the layout must contain all of them. It
     * picks night or day colors, backgrounds and icons from the SettingThemeNight preference.
     */
    private void applyThemeColors(View rootView) {
        LinearLayout titleLayout = (LinearLayout) rootView.findViewById(R.id.fy_buy_chapter_layout_title_view);
        LinearLayout bottomLayout = (LinearLayout) rootView.findViewById(R.id.fy_buy_chapter_layout_bottom_view);
        TextView titleTv = (TextView) rootView.findViewById(R.id.fy_buy_chapter_layout_tv_title);
        TextView priceTV = (TextView) rootView.findViewById(R.id.fy_buy_chapter_layout_tv_price);
        TextView chargeTV = (TextView) rootView.findViewById(R.id.fy_buy_chapter_layout_btn_charge_tv);
        TextView buyVipBtn = rootView.findViewById(R.id.buy_chapter_layout_buy_vip_btn);
        TextView balanceTV = (TextView) rootView.findViewById(R.id.fy_buy_chapter_layout_tv_balance);
        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.fy_buy_chapter_layout_cb);
        TextView checkBoxTV = (TextView) rootView.findViewById(R.id.fy_buy_chapter_layout_cb_desc);
        // 激励视频图标
        ImageView rewardFireIcon = rootView.findViewById(R.id.bookview_reward_video_icon);
        ImageView rewardVideoIcon = rootView.findViewById(R.id.bookview_reward_icon_video);
        if (isNightMode()) {
            bottomLayout.setBackgroundColor(AppContextHolder.context.getResources().getColor(R.color.custom_attr_bookview_dialog_bg_night));
            titleLayout.setBackgroundColor(AppContextHolder.context.getResources().getColor(R.color.custom_bookview_bg_night));
            chargeTV.setBackgroundResource(R.drawable.batch_buy_charge_btn_bg_night);
            titleTv.setTextColor(AppContextHolder.context.getResources().getColor(R.color.bk_text_color_night));
            priceTV.setTextColor(AppContextHolder.context.getResources().getColor(R.color.bk_text_color_night));
            chargeTV.setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color_night));
            buyVipBtn.setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color_night));
            buyVipBtn.setBackgroundResource(R.drawable.batch_buy_charge_btn_bg_night);
            balanceTV.setTextColor(AppContextHolder.context.getResources().getColor(R.color.bk_text_color_night));
            checkBox.setBackgroundResource(R.drawable.bk_bookbuy_selector_checkbox_night);
            checkBoxTV.setTextColor(AppContextHolder.context.getResources().getColor(R.color.bk_text_color_night));
            rewardFireIcon.setImageResource(R.mipmap.bookview_reward_video_fire_icon_night);
            rewardVideoIcon.setImageResource(R.mipmap.bookview_reward_video_video_icon_night);
        } else {
            bottomLayout.setBackgroundColor(AppContextHolder.context.getResources().getColor(R.color.custom_attr_bookview_dialog_bg_normal));
            titleLayout.setBackgroundColor(AppContextHolder.context.getResources().getColor(R.color.custom_bookview_bg_day));
            chargeTV.setBackgroundResource(R.drawable.batch_buy_charge_btn_bg);
            titleLayout.setBackgroundColor(AppContextHolder.context.getResources().getColor(R.color.custom_bookview_bg_day));
            titleTv.setTextColor(AppContextHolder.context.getResources().getColor(R.color.common_text_color));
            priceTV.setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color));
            chargeTV.setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color));
            buyVipBtn.setTextColor(AppContextHolder.context.getResources().getColor(R.color.main_theme_color));
            buyVipBtn.setBackgroundResource(R.drawable.batch_buy_charge_btn_bg);
            balanceTV.setTextColor(AppContextHolder.context.getResources().getColor(R.color.common_text_color));
            checkBox.setBackgroundResource(R.drawable.bk_bookbuy_selector_checkbox);
            checkBoxTV.setTextColor(AppContextHolder.context.getResources().getColor(R.color.home_discription_textcolor));
            rewardFireIcon.setImageResource(R.mipmap.bookview_reward_video_fire_icon);
            rewardVideoIcon.setImageResource(R.mipmap.bookview_reward_video_video_icon);
        }
    }

    /**
     * Read fresh on each call, so a theme change takes effect on the next bind or reward rebind
     * without recreating the panel.
     */
    private boolean isNightMode() {
        return PreferenceUtil.getBoolean("SettingThemeNight", false);
    }
}
