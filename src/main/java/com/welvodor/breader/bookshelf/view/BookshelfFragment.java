/*
 * Shows the user's bookshelf as a three-column grid inside a ScrollView, with a collapsible banner
 * and notice strip above it, a select-and-delete edit mode, a sign-in icon, a bind-phone entrance
 * and a floating interact-ad image. Each resume reloads the shelf from BookRepository and asks
 * BookshelfRecommendListTask for paged recommendations when the shelf is empty, while the
 * push-recommend request made on view creation adds its books to the repository and then reloads.
 * The flags visibleToUser, viewCreated, pendingBindPhoneEntrance, interactShown and
 * bannerCollapsed are shared between lifecycle callbacks, EventBus handlers and delayed runnables
 * to decide what may run. EventBus registration follows attach and detach, so handlers can fire
 * before the views exist.
 */
package com.welvodor.breader.bookshelf.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.LogUtil;
import com.colossus.common.util.PreferenceUtil;
import com.welvodor.breader.bookshelf.R;
import com.welvodor.breader.bookshelf.model.BannerRecommendModel;
import com.welvodor.breader.bookshelf.model.BookshelfPushRecommendModel;
import com.welvodor.breader.bookshelf.model.BookshelfRecommendModel;
import com.welvodor.breader.bookshelf.model.NoticeModel;
import com.welvodor.breader.bookshelf.request.BannerRecommendTask;
import com.welvodor.breader.bookshelf.request.BookshelfPushRecommendTask;
import com.welvodor.breader.bookshelf.request.BookshelfRecommendListTask;
import com.welvodor.breader.bookshelf.request.NoticeListTask;
import com.welvodor.breader.bookshelf.request.UpdateBookshelfTask;
import com.welvodor.breader.bookshelf.view.adapter.BookshelfAdapter;
import com.welvodor.breader.bookshelf.view.adapter.BookshelfAdapter.AdapterListener;
import com.welvodor.breader.bookshelf.view.adapter.SelectionListener;
import com.welvodor.breader.bookshelf.view.bannerview.BKExpandableBannerView;
import com.welvodor.breader.bookshelf.view.notice.NoticeClickListener;
import com.welvodor.breader.bookshelf.view.notice.NoticeView;
import com.welvodor.breader.bookshelf.view.touch.ItemTouchCallback;
import com.welvodor.breader.bookshelf.view.widget.OpenBookView;
import com.welvodor.breader.bookview.data.BookRepository;
import com.welvodor.breader.bookview.data.BookRepository.BookLoadCallback;
import com.welvodor.breader.commonlib.InteractADActivity;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.event.InteractAdEvent;
import com.welvodor.breader.commonlib.advertisement.model.InteractBean;
import com.welvodor.breader.commonlib.analytics.Analytics;
import com.welvodor.breader.commonlib.analytics.ClickReporter;
import com.welvodor.breader.commonlib.event.BindPhoneEntranceEvent;
import com.welvodor.breader.commonlib.event.AppConfigUpdatedEvent;
import com.welvodor.breader.commonlib.event.LoginEvent;
import com.welvodor.breader.commonlib.external.UserInfoStore;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.request.UserInfoTask;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.commonlib.manager.StringArrayStore;
import com.welvodor.breader.commonlib.view.indicator.LazyFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onClick calls NBSActionInstrumentation.onClickEventEnter first and onClickEventExit on both its
 * early-return path and its normal path, so the two calls stay paired.
 */
@NBSInstrumented
public class BookshelfFragment extends LazyFragment implements View.OnClickListener {

    /**
     * Handler built with no Looper argument, so it posts to the looper of the thread that
     * constructs the fragment; it runs the delayed bind-phone animation and the delayed banner
     * expansion.
     */
    private Handler handler = new Handler();

    ScrollView scrollView;
    RecyclerView recyclerView;
    private BookshelfAdapter adapter;
    private List<BookInfo> bookList;

    private TextView selectAllView, submitView;
    private View deleteLayout;
    private TextView bottomButton;

    private ImageView signImageView;
    private ImageView bindPhoneImageView;
    private BKExpandableBannerView bannerView;
    private View maskView;

    private View actionBarLayout;
    private View historyButton;

    private BookshelfRecommendModel recommendModel;
    /**
     * Recommendation page to request next; a non-empty result advances it and an empty one resets
     * it to 1. Example: the first request asks for page 2, a full result makes the next ask page
     * 3, and an empty page 3 makes the following request ask for page 1.
     */
    private int pageIndex = 2;

    /**
     * visibleToUser is true between onResumeLazy and onPauseLazy and gates the banner request and
     * its delayed expansion; viewCreated is set at the end of onCreateViewLazy, and
     * pendingBindPhoneEntrance remembers a bind-phone request that arrived earlier.
     */
    private boolean visibleToUser, pendingBindPhoneEntrance, viewCreated;

    private ImageView interactImageView;
    /**
     * True while an interact ad image is displayed; onResumeLazy asks for a new ad config only
     * when this is false.
     */
    private boolean interactShown;
    private InteractBean interactBean;

    private NoticeView noticeView;

    /**
     * Starts true to match the banner being GONE after view creation; collapseBanner and
     * expandBanner each return early when the flag already shows their target state.
     */
    private boolean bannerCollapsed = true;

    /**
     * Binds views and listeners, builds the grid and its adapter, then starts the push-recommend
     * request, marks the view as created, replays a deferred bind-phone entrance and loads an
     * interact ad when global ads are enabled.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.bk_bookshelf_fragment);
        View view = getContentView();
        bannerView = (BKExpandableBannerView) getContentView().findViewById(R.id.bookshelf_banner_view);
        bannerView.setExpandListener(bannerExpandListener);
        // The banner stays hidden until expandBanner runs, which needs a banner model to have
        // arrived first.
        bannerView.setVisibility(View.GONE);
        selectAllView = (TextView) view.findViewById(R.id.shelf_selectall);
        selectAllView.setOnClickListener(this);
        submitView = (TextView) view.findViewById(R.id.shelf_submit);
        submitView.setOnClickListener(this);
        deleteLayout = view.findViewById(R.id.home_bottom_delete_lay);
        bottomButton = (TextView) view.findViewById(R.id.home_bottom_tv_btn);
        bottomButton.setOnClickListener(this);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        noticeView = (NoticeView) view.findViewById(R.id.bookshelf_notice);

        // The grid never scrolls on its own; vertical scrolling is left to the enclosing
        // ScrollView, which onItemOpen scrolls back to the top.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);
        // Span size is chosen per item view type at layout time; the adapter field is assigned
        // before setAdapter, so it is set by the time layout asks. Full-width rows return 3, the
        // span count, and a book item returns 1, so three books share a row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the empty, more and history rows (and type 6) take the full row
                switch (adapter.getItemViewType(position)) {
                    case BookshelfAdapter.TYPE_EMPTY:
                    case BookshelfAdapter.TYPE_MORE:
                    case BookshelfAdapter.TYPE_HISTORY:
                    case 6:
                        return 3;
                    default:
                        return 1;
                }
            }
        });

        // A list kept from an earlier load survives view re-creation and is handed to the new
        // adapter before loadBooks replaces it.
        if (bookList == null) {
            bookList = new ArrayList<>();
        }

        recyclerView.setLayoutManager(gridLayoutManager);
        ItemTouchCallback callback = new ItemTouchCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        // The adapter gets the ItemTouchHelper so it can start drags itself, and selectionListener
        // so it can update the select-all label.
        adapter = new BookshelfAdapter(getActivity(), helper, selectionListener);
        recyclerView.setAdapter(adapter);
        adapter.setBooks(bookList);
        adapter.setListener(gridListener);
        signImageView = (ImageView) view.findViewById(R.id.shelf_sign_iv);
        signImageView.setVisibility(View.GONE);
        signImageView.setOnClickListener(this);
        bindPhoneImageView = (ImageView) view.findViewById(R.id.bottom_bind_phone_iv);
        bindPhoneImageView.setOnClickListener(this);
        maskView = view.findViewById(R.id.mask_view);
        maskView.setOnClickListener(this);
        actionBarLayout = view.findViewById(R.id.actionbar_layout);
        historyButton = view.findViewById(R.id.actionbar_history_btn);
        historyButton.setOnClickListener(this);
        view.findViewById(R.id.actionbar_search_layout).setOnClickListener(this);
        interactImageView = (ImageView) view.findViewById(R.id.bottom_interact_iv);
        interactImageView.setOnClickListener(this);

        // Requested on every view creation, independent of visibility.
        requestPushRecommend();
        viewCreated = true;
        if (pendingBindPhoneEntrance) {
            showBindPhoneEntrance();
            pendingBindPhoneEntrance = false;
        }
        // Shows an ad at once when global ads are enabled; later InteractAdEvent posts call
        // loadInteractAd again.
        if (AdConfigManager.isGlobalAdAvailable()) {
            loadInteractAd();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach to detach, which is wider than the view's life, so the event
        // handlers check viewCreated, the adapter or the views before touching them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // requestBannerRecommend also checks visibleToUser, so this call only fetches a banner
        // when the fragment is already resumed.
        if (isVisibleToUser) {
            StringArrayStore.getInstance().refresh(getActivity(), false);
            requestBannerRecommend();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendInteractEvent(InteractAdEvent event) {
        loadInteractAd();
    }

    /**
     * Takes the head of the list returned by AdConfigManager with remove(0) and shows its image;
     * when at most one entry is left afterwards it asks for more config. Example: two entries in
     * the list means the first is shown, one remains, and a refill is requested. An empty list
     * hides the image and clears interactShown. interactShown is set before the null check, so a
     * null head still counts as shown.
     */
    private void loadInteractAd() {
        List<InteractBean> list = AdConfigManager.getAdInteractList();
        if (list.size() > 0 && interactImageView != null) {
            interactShown = true;
            interactImageView.setVisibility(View.VISIBLE);
            interactBean = list.remove(0);

            if (interactBean != null) {
                // Both Glide caches are skipped, so each display downloads the image again.
                Glide.with(getContext()).load(interactBean.imgUrl).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                        if (resource instanceof GlideBitmapDrawable) {
                            Bitmap bitmap = ((GlideBitmapDrawable) resource).getBitmap();
                            interactImageView.setImageBitmap(bitmap);
                        } else {
                            // GIF 图是 GifDrawable，不是 GlideBitmapDrawable：直接显示并播放
                            interactImageView.setImageDrawable(resource);
                            resource.start();
                        }
                    }
                });
                // The show event is reported only when an ad bean was taken.
                Analytics.report(getActivity(), "AD_INTERACT_SHOW");
            }
            if (list.size() <= 1) {
                AdConfigManager.requestInteractAdConfig(false);
            }

        } else if (interactImageView != null) {
            interactImageView.setVisibility(View.GONE);
            interactShown = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendWordsEvent(AppConfigUpdatedEvent event) {
        showSearchHints();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindPhoneBottomEntranceShowEvent(BindPhoneEntranceEvent event) {
        showBindPhoneEntrance();
    }

    /**
     * After an account switch, re-submits the shelf's book ids once the user info request
     * succeeds; the ids are read before the request, and an empty id string or a failed request
     * does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchAccountUpdateBookEvent(LoginEvent event) {
        if (adapter != null) {
            final String bookIds = adapter.getBookIds();
            if (TextUtils.isEmpty(bookIds)) {
                return;
            }
            new UserInfoTask(new AdStubCallback() {
                @Override
                public void success(Object object) {
                    new UpdateBookshelfTask(bookIds);
                }

                @Override
                public void fail(String failMessage) {
                }
            });
        }
    }

    /**
     * Returns when the user is logged in with a phone number or the entrance is already on screen;
     * otherwise, 200 ms later, scales the icon from 0 to 1 around its centre with an overshoot
     * over 500 ms. When global ads are available the icon's visibility is left as it is and only
     * the animation is started.
     */
    private void showBindPhoneEntrance() {
        // Deferred until onLazyCreate, which replays it through pendingBindPhoneEntrance.
        if (!viewCreated) {
            pendingBindPhoneEntrance = true;
            return;
        }
        UserInfo currentUser = UserInfoStore.getInstance().getUserInfo();
        if (UserSession.isLoggedIn() && !TextUtils.isEmpty(currentUser.getPhoneNum())) {
            return;
        }
        if (bindPhoneImageView.isShown()) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScaleAnimation scale = new ScaleAnimation(0,
                        1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setInterpolator(new OvershootInterpolator());
                scale.setDuration(500);

                if (!AdConfigManager.isGlobalAdAvailable()) {
                    bindPhoneImageView.setVisibility(View.VISIBLE);
                }
                bindPhoneImageView.startAnimation(scale);
            }
        }, 200);
    }

    /**
     * Only hides the entrance, when a phone number is stored; it never shows it.
     */
    private void hideBindPhoneEntrance() {
        String phoneStr = UserInfoStore.getInstance().getUserInfo().getPhoneNum();
        if (!TextUtils.isEmpty(phoneStr)) {
            bindPhoneImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins up to the first three hints with a tab, a bar and a tab. Example: four hints a, b, c,
     * d give "a\t|\tb\t|\tc", and one hint gives just "a". A null or empty array leaves the hint
     * text unchanged.
     */
    private void showSearchHints() {
        if (!viewCreated) {
            return;
        }
        String[] hints = StringArrayStore.getInstance().getValues();

        if (hints != null && hints.length > 0) {
            TextView hint = (TextView) getContentView().findViewById(R.id.actionbar_search_hint_tv);

            StringBuilder hintBuilder = new StringBuilder();
            boolean firstHint = true;
            for (int i = 0; i < 3; i++) {
                if (i < hints.length) {
                    if (!firstHint) {
                        hintBuilder.append("\t|\t");
                    }
                    hintBuilder.append(hints[i]);
                    firstHint = false;
                }
            }
            hint.setText(hintBuilder.toString());
        }
    }

    /**
     * Requests a banner only when the fragment is both hinted visible and resumed.
     */
    private void requestBannerRecommend() {
        if (!getUserVisibleHint() || !visibleToUser) {
            return;
        }

        new BannerRecommendTask(getActivity(), new AdStubCallback() {
            @Override
            public void success(Object object) {
                // Only the first banner model schedules an expansion; the model is set right after
                // scheduling, before the runnable runs, which matters because expandBanner returns
                // when no model is set. The runnable skips expansion if the fragment paused during
                // the 500 ms.
                if (bannerView.getBannerRecommendModel() == null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!visibleToUser) {
                                return;
                            }
                            expandBanner();
                        }
                    }, 500);
                }
                bannerView.setRecommendModel((BannerRecommendModel) object);
            }

            @Override
            public void fail(String failMessage) {
            }
        });
    }

    /**
     * Fetches the page in pageIndex; on success it appends recommendations or, on an empty or null
     * result, resets paging and just refreshes the grid; on failure it refreshes the grid and
     * shows the failure message as a toast.
     */
    private void requestBookshelfRecommend() {
        new BookshelfRecommendListTask(getActivity(), pageIndex, new AdStubCallback() {
            @Override
            public void success(Object model) {
                recommendModel = (BookshelfRecommendModel) model;
                if (recommendModel == null || recommendModel.bookInfoList.isEmpty()) {
                    pageIndex = 1;
                    adapter.notifyDataSetChanged();
                } else {
                    pageIndex += 1;
                    adapter.appendRecommend(recommendModel);
                }
            }

            @Override
            public void fail(String failMessage) {
                adapter.notifyDataSetChanged();
                LogUtil.showToast(failMessage, false);
            }
        });
    }

    /**
     * Routes adapter callbacks: long press and cancel switch edit mode, "more" fetches the next
     * recommendation page, and the rest open other screens through Router.
     */
    private AdapterListener gridListener = new AdapterListener() {
        @Override
        public void onItemOpen(View view, final int position) {
            // Waits 600 ms before scrolling the page to the top and calling moveBook for the
            // opened position.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, 0);
                    adapter.moveBook(position, 0);
                }
            }, 600);
        }

        @Override
        public void onItemLongPress(View view, int position) {
            enterEditMode();
        }

        @Override
        public void onEditCancel() {
            exitEditMode();
        }

        @Override
        public void onRecommendMore() {
            requestBookshelfRecommend();
        }

        @Override
        public void onAddBook() {
            Router.openBookStore();
        }

        @Override
        public void onHistoryClick() {
            Router.openHistory("A1");
        }

        @Override
        public void onBookClick(BookInfo item) {
            Router.openBook(item.getBookId(), "bookshelf", "A1,B10");
        }
    };

    /**
     * Opens the tapped notice with an empty second argument and reports the click under its id.
     */
    public NoticeClickListener noticeListener = new NoticeClickListener() {
        @Override
        public void onNoticeClick(int position, String noticeId) {
            Router.openNotice(noticeId, "");
            ClickReporter.report(noticeId.toString(), "A1");
        }
    };

    /**
     * Lets the adapter keep the select-all label in step with the selection, using the same two
     * texts that onClick compares.
     */
    private SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void onSelectAll() {
            if (selectAllView != null) {
                selectAllView.setText("取消");
            }
        }

        @Override
        public void onDeselectAll() {
            if (selectAllView != null) {
                selectAllView.setText("全选");
            }
        }
    };

    /**
     * The mask is shown only while the banner is expanded; tapping it reaches onClick, which
     * collapses the banner.
     */
    private BKExpandableBannerView.BannerExpandListener bannerExpandListener = new BKExpandableBannerView.BannerExpandListener() {
        @Override
        public void onBannerExpanded() {
            maskView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBannerCollapsed() {
            maskView.setVisibility(View.GONE);
        }
    };

    /**
     * If lastSignKey differs from today's date, including when it is missing, the plain sign icon
     * is shown. On the same day shelf_sign_key decides: "2" hides the icon, "0" or an empty value
     * shows shelf_sign_bg, "1" shows shelf_addsign_bg, and any other value leaves the icon as it
     * was. Example: lastSignKey equal to today with shelf_sign_key "1" shows shelf_addsign_bg.
     */
    private void updateSignIcon() {
        String today = LogUtil.getDate();
        String lastSignDate = PreferenceUtil.get("lastSignKey");
        if (!today.equals(lastSignDate)) {
            signImageView.setVisibility(View.VISIBLE);
            signImageView.setImageResource(R.mipmap.shelf_sign_bg);
        } else {
            if (!TextUtils.isEmpty(PreferenceUtil.get("shelf_sign_key")) && PreferenceUtil.get("shelf_sign_key").equals("2")) {
                signImageView.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(PreferenceUtil.get("shelf_sign_key")) && PreferenceUtil.get("shelf_sign_key").equals("0")) {
                signImageView.setVisibility(View.VISIBLE);
                signImageView.setImageResource(R.mipmap.shelf_sign_bg);
            } else if (!TextUtils.isEmpty(PreferenceUtil.get("shelf_sign_key")) && PreferenceUtil.get("shelf_sign_key").equals("1")) {
                signImageView.setVisibility(View.VISIBLE);
                signImageView.setImageResource(R.mipmap.shelf_addsign_bg);
            } else if (TextUtils.isEmpty(PreferenceUtil.get("shelf_sign_key")) || PreferenceUtil.get("shelf_sign_key") == null) {
                signImageView.setVisibility(View.VISIBLE);
                signImageView.setImageResource(R.mipmap.shelf_sign_bg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Ignores clicks once the host activity is gone or finishing, still closing the
        // instrumentation bracket.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        int id = v.getId();
        if (v.getId() == R.id.shelf_selectall) {   // 全选
            // The toggle reads the label: only the exact select-all text selects everything; any
            // other text, including an empty one, deselects. The label is changed before the
            // adapter is called.
            if (!TextUtils.isEmpty(selectAllView.getText()) && selectAllView.getText().equals("全选")) {
                selectAllView.setText("取消");
                if (adapter != null) {
                    adapter.selectAll();
                }
            } else {
                selectAllView.setText("全选");
                if (adapter != null) {
                    adapter.deselectAll();
                }
            }
        } else if (v.getId() == R.id.shelf_submit) {  //完成
            // Done deletes the selected books and leaves edit mode, the same steps handleBack
            // uses.
            if (adapter != null) {
                adapter.deleteSelected();
            }
            exitEditMode();
        } else if (v.getId() == R.id.home_bottom_tv_btn) {
            if (adapter != null) {
                adapter.onBottomButtonClick();
            }
        } else if (v.getId() == R.id.shelf_sign_iv) {  //签到
            Router.openSignIn();
        } else if (v.getId() == R.id.actionbar_history_btn) {  //足迹
            Router.openHistory("A1");
        } else if (v.getId() == R.id.actionbar_search_layout) {  //搜索
            Router.openSearch("A1");
        } else if (v.getId() == R.id.mask_view) {   //mask view
            bannerView.collapse();
        } else if (id == R.id.bottom_bind_phone_iv) {
            //底部绑定手机
            Router.openBindPhone();
        } else if (id == R.id.bottom_interact_iv) {
            // The activity is started and the click reported only for a non-empty ad URL, but
            // interactBean is cleared on every tap, so later taps do nothing until loadInteractAd
            // takes a new bean; the image itself stays visible.
            if (interactBean != null && !TextUtils.isEmpty(interactBean.url)) {
                Intent intent = new Intent(getContext(), InteractADActivity.class);
                intent.putExtra("interactUrl", interactBean.url);
                if (interactBean.url != null) {
                    getActivity().startActivity(intent);
                }
                Analytics.report(getActivity(), "AD_INTERACT_CLICK");
            }
            interactBean = null;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Refreshes the sign icon, then loads the shelf. A null result is ignored and a non-empty list
     * replaces the adapter's books. An empty list is not passed to setBooks; instead a cached,
     * non-empty recommendModel is appended, or a new recommendation page is requested when none is
     * cached or UserSession.testEnabled is set, the flag being cleared first.
     */
    private void loadBooks() {
        updateSignIcon();
        BookRepository.getInstance().loadBookshelf(new BookLoadCallback() {
            @Override
            public void onLoaded(Object object) {
                if (object != null) {
                    bookList = (List<BookInfo>) object;

                    if (bookList == null || bookList.size() <= 0) {
                        if (recommendModel == null || recommendModel.bookInfoList.isEmpty() || UserSession.testEnabled) {
                            UserSession.testEnabled = false;
                            requestBookshelfRecommend();
                        } else {
                            adapter.appendRecommend(recommendModel);
                        }
                    } else {
                        adapter.setBooks(bookList);
                    }

                }
            }
        });
    }

    @Override
    public void onResumeLazy() {
        super.onResumeLazy();
        // Set before requestBannerRecommend below, whose visibility check depends on it.
        visibleToUser = true;
        loadBooks();
        // Places the open-book overlay on the history_scroll_iv view in the grid's first child at
        // that view's screen position, and hides it when the grid has no children or that view is
        // missing.
        if (OpenBookView.instance != null) {
            View firstOpenView = null;
            boolean show = false;
            if (recyclerView.getChildCount() > 0) {
                View firstRow = recyclerView.getChildAt(0);
                firstOpenView = firstRow.findViewById(R.id.history_scroll_iv);
                if (firstOpenView != null) {
                    show = true;
                    int[] location = new int[2];
                    firstOpenView.getLocationOnScreen(location);
                    OpenBookView.instance.show(location[0], location[1]);
                }
            }
            if (!show) {
                OpenBookView.instance.hide();
            }
        }
        // Every resume leaves edit mode, which also tries to expand the banner; that only happens
        // when it is collapsed and a model has already been loaded.
        exitEditMode();
        requestBannerRecommend();
        requestNotice();
        showSearchHints();
        hideBindPhoneEntrance();
        // New interact config is requested only when no ad is currently shown.
        if (!interactShown && AdConfigManager.isGlobalAdAvailable()) {
            AdConfigManager.requestInteractAdConfig(true);
        }
    }

    /**
     * Shows the notice strip with a non-empty list, hides it with an empty list, and hides it on
     * failure too.
     */
    private void requestNotice() {
        new NoticeListTask(getActivity(), new AdStubCallback() {
            @Override
            public void success(Object model) {
                NoticeModel noticeModel = (NoticeModel) model;
                if (noticeModel.noticeInfoList.size() > 0) {
                    if (noticeView != null) {
                        noticeView.setVisibility(View.VISIBLE);
                        noticeView.setDataAndClickListener(noticeModel, noticeListener);
                    }
                } else {
                    noticeView.setVisibility(View.GONE);
                }

            }

            @Override
            public void fail(String failMessage) {
                if (noticeView != null) {
                    noticeView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onPauseLazy() {
        super.onPauseLazy();
        // Cleared so the delayed banner expansion scheduled in requestBannerRecommend is skipped
        // after pausing.
        visibleToUser = false;
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        if (OpenBookView.instance != null) {
            OpenBookView.instance.onDestroy();
        }
        if (noticeView != null) {
            noticeView.stop();
        }
        if (bannerView != null) {
            bannerView.stopAutoScroll();
        }
    }

    /**
     * Hides the action bar with INVISIBLE, so it keeps its space, shows the select-all, submit and
     * delete controls, stretches the grid to at least screen height and collapses the banner.
     */
    private void enterEditMode() {
        //显示删除布局
        actionBarLayout.setVisibility(View.INVISIBLE);
        selectAllView.setVisibility(View.VISIBLE);
        submitView.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.VISIBLE);
        recyclerView.setMinimumHeight(LogUtil.getScreenHeight());
        collapseBanner();
    }

    /**
     * Undoes enterEditMode: restores the action bar, hides the edit controls, resets the label to
     * select-all when it reads cancel, clears the grid's minimum height, then tries to expand the
     * banner.
     */
    private void exitEditMode() {
        //隐藏删除布局
        actionBarLayout.setVisibility(View.VISIBLE);
        selectAllView.setVisibility(View.GONE);
        submitView.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        if (scrollView != null && selectAllView != null && !TextUtils.isEmpty(selectAllView.getText()) && selectAllView.getText().equals("取消")) {
            selectAllView.setText("全选");
        }
        recyclerView.setMinimumHeight(0);
        expandBanner();
    }

    /**
     * Pauses banner and notice movement, then over 400 ms slides the content layout up by the
     * banner-and-notice height; the X animator runs from 0 to 0. When it ends the translation goes
     * back to 0 while the banner and notice are set GONE in the same callback. The flag is set
     * before the animation starts, so calls made during it return early.
     */
    private void collapseBanner() {
        if (bannerCollapsed) {
            return;
        }
        bannerCollapsed = true;

        bannerView.pauseAutoScroll();
        bannerView.stopAutoScroll();
        noticeView.pause();
        final View contentView = getContentView().findViewById(R.id.bookshelf_content_layout);
        ObjectAnimator contentXAnimator = ObjectAnimator.ofFloat(contentView, "translationX", 0f, 0f);
        ObjectAnimator contentYAnimator = ObjectAnimator.ofFloat(contentView, "translationY", 0f,
                -getResources().getDimensionPixelOffset(R.dimen.expandable_banner_notice_hight));

        AnimatorSet bannerSet = new AnimatorSet();
        bannerSet.addListener(new android.animation.Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {

            }

            public void onAnimationEnd(Animator animation) {
                contentView.setTranslationY(0);
                bannerView.setVisibility(View.GONE);
                noticeView.setVisibility(View.GONE);
            }

            public void onAnimationCancel(Animator animation) {

            }

            public void onAnimationRepeat(Animator animation) {

            }
        });
        bannerSet.playTogether(contentXAnimator, contentYAnimator);
        bannerSet.setDuration(400);
        bannerSet.start();
    }

    /**
     * Needs a collapsed banner, an attached activity and a loaded banner model; it then slides the
     * content from minus the banner-and-notice height back to 0 over 400 ms. The banner appears at
     * the start, the notice only when it has text, and auto-scroll and notice movement restart at
     * the end. The flag flips before the animation, so repeated calls during it return early.
     */
    private void expandBanner() {
        if (!bannerCollapsed || getActivity() == null) {
            return;
        }

        if(bannerView.getBannerRecommendModel() == null){
            return;
        }
        bannerCollapsed = false;
        final View contentView = getContentView().findViewById(R.id.bookshelf_content_layout);

        ObjectAnimator contentXAnimator = ObjectAnimator.ofFloat(contentView, "translationX", 0f, 0f);
        ObjectAnimator contentYAnimator = ObjectAnimator.ofFloat(contentView, "translationY", -getResources()
                        .getDimensionPixelOffset(R.dimen.expandable_banner_notice_hight),
                0);

        AnimatorSet bannerSet = new AnimatorSet();
        bannerSet.addListener(new android.animation.Animator.AnimatorListener() {

            public void onAnimationStart(Animator animation) {
                bannerView.setVisibility(View.VISIBLE);
                // 没有公告（requestNotice 已隐藏）时不再显示空的公告栏
                noticeView.setVisibility(TextUtils.isEmpty(noticeView.getText()) ? View.GONE : View.VISIBLE);
            }

            public void onAnimationEnd(Animator animation) {
                bannerView.resetBanner();
                bannerView.startAutoScroll();
                noticeView.resume();
            }

            public void onAnimationCancel(Animator animation) {

            }

            public void onAnimationRepeat(Animator animation) {

            }
        });
        bannerSet.playTogether(contentXAnimator, contentYAnimator);
        bannerSet.setDuration(400);
        bannerSet.start();
    }

    /**
     * In edit mode the back press deletes the selection, leaves edit mode, reloads the shelf and
     * returns true to consume it; otherwise it returns false so the caller handles back.
     */
    public boolean handleBack() {
        if (adapter != null && adapter.isEditMode()) {
            adapter.deleteSelected();
            exitEditMode();
            loadBooks();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 预置书本推荐
     */
    private void requestPushRecommend() {
        // Copies each pushed book's id, name, serial flag, chapter count and cover into a new
        // BookInfo stamped with the current time and flagged as recommended, then adds it to the
        // repository. Only the callback for the last index reloads the shelf. Example: with three
        // books, loadBooks runs when the third add reports back; null entries are skipped, and a
        // null last entry means no reload.
        new BookshelfPushRecommendTask(getActivity(), new AdStubCallback() {
            @Override
            public void success(Object model) {
                BookshelfPushRecommendModel bookshelfPushRecommendModel = (BookshelfPushRecommendModel) model;
                if (bookshelfPushRecommendModel == null || bookshelfPushRecommendModel.bookInfoList.size() == 0) {
                    return;
                }

                //推荐预置书，首先将推荐书加入书架
                final int count = bookshelfPushRecommendModel.bookInfoList.size();
                for (int i = 0; i < count; i++) {
                    BookInfo bookInfo = bookshelfPushRecommendModel.bookInfoList.get(i);
                    if (bookInfo != null) {
                        BookInfo bookInfoTemp = new BookInfo();
                        bookInfoTemp.setBookId(bookInfo.bookId);
                        bookInfoTemp.setBookName(bookInfo.bookName);
                        bookInfoTemp.setSerial(bookInfo.isSerial);
                        bookInfoTemp.setChapterTotalNum(bookInfo.chapterTotalNum);
                        bookInfoTemp.setBookCoverUrl(bookInfo.bookCoverUrl);
                        bookInfoTemp.setTime(LogUtil.getTime());
                        bookInfoTemp.setRecommendToBookshelf(true);
                        // Copied into a final local so the repository callback can tell whether it
                        // belongs to the last book.
                        final int index = i;
                        BookRepository.getInstance().addBook(bookInfoTemp, new BookLoadCallback() {
                            @Override
                            public void onLoaded(Object object) {
                                if (index == count - 1) {
                                    loadBooks();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void fail(String failMessage) {

            }
        });
    }
}
