/*
 * Lets the page view read the current and neighbouring pages, move between them, switch chapters
 * when a neighbour is missing, and learn whether a page is already bookmarked.
 */
package com.welvodor.breader.bookview.view.bookView.pageView;

import com.welvodor.breader.bookview.view.bookView.parser.element.ChapterPage;

/**
 * PageView向BookViewManager取页、翻页的回调
 */
public interface PageViewListener {

    ChapterPage getCurrentPage();

    ChapterPage getNextPage();

    ChapterPage getPrePage();

    void repaint(boolean recompose);

    boolean isBookmarkPossible(ChapterPage newPage);

    /**
     * 没有下一页/上一页时翻到相邻章节
     */
    void flipChapter(boolean isNext);

    void composeNext() throws Exception;

    void composePre() throws Exception;

    void onPageFlipped(boolean isNext);
}
