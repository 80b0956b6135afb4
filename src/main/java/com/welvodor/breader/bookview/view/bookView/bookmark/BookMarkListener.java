/*
 * Callbacks from the pull-down bookmark drag: add, remove, then drag end.
 */
package com.welvodor.breader.bookview.view.bookView.bookmark;

/**
 * 下拉书签回调
 */
public interface BookMarkListener {

    void onAddBookMark();

    void onRemoveBookMark();

    void onDragEnd();
}
