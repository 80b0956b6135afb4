/*
 * Horizontally scrolling tab bar holding its tab views in one LinearLayout. updateTabs rebuilds
 * that row from an IndicatorFragmentPagerAdapter and wires each tab's click to the select listener
 * that IndicatorViewPager sets. setCurrentItem marks the chosen tab, recolors text through the
 * transition listener, scrolls the tab toward the centre and triggers a redraw. dispatchDraw then
 * paints the color bar under it.
 */
package com.welvodor.breader.commonlib.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.welvodor.breader.commonlib.view.indicator.slidebar.ColorBar;
import com.welvodor.breader.commonlib.view.indicator.transition.OnTransitionTextListener;

/**
 * 可横向滚动的标签栏：标签由IndicatorViewPager的adapter提供，点击标签切换页面，选中标签下画颜色条
 */
public class ScrollIndicatorView extends HorizontalScrollView {

    interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    private final LinearLayout tabLayout;
    private OnTransitionTextListener transitionListener;
    private ColorBar scrollBar;
    private OnItemSelectListener onItemSelectListener;
    private int currentItem;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        // The row wraps its content width, so it can be wider than this view and scroll.
        addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTransitionListener(OnTransitionTextListener transitionListener) {
        this.transitionListener = transitionListener;
        // Re-applies the current selection so the new text colors show at once.
        setCurrentItem(currentItem);
    }

    public void setScrollBar(ColorBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    /** 按adapter重建标签，已有的标签view交给getViewForTab复用 */
    void updateTabs(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child already at index i is offered for reuse. Past the current child count,
            // null is passed.
            View convertView = i < tabLayout.getChildCount() ? tabLayout.getChildAt(i) : null;
            View tab = adapter.getViewForTab(i, convertView, tabLayout);
            // A different view replaces the child at i. A returned convertView stays in place.
            if (tab != convertView) {
                if (convertView != null) {
                    tabLayout.removeViewAt(i);
                }
                tabLayout.addView(tab, i);
            }
            final int position = i;
            // The listener is read at click time, so a listener set after the tabs are built is
            // still reached.
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelected(position);
                    }
                }
            });
        }
        // Drops tabs left from a longer list. With 5 children and a count of 3, children 3 and 4
        // are removed.
        while (tabLayout.getChildCount() > count) {
            tabLayout.removeViewAt(count);
        }
    }

    void setCurrentItem(int position) {
        currentItem = position;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == position);
            if (transitionListener != null) {
                transitionListener.onTransition(tabLayout.getChildAt(i), i == position);
            }
        }
        // getChildAt returns null for an out-of-range position, so no tab is selected and no
        // scroll happens.
        final View tab = tabLayout.getChildAt(position);
        if (tab != null) {
            // Posted so the scroll reads positions after layout, which a newly added tab may not
            // have yet.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab. For a 1080-pixel bar and a 200-pixel tab at left 900, the
                    // target is 900 - 440 = 460, and the scroll view keeps it within its scroll
                    // range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabLayout.getChildAt(currentItem);
        if (scrollBar != null && tab != null) {
            // Offsets by tabLayout's left so the bar lines up under the tab. Its bottom edge sits
            // just above the bottom padding.
            scrollBar.draw(canvas, tabLayout.getLeft() + tab.getLeft(), tabLayout.getLeft() + tab.getRight(), getHeight() - getPaddingBottom());
        }
    }
}
