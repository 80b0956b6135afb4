/*
 * Defers a fragment's content until it is first visible. onCreateView returns an empty
 * FrameLayout, and onCreateViewLazy runs either there, when already visible, or later from
 * setUserVisibleHint. The isInit and isResumedLazy flags make onResumeLazy and onPauseLazy
 * alternate. Visibility changes, resume, pause and view destruction all drive them.
 */
package com.welvodor.breader.commonlib.view.indicator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 懒加载 Fragment：页面第一次对用户可见时才创建内容（onCreateViewLazy），
 * 可见且 resume 时 onResumeLazy，不可见或 pause 时 onPauseLazy。
 * 可见性由宿主通过 setUserVisibleHint 告知（ViewPager 或首页的标签切换）。
 */
public class LazyFragment extends Fragment {

    private LayoutInflater inflater;
    private FrameLayout layout;
    private View contentView;
    private Bundle savedInstanceState;
    /**
     * True once onCreateViewLazy has run for the current view. Cleared in onDestroyView, so a
     * recreated view builds its content again.
     */
    private boolean isInit;
    /**
     * True after onResumeLazy and false after onPauseLazy, so neither runs twice in a row.
     */
    private boolean isResumedLazy;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedInstanceState = savedInstanceState;
        layout = new FrameLayout(inflater.getContext());
        // A fragment that is already visible when its view is made builds its content here without
        // waiting for a hint change.
        if (getUserVisibleHint() && !isInit) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
        }
        return layout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView. A visible hint is then handled by the check in
        // onCreateView.
        if (layout == null) {
            return;
        }
        if (isVisibleToUser && !isInit) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
        }
        // Hidden pages always call pauseLazy, which does nothing unless a resume was recorded.
        if (isVisibleToUser && isResumed()) {
            resumeLazy();
        } else if (!isVisibleToUser) {
            pauseLazy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page resumed while hidden gets no onResumeLazy until it becomes visible.
        if (getUserVisibleHint()) {
            resumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseLazy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pausing first makes onPauseLazy come before onDestroyViewLazy for a page still marked
        // resumed.
        pauseLazy();
        if (isInit) {
            onDestroyViewLazy();
        }
        isInit = false;
        layout = null;
        contentView = null;
    }

    private void resumeLazy() {
        if (isInit && !isResumedLazy) {
            isResumedLazy = true;
            onResumeLazy();
        }
    }

    private void pauseLazy() {
        if (isInit && isResumedLazy) {
            isResumedLazy = false;
            onPauseLazy();
        }
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onDestroyViewLazy() {
    }

    public void setContentView(int layoutResID) {
        // Valid only after onCreateView sets inflater and layout. The layout supplies layout
        // params, and the view is attached by setContentView(View).
        setContentView(inflater.inflate(layoutResID, layout, false));
    }

    public void setContentView(View view) {
        layout.removeAllViews();
        layout.addView(view);
        contentView = view;
    }

    public View getContentView() {
        return contentView;
    }
}
