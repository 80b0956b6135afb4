/*
 * Callbacks through which BookViewManager reports chapter loads, page and chapter flips, taps,
 * listening progress and bookmark edits, and through which it asks for chapter file paths,
 * download state, ads, bookmark eligibility and whether a chapter change is in progress. The
 * manager calls back in response to touch, parser and listen-view events, so implementations
 * should return quickly.
 */
package com.welvodor.breader.bookview.view.bookView;

import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

public interface BookViewListener {

    void onNextChapterLoaded(int chapterNum);

    void onChapterReady();

    void onListenProgress(int curPage);

    void onCenterTap();
    void onPrefetchChapter(final int chapterNum);

    boolean shouldShowRemoveAd(int chapterIndex);

    String getChapterPath(int chapterIndex);

    boolean isChapterDownloaded(int chapterIndex);

    boolean hasAd(final int chapterIndex, final boolean chapterEnd);

    BaseNativeAd getAd(boolean chapterEnd);

    void onBookMarkAdd(String chapterName, int chapterNum, int offset, String line);

    void onBookMarkRemove(int chapterNum, int chapterOffset, int pageStart, int lineCount, int pageEnd);

    /**
     * BookViewManager passes 1 for chapterOffset and lineCount and the page's chapter start and
     * end for pageStart and pageEnd, the same layout it uses for onBookMarkRemove.
     */
    boolean canAddBookMark(int chapterNum, int chapterOffset, int pageStart, int lineCount, int pageEnd);

    void onAdCloseClick();

    void onChapterLinkClick(int chapterNum);

    void onListenEnd();

    /**
     * While this returns true, BookViewManager swallows every touch event and resets its gesture
     * state.
     */
    boolean isChaptering();

    /**
     * chapterIndex is -1 (forward) or -2 (backward) when there is no current page. toNextChapter
     * is true only when flipping forward off a chapter's last page.
     */
    void onFlipChapter(int chapterIndex, boolean flipToPrev, boolean toNextChapter);
}
