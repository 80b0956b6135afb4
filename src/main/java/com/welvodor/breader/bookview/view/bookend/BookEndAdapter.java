/*
 * Binds book-end list rows whose type is 7: each row shows a title, up to three books whose click
 * opens the scheme stored on them through Router with this adapter's source scheme, and an
 * optional refresh button. The refresh button reports the row position to the refresh listener and
 * spins its icon until the holder is recycled. The activity is held weakly and binding does
 * nothing once it is gone.
 */
package com.welvodor.breader.bookview.view.bookend;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.model.BookEndItemCellModel;
import com.welvodor.breader.bookview.model.BookEndItemModel;
import com.welvodor.breader.bookview.view.bookend.BookListViewHolder;
import com.welvodor.breader.bookview.view.bookend.adapter.BookEndListener;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.commonlib.view.delegate.CellDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

public class BookEndAdapter extends CellDelegate<List<BookEndItemModel>> {

    private LayoutInflater inflater;
    private BookEndListener.RefreshListener refreshListener;
    /**
     * Held weakly so the adapter does not keep the activity alive; bindViewHolder returns early
     * once it is cleared.
     */
    private WeakReference<Activity> activityRef;
    private String sourceScheme;

    public BookEndAdapter(Activity activity, String sourceScheme, BookEndListener.RefreshListener refreshListener) {
        activityRef = new WeakReference(activity);
        this.inflater = activity.getLayoutInflater();
        this.refreshListener = refreshListener;
        this.sourceScheme = sourceScheme;
    }

    @Override
    protected boolean isCellType(List<BookEndItemModel> bookEndItemModels, int position) {
        // Only items whose type is 7 are handled by this delegate.
        if (bookEndItemModels.get(position).type == 7) {
            return true;
        }
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup container) {
        return BookListViewHolder.create(inflater, container);
    }

    @Override
    protected void bindViewHolder(List<BookEndItemModel> bookEndItemModels, final int position, RecyclerView.ViewHolder holder, List<Object> payload) {
        final Activity activity = activityRef.get();
        BookEndItemModel model = bookEndItemModels.get(position);
        // With no activity or model the holder keeps whatever it showed before.
        if (activity == null || model == null) {
            return;
        }

        final BookListViewHolder cellHolder = (BookListViewHolder)holder;
        cellHolder.titleView.setText(model.title);
        cellHolder.bindBooks(activity, model.contentList);
        // Only the first three items are shown; each present item gets the shared click listener
        // and its scheme as a tag on its slot, and slots 2 and 3 make their divider visible. Null
        // items are skipped.
        for (int i = 0; i < 3 && i < model.contentList.size(); ++i) {
            BookEndItemCellModel item = model.contentList.get(i);
            if (item == null) {
                continue;
            }

            if (i == 0) {
                cellHolder.bookLayout1.setOnClickListener(cellClickListener);
                cellHolder.bookLayout1.setTag(R.id.tag_scheme, item.scheme);
            }
            if (i == 1) {
                cellHolder.bookLayout2.setOnClickListener(cellClickListener);
                cellHolder.bookLayout2.setTag(R.id.tag_scheme, item.scheme);
                cellHolder.divider2.setVisibility(View.VISIBLE);
            }
            if (i == 2) {
                cellHolder.bookLayout3.setOnClickListener(cellClickListener);
                cellHolder.bookLayout3.setTag(R.id.tag_scheme, item.scheme);
                cellHolder.divider3.setVisibility(View.VISIBLE);
            }
        }
        // The refresh button appears only when the model's isChange flag is set.
        cellHolder.refreshLayout.setVisibility(model.isChange ? View.VISIBLE : View.GONE);
        // The position captured at bind time is the one reported to onRefresh.
        cellHolder.refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a refresh listener the click does nothing and the icon does not spin.
                if (refreshListener != null) {
                    refreshListener.onRefresh(position);
                    //设置旋转动画
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.refresh_rotate_anim);
                    cellHolder.refreshIcon.startAnimation(animation);
                }
            }
        });
    }

    @Override
    protected void recycleViewHolder(RecyclerView.ViewHolder holder) {
        super.recycleViewHolder(holder);
        BookListViewHolder cellHolder = (BookListViewHolder) holder;
        //停止动画
        cellHolder.refreshIcon.clearAnimation();
    }

    /**
     * One listener is shared by every row; the target scheme comes from the tag set during
     * binding, and only the three book layouts navigate.
     */
    private View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.bookinfo_layout1 || id == R.id.bookinfo_layout2 || id == R.id.bookinfo_layout3) {
                Router.navigate((String) view.getTag(R.id.tag_scheme), sourceScheme);
            }
        }
    };
}
