/*
 * Shows an ad page that slides over the reader at a chapter start and slides away on a swipe or
 * tap. show asks the ad config for position 13. A type 4 item plays a reward video instead of the
 * page. Other items inflate the page from a ViewStub once, theme it for day or night, fill it
 * through loadAd and slide it in from the right. hide and dismiss slide the page out to the right
 * or to the left; only the rightward exit, which a right swipe or a tap on the left half also
 * takes, calls the listener's onDismiss. A single animating flag blocks touches, new slides and
 * both exits while any slide runs, and after release, show does nothing.
 */
package com.welvodor.breader.bookview.view.chaptehead;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.colossus.common.util.LogUtil;
import com.colossus.common.util.PreferenceUtil;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.view.menuView.ReadThemeHelper;
import com.welvodor.breader.commonlib.advertisement.callback.NativeAdListener;
import com.welvodor.breader.commonlib.advertisement.callback.NativeTemplateCallback;
import com.welvodor.breader.commonlib.advertisement.AdPosCollector;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.AdManager;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

/**
 * 章节头广告
 */

public class ChapterHeadAd {
    /**
     * Cleared by release; show and the native ad callback check it before using it.
     */
    private Activity activity;
    private ChapterHeadListener listener;
    /**
     * Inflated page, created on the first show that reaches initView and reused on later shows.
     */
    private View container;
    /**
     * True from the start of a slide until that slide's end callback.
     */
    private boolean animating;

    public ChapterHeadAd(Activity act, ChapterHeadListener listener) {
        this.activity = act;
        this.listener = listener;
    }

    public void show(final String chapterName) {
        if (activity == null) {
            return;
        }

        // A null item means no ad is available, and nothing is shown.
        final AdConfigModel.AdPosItem adPosItem = AdConfigManager.getAvailableAdPosItemAndSupplement(13);
        if (adPosItem == null) {
            return;
        }
        // Type 4 plays a reward video through AdManager and reports a show without inflating or
        // sliding this page.
        if (adPosItem.adType == 4) {
            AdManager.getInstance().showRewardVideoAd(activity, adPosItem, 0, null);
            AdManager.reportEvent("AD_CHAPTER_HEAD_SHOW", adPosItem);
            return;
        }

        initView();

        int bgResId = ReadThemeHelper.getBackgroundResId();
        // A resource id of -1 means the theme has no background image, so its plain color is used.
        if (bgResId != -1) {
            container.setBackgroundResource(bgResId);
        } else {
            container.setBackgroundColor(ReadThemeHelper.getBackgroundColor());
        }
        // In night mode the mask is shown and both text views turn white instead of taking the
        // theme text color.
        boolean isNight = PreferenceUtil.getBoolean("SettingThemeNight", false);
        container.findViewById(R.id.night_mask).setVisibility(isNight ? View.VISIBLE : View.GONE);

        TextView titleView = (TextView) container.findViewById(R.id.chapter_name);
        titleView.setText(chapterName);
        titleView.setTextColor(isNight ? Color.WHITE : ReadThemeHelper.getTextColor());

        TextView adDescView = (TextView) container.findViewById(R.id.ad_desc);
        adDescView.setTextColor(isNight ? Color.WHITE : ReadThemeHelper.getTextColor());

        loadAd(adPosItem);

        // The page slides in right after the ad is requested; a type 2 ad fills in later, when its
        // fetch succeeds.
        showAnimation();
    }

    /**
     * After this, show returns at once, and hide and dismiss return false once no slide is
     * running. A hide slide already running still finishes, because its end callback checks the
     * container.
     */
    public void release() {
        activity = null;
        container = null;
        listener = null;
    }

    /**
     * 隐藏
     */
    public boolean hide() {
        // Returns true when the call was taken. While a slide runs the call is ignored but still
        // counts as taken. When the page is visible it slides out to the right and onDismiss
        // fires. False means no page was showing.
        if (animating) {
            return true;
        }

        if (container != null && container.getVisibility() == View.VISIBLE) {
            hideAnimation(true);
            return true;
        }

        return false;
    }

    /**
     * 取消
     */
    public boolean dismiss() {
        // Works like hide but slides out to the left and does not call onDismiss.
        if (animating) {
            return true;
        }

        if (container != null && container.getVisibility() == View.VISIBLE) {
            hideAnimation(false);
            return true;
        }

        return false;
    }

    private void initView() {
        if (activity == null) {
            return;
        }
        // A ViewStub can be inflated only once, so later shows reuse the stored page.
        if (container != null) {
            return;
        }
        ViewStub viewStub = (ViewStub) activity.findViewById(R.id.chapter_head_ad_container_layout);
        container = viewStub.inflate();
        container.setOnTouchListener(new View.OnTouchListener() {
            private boolean pressed;
            private float downX;
            private float downY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are swallowed while a slide runs, so a tap cannot start a second one.
                if (animating) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        moved = false;
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    // Any move, however small, marks the gesture as a swipe; the distance is
                    // checked on release.
                    case MotionEvent.ACTION_MOVE:
                        pressed = false;
                        moved = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pressed = false;
                        moved = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();
                        float movedX = upX - downX;
                        // A swipe farther than 50 px in x slides the page out in that direction:
                        // rightward calls onDismiss, leftward does not. A shorter move falls
                        // through and is treated as a tap.
                        if (moved && Math.abs(movedX) > 50) {
                            if (movedX > 0) {
                                hideAnimation(true);
                            } else {
                                hideAnimation(false);
                            }
                            break;
                        }

                        // 点击左半屏与右半屏
                        if (event.getX() < LogUtil.getScreenWidth() / 2) {
                            // Left-half taps reach here, so the page leaves to the right and
                            // onDismiss fires; right-half taps take the else branch and leave to
                            // the left without it.
                            hideAnimation(true);
                        } else {
                            hideAnimation(false);
                        }

                        break;
                }
                // Returning true for every event keeps the whole gesture on the page.
                return true;
            }
        });
    }

    private void showAnimation() {
        if (container == null) {
            return;
        }
        if (animating) {
            return;
        }

        // Slides from one full screen width off to the right back to 0 in 100 ms, slowing toward
        // the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, "translationX", LogUtil.getScreenWidth(), 0.0f);
        animator.setDuration(100);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        container.setVisibility(View.VISIBLE);
        // onAnimationEnd clears this; until then touches, hide and dismiss are ignored.
        animating = true;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void hideAnimation(boolean isNext) {
        if (container == null) {
            return;
        }

        if (animating) {
            return;
        }

        // onDismiss fires at the start of a rightward slide, before the page has left the screen.
        if (isNext && listener != null) {
            listener.onDismiss();
        }

        // Moves from 0 to one screen width right (isNext) or left over 200 ms, speeding up as it
        // goes.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, "translationX", 0.0f,
                isNext ? LogUtil.getScreenWidth() : -LogUtil.getScreenWidth());
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
        animating = true;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reset the offset so the next show starts from a known position. GONE makes hide
                // and dismiss return false afterwards. After release there is no container left.
                if (container != null) {
                    container.setVisibility(View.GONE);
                    container.setTranslationX(0.0f);
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void loadAd(final AdConfigModel.AdPosItem adPosItem) {
        // Both ad containers live in the inflated page; the ad type decides which one shows.
        final RelativeLayout templateAdContainer = (RelativeLayout) container.findViewById(R.id.native_template_ad_container);
        final LinearLayout adContainer = (LinearLayout) container.findViewById(R.id.native_ad_container);

        // Type 5 renders a template ad into its own container. The container is cleared first, so
        // an ad from an earlier show on the reused page is dropped. The callbacks only report
        // show, click and close events.
        if (adPosItem.adType == 5) {
            templateAdContainer.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.GONE);
            templateAdContainer.removeAllViews();

            AdManager.getInstance().showNativeTemplateAd(activity, adPosItem, templateAdContainer,
                    new NativeTemplateCallback() {
                        @Override
                        public void onAdShow() {
                            AdManager.reportEvent("AD_CHAPTER_HEAD_SHOW", adPosItem);
                        }

                        @Override
                        public void onAdClick() {
                            AdManager.reportEvent("AD_CHAPTER_HEAD_CLICK", adPosItem);
                        }

                        @Override
                        public void onAdClose() {
                            AdManager.reportEvent("AD_CHAPTER_HEAD_CLOSE", adPosItem);
                        }

                        @Override
                        public void onAdFail() {

                        }
                    });

        } else if (adPosItem.adType == 2) {
            // Type 2 fetches a native ad and keeps both containers hidden until it arrives; for
            // any other type neither container's visibility is changed here.
            templateAdContainer.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
            AdManager.getInstance().loadNativeAd(activity, adPosItem, new NativeAdListener() {
                @Override
                public void onFetchSuccess(BaseNativeAd baseNativeAd) {
                    // The reader may have closed (release) while the ad loaded.
                    if (activity == null) {
                        return;
                    }
                    adContainer.setVisibility(View.VISIBLE);

                    // 广告图片
                    ImageView adImageView = (ImageView) adContainer.findViewById(R.id.ad_img);
                    // The image spans the screen width less 26 dp, at a 7:3 ratio. On a 1080 px
                    // screen where dipToPixel(26) gives 78 px, the width is 1002 px and the height
                    // is (int)(1002 / 7 * 3) = 429 px.
                    int adImageWidth = LogUtil.getScreenWidth() - LogUtil.dipToPixel(24 + 2);
                    // Clears any image left from an earlier ad while the new one loads.
                    adImageView.setImageResource(0);
                    adImageView.getLayoutParams().width = adImageWidth;
                    adImageView.getLayoutParams().height = (int) (adImageWidth / 7.0F * 3.0F);
                    View adLogoView = adContainer.findViewById(R.id.ad_logo);
                    Glide.with(activity).load(baseNativeAd.mContentImg).into(adImageView);
                    // Without an advertiser logo, the logo view keeps its previous background.
                    if (baseNativeAd.getAdvertiserLogo() != null) {
                        adLogoView.setBackground(new BitmapDrawable(activity.getResources(), baseNativeAd.getAdvertiserLogo()));
                    }
                    TextView titleView = (TextView) adContainer.findViewById(R.id.ad_title);
                    titleView.setText(baseNativeAd.mTitle);

                    TextView buttonView = (TextView) adContainer.findViewById(R.id.ad_btn);
                    buttonView.setText(baseNativeAd.getBtnDesc());

                    // 绑定广告视图
                    baseNativeAd.adPosItem = adPosItem;
                    baseNativeAd.bindView(adContainer, 13);

                    AdPosCollector.getInstance().addAdPosItem(adPosItem);
                }

                @Override
                public void onFetchFail() {

                }
            });
        }
    }

    /**
     * 章节头广告回调
     */
    public interface ChapterHeadListener {
        /**
         * 取消
         */
        void onDismiss();
    }
}
