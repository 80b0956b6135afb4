/*
 * Renders a book-end row of type 6: a titled strip of up to three book covers with names and
 * authors, plus an optional refresh control. bindViewHolder fills the three fixed slots through
 * bindCell, which sizes each cover from the screen width and stores the book's scheme in the
 * cover's tag. The shared clickListener reads that tag to route the tap. Tapping refresh passes
 * the row's position to the RefreshListener and spins the refresh icon; onViewDetached clears that
 * spin.
 */
package com.welvodor.breader.bookview.view.bookend;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.model.BookEndItemCellModel;
import com.welvodor.breader.bookview.model.BookEndItemModel;
import com.welvodor.breader.bookview.view.bookend.adapter.BookEndListener;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.commonlib.view.delegate.CellDelegate;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 书末水平列表
 */

public class BookEndHorizontalAdapter extends CellDelegate<List<BookEndItemModel>> {
    /**
     * Held weakly; binding stops once the activity is gone.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;

    private String source;
    /**
     * May be null, in which case a refresh tap does nothing, not even the spin.
     */
    private BookEndListener.RefreshListener listener;

    public BookEndHorizontalAdapter(Activity activity , String source , BookEndListener.RefreshListener listener) {
        activityRef = new WeakReference<>(activity);
        inflater = activity.getLayoutInflater();

        this.listener = listener;
        this.source = source;
    }

    @Override
    protected boolean isCellType(List<BookEndItemModel> sources, int position) {
        // Rows whose model type is 6 belong to this delegate.
        return sources.get(position).type == 6;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new BookEndHorizontalViewHolder(inflater.inflate(R.layout.book_end_horizontal_layout, parent, false));
    }

    @Override
    protected void onViewDetached(RecyclerView.ViewHolder holder) {
        super.onViewDetached(holder);
        BookEndHorizontalViewHolder viewHolder = (BookEndHorizontalViewHolder) holder;
        // Stops a spin still running when the row scrolls away, so a recycled holder does not
        // carry it over.
        viewHolder.refreshIcon.clearAnimation();
    }

    @Override
    protected void bindViewHolder(List<BookEndItemModel> sources, final int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        final Activity activity = activityRef.get();
        BookEndItemModel item = sources.get(position);

        if (activity == null || item == null) {
            return;
        }

        final BookEndHorizontalViewHolder viewHolder = (BookEndHorizontalViewHolder) holder;
        viewHolder.title.setText(item.title);

        // At most three books are shown. With fewer, the later slots are hidden, so a recycled
        // holder shows no book of its last row.
        for (int i = 0; i < 3; i++) {
            BookEndItemCellModel cellModel = i < item.contentList.size() ? item.contentList.get(i) : null;
            if (i == 0) {
                bindCell(activity, cellModel, viewHolder.cover1, viewHolder.title1, viewHolder.subTitle1);
            }
            if (i == 1) {
                bindCell(activity, cellModel, viewHolder.cover2, viewHolder.title2, viewHolder.subTitle2);
            }
            if (i == 2) {
                bindCell(activity, cellModel, viewHolder.cover3, viewHolder.title3, viewHolder.subTitle3);
            }
        }

        // The refresh area shows only when the model's isChange is set; otherwise it is GONE and
        // takes no space.
        viewHolder.refreshLayout.setVisibility(item.isChange ? View.VISIBLE : View.GONE);
        viewHolder.refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    // The position is captured at bind time, so the listener receives the index
                    // the row had then.
                    listener.onRefresh(position);

                    // The spin starts after onRefresh returns and, in this class, is cleared only
                    // in onViewDetached.
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.refresh_rotate_anim);
                    viewHolder.refreshIcon.startAnimation(animation);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void bindCell(Activity activity, BookEndItemCellModel cellModel, ImageView coverView, TextView titleView, TextView subTitleView) {
        // INVISIBLE rather than GONE keeps an empty slot's space, so the filled slots keep their
        // positions.
        int visibility = cellModel == null ? View.INVISIBLE : View.VISIBLE;
        coverView.setVisibility(visibility);
        titleView.setVisibility(visibility);
        subTitleView.setVisibility(visibility);
        if (cellModel == null) {
            return;
        }

        // Each cover is a third of the screen width less 80 dp wide, and 1.3265306 times that
        // high. On a 1080 px screen where dipToPixel(80) gives 240 px, the cover is (1080 - 240) /
        // 3 = 280 px wide and (int)(280 * 1.3265306) = 371 px high.
        int coverSize = (LogUtil.getScreenWidth() - LogUtil.dipToPixel(40 * 2)) / 3;
        ViewGroup.LayoutParams coverLayoutParams = coverView.getLayoutParams();
        coverLayoutParams.width = coverSize;
        coverLayoutParams.height = (int) (coverSize * 1.3265306f);
        coverView.setLayoutParams(coverLayoutParams);

        Glide.with(activity).load(cellModel.bookCoverUrl).placeholder(R.mipmap.placeholder_book_cover_vertical).error(R.mipmap.placeholder_book_cover_vertical).dontAnimate().into(coverView);
        titleView.setText(cellModel.bookName);
        subTitleView.setText(cellModel.author);

        // Clicks go through the shared listener, which reads the scheme back from this tag.
        coverView.setOnClickListener(clickListener);
        coverView.setTag(R.id.tag_scheme, cellModel.scheme);
    }

    static class BookEndHorizontalViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView refreshIcon;
        public View refreshLayout;
        public ImageView cover1;
        public ImageView cover2;
        public ImageView cover3;
        public TextView title1;
        public TextView title2;
        public TextView title3;
        public TextView subTitle1;
        public TextView subTitle2;
        public TextView subTitle3;

        public BookEndHorizontalViewHolder(View itemView) {
            super(itemView);

            this.title = (TextView) itemView.findViewById(R.id.tv_title);
            this.refreshIcon = (ImageView) itemView.findViewById(R.id.iv_refresh);
            this.refreshLayout = itemView.findViewById(R.id.refresh_layout);
            this.cover1 = (ImageView) itemView.findViewById(R.id.iv_cover1);
            this.cover2 = (ImageView) itemView.findViewById(R.id.iv_cover2);
            this.cover3 = (ImageView) itemView.findViewById(R.id.iv_cover3);
            this.title1 = (TextView) itemView.findViewById(R.id.tv_title1);
            this.title2 = (TextView) itemView.findViewById(R.id.tv_title2);
            this.title3 = (TextView) itemView.findViewById(R.id.tv_title3);
            this.subTitle1 = (TextView) itemView.findViewById(R.id.tv_sub_title1);
            this.subTitle2 = (TextView) itemView.findViewById(R.id.tv_sub_title2);
            this.subTitle3 = (TextView) itemView.findViewById(R.id.tv_sub_title3);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            // Only the three cover views carry a scheme, so taps on views with any other id are
            // ignored.
            if (id == R.id.iv_cover1 || id == R.id.iv_cover2 || id == R.id.iv_cover3) {
                String scheme = (String) v.getTag(R.id.tag_scheme);
                // Navigation carries the source passed to the constructor.
                Router.navigate(scheme, source);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
}
