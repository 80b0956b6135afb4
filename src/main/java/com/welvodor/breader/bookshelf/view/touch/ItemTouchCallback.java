/*
 * Lets ItemTouchHelper drag only the book cells of BookshelfAdapter, in four directions and
 * without swipe, and passes each step of a drag to the adapter. Drags begin only when the adapter
 * calls startDrag, and the adapter saves the order once the helper clears the dragged view.
 */
package com.welvodor.breader.bookshelf.view.touch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.welvodor.breader.bookshelf.view.adapter.BookshelfAdapter;

/**
 * 书架拖动排序：只拖书本格子，放下后保存顺序。拖动由 BookshelfAdapter 在长按时开始
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Rows other than books get no movement flags, so they cannot be picked up.
        if (viewHolder.getItemViewType() != BookshelfAdapter.TYPE_BOOK) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Refusing other targets keeps a dragged book out of the add, header and history rows, so
        // books stay at positions below books.size().
        return target.getItemViewType() == BookshelfAdapter.TYPE_BOOK;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        ((BookshelfAdapter) recyclerView.getAdapter()).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the drag interaction ends, even if the book never moved, so the same order may
        // be saved again.
        super.clearView(recyclerView, viewHolder);
        ((BookshelfAdapter) recyclerView.getAdapter()).onItemMoveEnd();
    }
}
