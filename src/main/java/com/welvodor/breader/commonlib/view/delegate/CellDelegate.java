/*
 * One row type in a CellDelegateAdapter. It claims positions through isCellType, then creates and
 * binds holders for them. The attach, detach and recycle hooks do nothing unless overridden.
 */
package com.welvodor.breader.commonlib.view.delegate;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * 列表中一种行的创建与绑定，由列表的Adapter按isCellType分派
 */
public abstract class CellDelegate<T> {

    /**
     * Gets the whole item list, so the decision can use neighbouring items too.
     */
    protected abstract boolean isCellType(T items, int position);

    protected abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    protected abstract void bindViewHolder(T items, int position, RecyclerView.ViewHolder holder, List<Object> payloads);

    protected void onViewAttached(RecyclerView.ViewHolder holder) {
    }

    protected void onViewDetached(RecyclerView.ViewHolder holder) {
    }

    protected void recycleViewHolder(RecyclerView.ViewHolder holder) {
    }
}
