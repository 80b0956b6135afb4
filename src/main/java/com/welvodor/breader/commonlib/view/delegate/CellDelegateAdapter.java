/*
 * RecyclerView adapter that hands each row to one of a fixed list of CellDelegates. A row's view
 * type is the index of the first delegate whose isCellType accepts it. Every later callback uses
 * the holder's view type to reach that same delegate again.
 */
package com.welvodor.breader.commonlib.view.delegate;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 由多个CellDelegate组成的列表Adapter，每行交给isCellType认领它的delegate
 */
public class CellDelegateAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<CellDelegate<List<T>>> delegates;
    private List<T> items = new ArrayList<>();

    @SafeVarargs
    public CellDelegateAdapter(CellDelegate<List<T>>... delegates) {
        // The delegate order is fixed here, and view type numbers depend on it.
        this.delegates = Arrays.asList(delegates);
    }

    public void setItems(List<T> items) {
        // The list is kept by reference, not copied, and every row is rebound.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // The first match wins. With delegates (A, B) both accepting position 3, row 3 gets type 0
        // and is handled by A.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isCellType(items, position)) {
                return i;
            }
        }
        // A position that no delegate accepts fails here, during layout.
        throw new IllegalStateException("no delegate for position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The payload list is always empty, so delegates get no partial-update hints.
        delegates.get(holder.getItemViewType()).bindViewHolder(items, position, holder, new ArrayList<Object>());
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        delegates.get(holder.getItemViewType()).onViewAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        delegates.get(holder.getItemViewType()).onViewDetached(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        delegates.get(holder.getItemViewType()).recycleViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
