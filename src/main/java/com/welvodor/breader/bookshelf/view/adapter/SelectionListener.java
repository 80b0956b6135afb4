/*
 * BookshelfAdapter calls one of these after every single checkbox toggle.
 */
package com.welvodor.breader.bookshelf.view.adapter;

/**
 * 编辑模式下逐本勾选时：全部选中 / 不再全部选中
 */
public interface SelectionListener {
    void onSelectAll();

    void onDeselectAll();
}
