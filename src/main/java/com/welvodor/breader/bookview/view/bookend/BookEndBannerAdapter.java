/*
 * Renders the banner row of a book-end list as a horizontally paged, endlessly looping carousel
 * that moves itself forward every three seconds. For a row whose model has type 0, bind gives the
 * inner RecyclerView a snapping horizontal layout and a BannerPagerAdapter. That adapter pads its
 * list with a copy of the last item in front and a copy of the first item at the end. A
 * BannerAutoScrollHandler sends itself delayed messages that carry the holder, and each message
 * advances the carousel one page; scroll callbacks, attach and detach start and stop those
 * messages. When scrolling settles on a padding copy, autoScroll jumps without animation to the
 * matching real item, and scaleItems shrinks each page by its distance from the center.
 */
package com.welvodor.breader.bookview.view.bookend;

import android.app.Activity;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.colossus.common.AppContextHolder;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.model.BookEndItemCellModel;
import com.welvodor.breader.bookview.model.BookEndItemModel;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.commonlib.utils.RoundedCornersTransformation;
import com.welvodor.breader.commonlib.utils.WeakRefHandler;
import com.welvodor.breader.commonlib.view.delegate.CellDelegate;
import com.welvodor.breader.commonlib.view.widget.BKInfiniteLoopIndicator;
import com.welvodor.breader.commonlib.view.widget.SpeedyLinearLayoutManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 书末banner
 */

public class BookEndBannerAdapter extends CellDelegate<List<BookEndItemModel>> {
    /**
     * Held weakly so the adapter does not keep a finished activity alive; every bind checks it
     * first.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;

    private String source;
    /**
     * One handler per adapter, shared by all banner holders, so stopAutoScroll removes pending
     * ticks for every holder at once.
     */
    private BannerAutoScrollHandler scrollHandler;
    /**
     * Created lazily on the first bind and attached only to that bind's inner list; later binds
     * reuse it without attaching again.
     */
    private PagerSnapHelper snapHelper;

    public BookEndBannerAdapter(Activity activity , String source) {
        inflater = activity.getLayoutInflater();
        activityRef = new WeakReference<>(activity);
        scrollHandler = new BannerAutoScrollHandler(this);
        this.source = source;
    }

    @Override
    protected boolean isCellType(List<BookEndItemModel> sources, int position) {
        // Rows whose model type is 0 are drawn by this delegate.
        return sources.get(position).type == 0;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new BannerViewHolder(inflater.inflate(R.layout.book_end_banner_layout, parent, false));
    }

    @Override
    protected void bindViewHolder(List<BookEndItemModel> sources, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        BookEndItemModel itemModel = sources.get(position);
        // An empty content list would make BannerPagerAdapter fail when it reads the first and
        // last items, so such rows stay unbound.
        if (itemModel == null || itemModel.contentList.isEmpty()) {
            return;
        }

        final BannerViewHolder bannerHolder = (BannerViewHolder) holder;

        RecyclerView recyclerView = bannerHolder.recyclerView;
        if (snapHelper == null) {
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }
        // A new layout manager is made on each bind; the scroll listener and the auto-scroll calls
        // below capture this instance.
        final LinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new BannerPagerAdapter(itemModel.contentList, source, inflater));

        bannerHolder.indicator.setRecyclerView(recyclerView);
        // A holder bound again drops the listener of its last bind, so listeners do not pile up.
        recyclerView.removeOnScrollListener(bannerHolder.scrollListener);
        bannerHolder.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles, the next tick is scheduled and a page resting on a
                // padding copy is swapped for its real twin; any drag or fling stops ticks.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startAutoScroll(bannerHolder);
                    autoScroll(layoutManager, false);
                } else {
                    stopAutoScroll();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any horizontal movement, including the handler's own smooth scroll, removes
                // pending ticks; reaching the idle state schedules a new one.
                if (dx != 0) {
                    stopAutoScroll();
                }
                scaleItems(layoutManager);
            }
        };
        recyclerView.addOnScrollListener(bannerHolder.scrollListener);

        // Starts at position 1, the first real item, since position 0 holds a copy of the last.
        autoScroll(layoutManager, true);

        bannerHolder.indicator.setSelectedIndex(0);
        startAutoScroll(bannerHolder);
    }

    /**
     * Scales each visible page linearly from 1.0 when its center sits on the list's center down to
     * 0.85 at 90% of the half-width or farther; pages beyond that stay at 0.85.
     */
    private void scaleItems(LinearLayoutManager layoutManager) {
        int width = layoutManager.getWidth();
        float centerX = width / 2.0f;

        float d0 = 0.0f;
        float d1 = 0.9f * centerX;
        float s0 = 1.0f;
        float s1 = 0.85f;

        int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            float childCenterX = (layoutManager.getDecoratedRight(child) + layoutManager.getDecoratedLeft(child)) / 2.0f;
            // For a 1000 px list, centerX is 500 and d1 is 450; a page centered at 725 is 225 away
            // and gets 1 - 0.15 * 225 / 450 = 0.925, while a page centered at 1000 is clamped to
            // 450 and gets 0.85.
            float d = Math.min(d1, Math.abs(centerX - childCenterX));
            float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    /**
     * With isStart it shows the first real item; otherwise it repairs the loop after a scroll.
     * With data [A,B,C] the pages are [C,A,B,C,A]: resting fully on index 0 (the copy of C) jumps
     * to index 3, which is itemCount 5 minus 2, and resting on index 4 (the copy of A) jumps to
     * index 1.
     */
    private void autoScroll(LinearLayoutManager layoutManager, boolean isStart) {
        if (isStart) {
            layoutManager.scrollToPosition(1);
        } else {
            int leftFullItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (leftFullItemIndex == 0 || leftFullItemIndex == layoutManager.getItemCount() - 1) {
                int index = leftFullItemIndex == 0 ? layoutManager.getItemCount() - 2 : 1;
                layoutManager.scrollToPosition(index);
            }
            // Scales again because the jump changes which views sit near the center.
            scaleItems(layoutManager);
        }
    }

    public void startAutoScroll(RecyclerView.ViewHolder holder) {
        scheduleScroll(holder);
    }

    public void stopAutoScroll() {
        // Removes every pending scroll message of this adapter's handler, whichever holder it
        // carries.
        scrollHandler.removeMessages(BannerAutoScrollHandler.MSG_SCROLL);
    }

    @Override
    protected void onViewAttached(RecyclerView.ViewHolder holder) {
        super.onViewAttached(holder);
        // Re-attaching the row restarts the three-second tick; detaching stops it so no page
        // advances off screen.
        startAutoScroll(holder);
    }

    @Override
    protected void onViewDetached(RecyclerView.ViewHolder holder) {
        super.onViewDetached(holder);
        stopAutoScroll();
    }

    /**
     * Queues one tick 3000 ms later with the holder as payload; the handler reads the holder's
     * inner list from it.
     */
    private void scheduleScroll(RecyclerView.ViewHolder holder) {
        Message msg = scrollHandler.obtainMessage();
        msg.what = BannerAutoScrollHandler.MSG_SCROLL;
        msg.obj = holder;
        scrollHandler.sendMessageDelayed(msg, 3000);
    }

    private static class BannerAutoScrollHandler extends WeakRefHandler<BookEndBannerAdapter> {
        public static final int MSG_SCROLL = 0x1B0;

        public BannerAutoScrollHandler(BookEndBannerAdapter adapter) {
            super(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the adapter behind the handler's reference is gone, the message is dropped and
            // the tick chain ends.
            BookEndBannerAdapter adapter = reference.get();
            if (adapter == null) {
                return;
            }

            if (msg.what == MSG_SCROLL) {
                BannerViewHolder bannerHolder = (BannerViewHolder) msg.obj;
                LinearLayoutManager layoutManager = (LinearLayoutManager) bannerHolder.recyclerView.getLayoutManager();
                // Advances one page past the leftmost visible one, then queues the next tick with
                // the same holder, so ticks repeat until stopAutoScroll removes them.
                int startPosition = layoutManager.findFirstVisibleItemPosition();
                bannerHolder.recyclerView.smoothScrollToPosition(startPosition + 1);

                Message message = obtainMessage();
                message.what = msg.what;
                message.obj = msg.obj;
                sendMessageDelayed(message, 3000);
            }
        }
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        BKInfiniteLoopIndicator indicator;
        /**
         * Listener from the last bind, kept so the next bind can remove it.
         */
        RecyclerView.OnScrollListener scrollListener;

        public BannerViewHolder(View itemView) {
            super(itemView);

            this.recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            this.indicator = (BKInfiniteLoopIndicator) itemView.findViewById(R.id.list_banner_indicator);
        }
    }

    static class BannerItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerItemViewHolder(View itemView) {
            super(itemView);

            this.imageView = (ImageView) itemView.findViewById(R.id.banner_item_image_view);
        }
    }

    /**
     * Inner adapter for the pages; it implements the indicator's infinite-loop contract so the
     * indicator can count only the real items.
     */
    static class BannerPagerAdapter extends RecyclerView.Adapter implements BKInfiniteLoopIndicator.InfiniteAdapter {
        private List<BookEndItemCellModel> items = new ArrayList<>();
        private LayoutInflater inflater;
        private String source;

        public BannerPagerAdapter(List<BookEndItemCellModel> dataList, String source, LayoutInflater inflater) {
            // Pads the list for looping: [A,B,C] becomes [C,A,B,C,A]. dataList must not be empty.
            items.add(dataList.get(dataList.size() - 1));
            items.addAll(dataList);
            items.add(dataList.get(0));

            this.inflater = inflater;
            this.source = source;
        }

        public BannerItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new BannerItemViewHolder(inflater.inflate(R.layout.book_end_banner_item_layout, parent, false));
        }

        public void bindItem(BannerItemViewHolder holder, int position) {
            if (items.isEmpty()) {
                return;
            }

            BookEndItemCellModel itemModel = items.get(position);
            if (itemModel == null) {
                return;
            }

            // Loads the image with the application context, uses the banner placeholder both while
            // loading and on failure, and rounds the corners by 5 dp.
            Glide.with(AppContextHolder.context).load(itemModel.picUrl)
                    .placeholder(R.mipmap.placeholder_banner).error(R.mipmap.placeholder_banner).dontAnimate()
                    .bitmapTransform(new Transformation[]{new RoundedCornersTransformation(AppContextHolder.context, LogUtil.dipToPixel(5), 0)})
                    .into(holder.imageView);
            // One shared listener serves every page; each page's scheme travels in its view tag.
            holder.imageView.setOnClickListener(clickListener);
            holder.imageView.setTag(R.id.tag_scheme, itemModel.scheme);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getRealCount() {
            // Subtracts the two padding copies, so five stored pages count as three real ones.
            return items == null || items.isEmpty() ? 0 : items.size() - 2;
        }

        @Override
        public boolean isInfiniteLoop() {
            return true;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BannerItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the click for the instrumentation library.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Opens the scheme stored at bind time and passes along the source given to the
                // outer adapter.
                String scheme = (String) v.getTag(R.id.tag_scheme);
                Router.navigate(scheme, source);
                NBSActionInstrumentation.onClickEventExit();
            }
        };
    }
}
