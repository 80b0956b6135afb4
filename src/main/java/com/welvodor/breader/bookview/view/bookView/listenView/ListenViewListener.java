/*
 * Supplies pages to the listening view and performs its page turns; a null from getNextPage tells
 * the view there is no further page, and the session ends.
 */
package com.welvodor.breader.bookview.view.bookView.listenView;

import com.welvodor.breader.bookview.view.bookView.parser.element.ChapterPage;

/**
 * 听书时向BookViewManager取页、翻页的回调
 */
public interface ListenViewListener {

    void onListenStart(int progress);

    void onListenProgress(int progress);

    ChapterPage getCurrentPage();

    ChapterPage getNextPage();

    /**
     * 翻到下一页，返回新当前页之后的一页
     */
    ChapterPage composeNextPage() throws Exception;

    boolean isBookmarkPossible(ChapterPage newPage);

    void repaint(boolean recompose);

    void onListenEnd();
}
