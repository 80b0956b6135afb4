/*
 * Shows one page of a BannerRecommendModel at a time, as a full-size image with its title along
 * the bottom, and changes pages on a timer posted to the view's own message queue. The first tap
 * makes the view taller and notifies BannerExpandListener. Later taps open the current page's
 * scheme, until collapse or resetBanner shrinks the view again. pauseAutoScroll keeps the timer
 * posting but skips page changes, while stopAutoScroll removes the timer.
 */
package com.welvodor.breader.bookshelf.view.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvodor.breader.bookshelf.R;
import com.welvodor.breader.bookshelf.model.BannerRecommendModel;
import com.welvodor.breader.commonlib.router.Router;

/**
 * 书架顶部可展开的轮播横幅：收起时点击展开（书架盖上遮罩），展开时点击打开当前页的链接
 */
public class BKExpandableBannerView extends FrameLayout implements View.OnClickListener {

    /**
     * Delay in milliseconds between page changes.
     */
    private static final long INTERVAL = 3000;

    public interface BannerExpandListener {
        void onBannerExpanded();

        void onBannerCollapsed();
    }

    private final ImageView imageView;
    private final TextView titleView;
    private BannerExpandListener expandListener;
    private BannerRecommendModel model;
    /**
     * Index into bannerList. It is set back to 0 when a new model arrives and when the banner is
     * reset.
     */
    private int index;
    private boolean expanded;
    private boolean autoScrollPaused;

    /**
     * Reposts itself even while paused, so unpausing needs no new post. Pages wrap: three pages go
     * 0, 1, 2, 0. It is only posted by startAutoScroll once a model with two or more pages is set.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!autoScrollPaused && model.bannerList.size() > 1) {
                index = (index + 1) % model.bannerList.size();
                showPage();
            }
            postDelayed(this, INTERVAL);
        }
    };

    public BKExpandableBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.mipmap.bk_banner_default);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.bookshelf_banner_title));
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.BOTTOM));
        setOnClickListener(this);
    }

    public void setExpandListener(BannerExpandListener listener) {
        this.expandListener = listener;
    }

    public BannerRecommendModel getBannerRecommendModel() {
        return model;
    }

    /**
     * Setting a model does not start the timer; startAutoScroll has to be called afterwards.
     */
    public void setRecommendModel(BannerRecommendModel model) {
        this.model = model;
        index = 0;
        showPage();
    }

    /**
     * With no model or no pages, the default banner image set in the constructor stays.
     */
    private void showPage() {
        if (model == null || model.bannerList.isEmpty()) {
            return;
        }
        BannerRecommendModel.BannerInfo info = model.bannerList.get(index);
        titleView.setText(info.title);
        Glide.with(getContext()).load(info.picUrl).placeholder(R.mipmap.bk_banner_default).into(imageView);
    }

    @Override
    public void onClick(View v) {
        if (!expanded) {
            expand();
        } else if (model != null && !model.bannerList.isEmpty()) {
            // Opens the page showing at the moment of the tap.
            Router.navigate(model.bannerList.get(index).scheme, "A1");
        }
    }

    private void expand() {
        expanded = true;
        setHeight(R.dimen.bookshelf_banner_expanded_height);
        if (expandListener != null) {
            expandListener.onBannerExpanded();
        }
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        setHeight(R.dimen.bookshelf_banner_height);
        if (expandListener != null) {
            expandListener.onBannerCollapsed();
        }
    }

    /**
     * Needs layout params from a parent, so it works only after the view has been added to a
     * layout.
     */
    private void setHeight(int dimenId) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getResources().getDimensionPixelSize(dimenId);
        setLayoutParams(params);
    }

    /**
     * Removing first stops repeated calls from stacking timers. With fewer than two pages no timer
     * is posted at all.
     */
    public void startAutoScroll() {
        autoScrollPaused = false;
        removeCallbacks(next);
        if (model != null && model.bannerList.size() > 1) {
            postDelayed(next, INTERVAL);
        }
    }

    public void pauseAutoScroll() {
        autoScrollPaused = true;
    }

    public void stopAutoScroll() {
        removeCallbacks(next);
    }

    /** 回到第一页（收起） */
    public void resetBanner() {
        collapse();
        index = 0;
        showPage();
    }
}
