/*
 * Keeps a ScrollIndicatorView tab bar and a ViewPager in step. Tapping a tab pages the pager with
 * animation, and a page change selects the matching tab. The nested adapter wraps a
 * FragmentStatePagerAdapter for the pages and supplies one view per tab. setAdapter links the
 * adapter back to this binder, so its notifyDataSetChanged rebuilds tabs as well as pages.
 */
package com.welvodor.breader.commonlib.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把标签栏(ScrollIndicatorView)和ViewPager绑在一起：点标签翻页，翻页选中标签
 */
public class IndicatorViewPager {

    private final ScrollIndicatorView indicatorView;
    private final ViewPager viewPager;

    public IndicatorViewPager(ScrollIndicatorView indicatorView, final ViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        indicatorView.setOnItemSelectListener(new ScrollIndicatorView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // The tab highlight then follows through onPageSelected below.
                viewPager.setCurrentItem(position, true);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                IndicatorViewPager.this.indicatorView.setCurrentItem(position);
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        // Linking back first lets later notifyDataSetChanged calls on the adapter reach
        // updateTabs.
        adapter.indicatorViewPager = this;
        // Pages are attached before the tabs are built, so updateTabs selects the tab for the
        // pager's current item.
        viewPager.setAdapter(adapter.pagerAdapter);
        updateTabs(adapter);
    }

    public void setCurrentItem(int item, boolean anim) {
        // Both are set directly because ViewPager does not fire onPageSelected when the item is
        // already current.
        viewPager.setCurrentItem(item, anim);
        indicatorView.setCurrentItem(item);
    }

    private void updateTabs(IndicatorFragmentPagerAdapter adapter) {
        indicatorView.updateTabs(adapter);
        indicatorView.setCurrentItem(viewPager.getCurrentItem());
    }

    /**
     * 每页一个Fragment，每个标签一个View
     */
    public static abstract class IndicatorFragmentPagerAdapter {

        private final FragmentStatePagerAdapter pagerAdapter;
        /**
         * Set by IndicatorViewPager.setAdapter. Until then it is null and notifyDataSetChanged
         * only refreshes pages.
         */
        private IndicatorViewPager indicatorViewPager;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            // The wrapper forwards count, page and position lookups to this class's methods, so
            // subclasses never touch the pager adapter.
            pagerAdapter = new FragmentStatePagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public int getItemPosition(Object object) {
                    return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        /**
         * POSITION_UNCHANGED keeps existing fragments after notifyDataSetChanged. Overriding to
         * return POSITION_NONE makes pages rebuild.
         */
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }

        public void notifyDataSetChanged() {
            // Pages refresh first. updateTabs then rebuilds the tabs from getCount and reselects
            // the pager's current item.
            pagerAdapter.notifyDataSetChanged();
            if (indicatorViewPager != null) {
                indicatorViewPager.updateTabs(this);
            }
        }
    }
}
