/*
 * Groups the callback fired when a book-end item's refresh control is tapped; position identifies
 * the item.
 */
package com.welvodor.breader.bookview.view.bookend.adapter;

/**
 * 书末推荐的回调
 */
public class BookEndListener {

    /**
     * 点击"换一换"
     */
    public interface RefreshListener {
        void onRefresh(int position);
    }
}
