/*
 * Shows the bookstore tab: a channel indicator bar bound to a ViewPager that holds one
 * BookstoreSubFragment per channel, plus search, history, gift and bind-phone controls. Channels
 * are first read from the FlagPrefs cache at view creation, then from a network request that
 * replaces them and rewrites the cache only when the JSON differs; a custom list saved under
 * "home_channel_key" overrides either source. channelList is shared by the adapter, tab selection
 * and event handlers, and changes to it are followed by notifyDataSetChanged. EventBus handlers
 * live from onAttach to onDetach, so work that needs views is deferred or skipped until
 * viewCreated is set.
 */
package com.welvodor.breader.bookstore.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.colossus.common.util.LogUtil;
import com.colossus.common.util.PreferenceUtil;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.BookstoreChannelModel;
import com.welvodor.breader.bookstore.request.ChannelListRequest;
import com.welvodor.breader.bookstore.request.GiftClaimLoader;
import com.welvodor.breader.bookstore.view.storetabs.BookstoreSubFragment;
import com.welvodor.breader.bookstore.view.storetabs.ChannelSelectDialog;
import com.welvodor.breader.commonlib.event.BindPhoneEntranceEvent;
import com.welvodor.breader.commonlib.event.ChangeTabEvent;
import com.welvodor.breader.commonlib.event.AppConfigUpdatedEvent;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.manager.StringArrayStore;
import com.welvodor.breader.commonlib.external.FlagPrefs;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.ChannelEntity;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.commonlib.view.indicator.IndicatorViewPager;
import com.welvodor.breader.commonlib.view.indicator.LazyFragment;
import com.welvodor.breader.commonlib.view.indicator.ScrollIndicatorView;
import com.welvodor.breader.commonlib.view.indicator.transition.OnTransitionTextListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookstoreFragment extends LazyFragment {
    /**
     * Binds indicatorView to viewPager; it stays null until onCreateViewLazy, which is why
     * onChangeTabEvent and selectDefaultTab check it.
     */
    private IndicatorViewPager tabsBinder;
    private ViewPager viewPager;
    private ImageView moreColumnsButton;
    /**
     * Single source for tabs and pages; the adapter reads it live on every call, so replacing the
     * reference takes effect only at the next notifyDataSetChanged.
     */
    private List<ChannelEntity> channelList;
    private ChannelSelectDialog channelSelectDialog;
    /**
     * Created with the fragment, so delayed icon animations and posted adapter refreshes run on
     * that thread's looper.
     */
    private Handler handler = new Handler();
    private ChannelPagerAdapter pagerAdapter;
    private ScrollIndicatorView indicatorView;
    private View emptyLayout;
    private ImageView giftIcon;
    /**
     * One listener shared by four views, dispatched by view id; history and search are opened with
     * the same "A2" argument.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.actionbar_history_btn) {
                Router.openHistory("A2");
            }
            if (id == R.id.actionbar_search_layout) {
                Router.openSearch("A2");
            }
            if (id == R.id.fy_store_gift_iv) {
                BookstoreFragment.this.claimGift();
            }
            if (id == R.id.bottom_bind_phone_iv) {
                Router.openBindPhone();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * Set at the end of onCreateViewLazy; updateSearchHint and showBindPhoneEntrance do nothing
     * view-related while it is false.
     */
    private boolean viewCreated;
    /**
     * Records a bind-phone request that arrived before the views existed, so onCreateViewLazy can
     * replay it.
     */
    private boolean pendingBindPhoneEntrance;
    private ImageView bindPhoneIcon;

    /**
     * Given to ChannelSelectDialog so the user's chosen channel list can be handed back to this
     * fragment.
     */
    public interface ChannelSelectListener {
        void onChannelsSelected(List<ChannelEntity> list);
    }

    private class ChannelPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Guards the window before the first list is assigned; with null the pager simply has
            // no pages.
            if (BookstoreFragment.this.channelList == null) {
                return 0;
            }
            return BookstoreFragment.this.channelList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Only a recycled tab view skips inflation; its text and sizing are reapplied below
            // either way.
            if (convertView == null) {
                convertView = BookstoreFragment.this.getActivity().getLayoutInflater().inflate(R.layout.bk_tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(BookstoreFragment.this.channelList.get(position).getTitle());
            textView.setGravity(Gravity.CENTER);
            // Six or fewer tabs share the width equally; the 36dp subtracted matches the 18dp left
            // and right padding setChannels puts on the bar. Example: screen 1080px,
            // dipToPixel(36) = 108px, 4 channels gives (1080 - 108) / 4 = 243px per tab.
            if (BookstoreFragment.this.channelList.size() <= 6) {
                int tvWidth = (LogUtil.getScreenWidth() - LogUtil.dipToPixel(36.0f)) / BookstoreFragment.this.channelList.size();
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = tvWidth;
                textView.setLayoutParams(layoutParams);
            } else {
                int paddingLeftRight = LogUtil.dipToPixel(12.0f);
                textView.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
            }
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // A new sub-fragment is built for each page from the channel's id, not cached here.
            return BookstoreSubFragment.newInstance(BookstoreFragment.this.channelList.get(position).getId());
        }

        // POSITION_NONE makes the pages get recreated when the channel list changes
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // Order matters: the adapter, indicator and binder must exist before the cached channels
        // are applied, since setChannels uses indicatorView and pagerAdapter.
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.bk_bookstore_tab_fragment);
        View contentView = getContentView();
        this.viewPager = (ViewPager) contentView.findViewById(R.id.moretab_viewPager);
        this.moreColumnsButton = (ImageView) contentView.findViewById(R.id.button_more_columns);
        this.indicatorView = (ScrollIndicatorView) contentView.findViewById(R.id.moretab_indicator);
        Resources res = getActivity().getResources();
        int currentColor = res.getColor(R.color.main_theme_color);
        int unselectColor = res.getColor(R.color.home_black_textcolor);
        // Selected tabs use the theme colour and others the black text colour; the 2dp slide bar
        // below uses the theme colour too.
        this.indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(currentColor, unselectColor));
        com.welvodor.breader.commonlib.view.indicator.slidebar.ColorBar slideBar = new com.welvodor.breader.commonlib.view.indicator.slidebar.ColorBar(getActivity(), currentColor, LogUtil.dipToPixel(2.0f));
        this.indicatorView.setScrollBar(slideBar);
        this.bindPhoneIcon = (ImageView) contentView.findViewById(R.id.bottom_bind_phone_iv);
        this.bindPhoneIcon.setOnClickListener(this.tabClickListener);
        // Keeps up to four pages on each side of the current one alive instead of recreating them
        // on swipe.
        this.viewPager.setOffscreenPageLimit(4);
        this.tabsBinder = new IndicatorViewPager(this.indicatorView, this.viewPager);
        // Starts with an empty list rather than null so code reading channelList before data
        // arrives sees size zero.
        if (this.channelList == null) {
            this.channelList = new ArrayList();
        }
        // Sub-fragments are nested, so they go through the child fragment manager.
        this.pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        this.tabsBinder.setAdapter(this.pagerAdapter);
        this.giftIcon = (ImageView) contentView.findViewById(R.id.fy_store_gift_iv);
        this.giftIcon.setOnClickListener(this.tabClickListener);
        contentView.findViewById(R.id.actionbar_history_btn).setOnClickListener(this.tabClickListener);
        contentView.findViewById(R.id.actionbar_search_layout).setOnClickListener(this.tabClickListener);
        setupMoreButton();
        // Cached channels are shown immediately; the network request that follows replaces them
        // only if the server data differs.
        loadChannelsFromCache();
        requestChannels();
        // A bind-phone event that arrived before this point only set pendingBindPhoneEntrance.
        // It is replayed here, rechecking ad availability at this moment.
        this.viewCreated = true;
        if (this.pendingBindPhoneEntrance && !AdConfigManager.isGlobalAdAvailable()) {
            showBindPhoneEntrance();
            this.pendingBindPhoneEntrance = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration spans attach to detach, wider than the view's life, so handlers can fire
        // before the views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendWordsEvent(AppConfigUpdatedEvent event) {
        updateSearchHint();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindPhoneBottomEntranceShowEvent(BindPhoneEntranceEvent bindPhoneEntranceEvent) {
        // The bind-phone entrance appears only when global ads are not available.
        if (!AdConfigManager.isGlobalAdAvailable()) {
            showBindPhoneEntrance();
        }
    }

    private void showBindPhoneEntrance() {
        // Before the views exist the request is only remembered; onCreateViewLazy replays it.
        if (!this.viewCreated) {
            this.pendingBindPhoneEntrance = true;
            return;
        }
        boolean isNeedBindPhoneNum;
        UserInfo userInfo = UserInfoStore.getInstance().getUserInfo();
        // A phone is needed when the user is logged out or has no phone number; the short-circuit
        // means getPhoneNum is only read when logged in.
        if (!UserSession.isLoggedIn() || TextUtils.isEmpty(userInfo.getPhoneNum())) {
            isNeedBindPhoneNum = true;
        } else {
            isNeedBindPhoneNum = false;
        }
        if (isNeedBindPhoneNum) {
            // An icon already on screen is left alone so the pop-in animation is not replayed.
            if (this.bindPhoneIcon.isShown()) {
                return;
            }
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scales from 0 to full size around the icon's centre (0.5 = middle), with
                    // overshoot, over 500 ms, starting 200 ms after the request.
                    ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setInterpolator(new OvershootInterpolator());
                    anim.setDuration(500);
                    BookstoreFragment.this.bindPhoneIcon.setVisibility(View.VISIBLE);
                    BookstoreFragment.this.bindPhoneIcon.startAnimation(anim);
                }
            }, 200);
        }
    }

    private void hideBindPhoneIcon() {
        // Runs on every resume, so the icon disappears once a phone number has been bound; it
        // never hides while the number is empty.
        if (!TextUtils.isEmpty(UserInfoStore.getInstance().getUserInfo().getPhoneNum())) {
            this.bindPhoneIcon.setVisibility(View.GONE);
        }
    }

    private void updateSearchHint() {
        if (this.viewCreated) {
            // Joins at most the first three hint words with a tab-bar-tab separator. Example:
            // ["a","b","c","d"] becomes "a\t|\tb\t|\tc"; a null or empty array leaves the current
            // hint.
            String[] hints = StringArrayStore.getInstance().getValues();
            if (hints != null && hints.length > 0) {
                TextView hintTextView = (TextView) getContentView().findViewById(R.id.actionbar_search_hint_tv);
                StringBuilder sb = new StringBuilder();
                boolean first = true;
                int i = 0;
                while (i < 3 && i < hints.length) {
                    if (!first) {
                        sb.append("\t|\t");
                    }
                    sb.append(hints[i]);
                    i++;
                    first = false;
                }
                hintTextView.setText(sb.toString());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeTabEvent(ChangeTabEvent changeTabEvent) {
        String channelId = changeTabEvent.getChannelId();
        // Matches on channelId across the whole list without breaking, so if two channels share an
        // id the last one is selected; an unknown id changes nothing.
        if (!TextUtils.isEmpty(channelId) && this.channelList != null && this.channelList.size() != 0 && this.tabsBinder != null) {
            for (int i = 0; i < this.channelList.size(); i++) {
                if (channelId.equals(this.channelList.get(i).channelId)) {
                    this.tabsBinder.setCurrentItem(i, false);
                }
            }
        }
    }

    private void loadChannelsFromCache() {
        // Unreadable cached JSON only prints a stack trace, leaving the current tabs as they were.
        String data = FlagPrefs.getString("PREFERENCE_BOOKSTORE_CHANNEL_LIST_DATA");
        if (!TextUtils.isEmpty(data)) {
            try {
                setChannels(JsonUtil.fromJson(data, BookstoreChannelModel.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestChannels() {
        // Hides the empty view before retrying so it only returns if this request fails too.
        if (this.emptyLayout != null) {
            this.emptyLayout.setVisibility(View.GONE);
        }
        new ChannelListRequest(getActivity(), new AdStubCallback() {
            @Override
            public void success(Object o) {
                BookstoreChannelModel result = (BookstoreChannelModel) o;
                String oldData = FlagPrefs.getString("PREFERENCE_BOOKSTORE_CHANNEL_LIST_DATA");
                String newData = JsonUtil.toJson(result);
                // Comparing serialized JSON means an unchanged server response does not rebuild
                // pages or reset the selected tab.
                if (TextUtils.isEmpty(oldData) || !oldData.equals(newData)) {
                    BookstoreFragment.this.setChannels(result);
                    FlagPrefs.putString("PREFERENCE_BOOKSTORE_CHANNEL_LIST_DATA", JsonUtil.toJson(result));
                }
            }

            @Override
            public void fail(String msg) {
                // On failure the empty view appears only if no channels are held, so cached tabs
                // stay visible.
                BookstoreFragment.this.showEmptyView();
            }
        });
    }

    private void setChannels(BookstoreChannelModel channelData) {
        if (channelData != null) {
            // Null data is ignored; otherwise the server list is taken, then entirely replaced by
            // the user's saved selection when one exists.
            this.channelList = channelData.channelList;
            // 用户定制过频道时显示定制的频道（onChannelsSelected存于"home_channel_key"）
            String chosen = PreferenceUtil.getString("home_channel_key");
            if (!TextUtils.isEmpty(chosen)) {
                this.channelList = JsonUtil.fromJsonList(chosen, ChannelEntity.class);
            }

            // Bar padding pairs with the per-tab width in getViewForTab: 18dp each side for six or
            // fewer tabs, none otherwise.
            if (this.channelList.size() <= 6) {
                // 平分宽度，左右边距18dp
                int padding = LogUtil.dipToPixel(18);
                this.indicatorView.setPadding(padding, 0, padding, 0);
            } else {
                this.indicatorView.setPadding(0, 0, 0, 0);
            }
            // Pages are rebuilt first, then the default tab is chosen, then a routed tab switch
            // overrides that default.
            this.pagerAdapter.notifyDataSetChanged();
            selectDefaultTab();
            // 书城打开前路由发出的切换（粘性事件）在频道就绪后生效
            ChangeTabEvent pending = EventBus.getDefault().removeStickyEvent(ChangeTabEvent.class);
            // Removing the sticky event means it applies once; later channel refreshes fall back
            // to the default tab.
            if (pending != null) {
                onChangeTabEvent(pending);
            }
        }
    }

    @Override
    protected void onResumeLazy() {
        // The search hint and bind-phone icon are rechecked on each resume; the debugEnabled flag
        // triggers one refetch and is cleared first.
        super.onResumeLazy();
        updateSearchHint();
        hideBindPhoneIcon();
        if (UserSession.debugEnabled) {
            UserSession.debugEnabled = false;
            requestChannels();
        }
    }

    private void setupMoreButton() {
        // Returning false leaves the touch unconsumed, so the click listener below still fires.
        this.moreColumnsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        this.moreColumnsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                BookstoreFragment.this.showChannelSelectDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void showChannelSelectDialog() {
        // The dialog is constructed on the first call and shown on every call when it is not
        // already showing.
        if (this.channelSelectDialog == null) {
            this.channelSelectDialog = new ChannelSelectDialog(getActivity(), new ChannelSelectListener() {
                @Override
                public void onChannelsSelected(List<ChannelEntity> channelList) {
                    // The chosen list is adopted even when null or empty, but it is saved under
                    // "home_channel_key" only when it has entries.
                    BookstoreFragment.this.channelList = channelList;
                    if (BookstoreFragment.this.channelList != null && BookstoreFragment.this.channelList.size() > 0) {
                        PreferenceUtil.putString("home_channel_key", JsonUtil.toJson(BookstoreFragment.this.channelList));
                    }
                    // The page rebuild is posted to the handler rather than run inside the dialog
                    // callback.
                    BookstoreFragment.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BookstoreFragment.this.pagerAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
        if (!this.channelSelectDialog.isShowing()) {
            this.channelSelectDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing and clearing the dialog on destroy keeps it from outliving the fragment's
        // activity.
        if (this.channelSelectDialog != null) {
            this.channelSelectDialog.dismiss();
            this.channelSelectDialog = null;
        }
        super.onDestroy();
    }

    private void showGiftIcon() {
        this.giftIcon.setVisibility(View.VISIBLE);
    }

    private void hideGiftIcon() {
        this.giftIcon.setVisibility(View.GONE);
    }

    private void refreshGiftIcon() {
        // Does nothing before the views exist. Flag "1" hides the gift icon, any other non-empty
        // value shows it, and an empty flag leaves it as it is.
        if (this.giftIcon != null) {
            String flag = PreferenceUtil.getString("fy_gift_key");
            if (!TextUtils.isEmpty(flag)) {
                if (flag.equals("1")) {
                    hideGiftIcon();
                } else {
                    showGiftIcon();
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible the gift icon is rechecked and the hint words are
        // refreshed; this may run before the view is created.
        if (isVisibleToUser) {
            refreshGiftIcon();
            StringArrayStore.getInstance().refresh(getActivity(), false);
        }
    }

    private void claimGift() {
        // Runs only with an attached activity and when requireLogin returns true; both outcomes
        // toast and re-evaluate the gift icon.
        if (getActivity() != null && UserSession.requireLogin(getActivity())) {
            new GiftClaimLoader(getActivity(), new AdStubCallback() {
                @Override
                public void success(Object o) {
                    // Only a String result is shown as a toast; other results just refresh the
                    // icon.
                    if (o instanceof String) {
                        LogUtil.showToast("" + o, true);
                    }
                    BookstoreFragment.this.refreshGiftIcon();
                }

                @Override
                public void fail(String msg) {
                    LogUtil.showToast("" + msg, true);
                    BookstoreFragment.this.refreshGiftIcon();
                }
            });
        }
    }

    public void selectDefaultTab() {
        // Picks the first channel flagged isDefault, or index 0 when none is. Example: flags
        // [false, true, true] select index 1.
        if (this.channelList != null && !this.channelList.isEmpty() && this.tabsBinder != null) {
            int defaultIndex = 0;
            for (int i = 0; i < this.channelList.size(); i++) {
                if (this.channelList.get(i).isDefault) {
                    defaultIndex = i;
                    break;
                }
            }
            this.tabsBinder.setCurrentItem(defaultIndex, false);
        }
    }

    private void showEmptyView() {
        // The empty view is shown only when there are no channels to display; otherwise any
        // existing one is hidden.
        if (this.channelList == null || this.channelList.isEmpty()) {
            if (this.emptyLayout == null) {
                // The ViewStub is inflated once; later calls reuse the kept view.
                this.emptyLayout = ((ViewStub) getContentView().findViewById(R.id.viewstub_empty_layout)).inflate();
            }
            this.emptyLayout.setVisibility(View.VISIBLE);
            // Tapping the empty view retries the request, which hides it again before loading.
            this.emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    BookstoreFragment.this.requestChannels();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (this.emptyLayout != null) {
            this.emptyLayout.setVisibility(View.GONE);
        }
    }
}
