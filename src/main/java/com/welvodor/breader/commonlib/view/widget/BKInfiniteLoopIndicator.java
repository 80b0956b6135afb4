/*
 * Draws one dot per real banner item for a horizontal RecyclerView and highlights the current one.
 * A scroll listener turns the first fully visible position into a real index, subtracting one when
 * the adapter reports looping. setSelectedIndex then wraps the index into range and redraws. The
 * RecyclerView's adapter must implement InfiniteAdapter, which supplies the real count.
 */
package com.welvodor.breader.commonlib.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.colossus.common.util.LogUtil;

/**
 * 循环横幅的圆点指示器：前后各补一项的列表，圆点只数真实项
 */
public class BKInfiniteLoopIndicator extends View {
    private RecyclerView recyclerView;
    private int selectedIndex;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BKInfiniteLoopIndicator(Context context) {
        this(context, null);
    }

    public BKInfiniteLoopIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Bound again to the same list (a rebind), its listener is already there.
        if (this.recyclerView == recyclerView) {
            return;
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.LayoutManager manager = view.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    // Returns -1 while no item is fully visible, for example mid-swipe, so the dot
                    // stays where it was.
                    int position = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
                    if (position >= 0) {
                        // With looping, list position 0 is the padding item before the first real
                        // one. It becomes -1 and wraps to the last dot.
                        setSelectedIndex(getAdapter().isInfiniteLoop() ? position - 1 : position);
                    }
                }
            }
        });
    }

    public void setSelectedIndex(int index) {
        int count = getRealCount();
        // Java's % keeps the sign, so adding count wraps negatives. With 4 real items, -1 gives
        // (-1 % 4 + 4) % 4 = 3, and 4 gives 0.
        selectedIndex = count > 0 ? (index % count + count) % count : 0;
        invalidate();
    }

    private InfiniteAdapter getAdapter() {
        // The cast throws ClassCastException if the adapter does not implement InfiniteAdapter.
        return (InfiniteAdapter) recyclerView.getAdapter();
    }

    private int getRealCount() {
        // Zero before a list or adapter is set, so onDraw draws nothing.
        return recyclerView == null || recyclerView.getAdapter() == null ? 0 : getAdapter().getRealCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getRealCount();
        float radius = LogUtil.dipToPixel(3);
        float gap = radius * 4;
        // Centre spacing is four radii, and the row is centred. With radius 9, gap 36, 5 dots and
        // width 300, the first centre is (300 - 144) / 2 = 78.
        float left = (getWidth() - gap * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selectedIndex ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(left + gap * i, getHeight() / 2f, radius, paint);
        }
    }

    /**
     * 循环列表的Adapter
     */
    public interface InfiniteAdapter {
        /**
         * Count of real items, without the padding items added for looping.
         */
        int getRealCount();

        boolean isInfiniteLoop();
    }
}
