/*
 * Wires the reading screen together: the constructor inflates the book view stub, builds a
 * BookParser whose ad questions go to the listener, and attaches the page, bookmark and listen
 * views with callback objects that route their requests to the parser and the listener.
 * loadChapter has the parser open a chapter, finding downloaded files on primary then secondary
 * storage, and repaints once it loads. onTouch turns raw touch events into center taps, bookmark
 * drags or page flips, carrying gesture state in downX, downY, isFlipping and centerTapPending
 * between events. loadingContent blocks touch while a chapter loads or a bookmark drag finishes,
 * and release sets a flag that makes late load callbacks skip drawing and notifying.
 */
package com.welvodor.breader.bookview.view.bookView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.colossus.common.util.LogUtil;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.view.bookView.bookmark.BookMarkListener;
import com.welvodor.breader.bookview.view.bookView.bookmark.BookMarkView;
import com.welvodor.breader.bookview.view.bookView.listenView.ListenView;
import com.welvodor.breader.bookview.view.bookView.listenView.ListenViewListener;
import com.welvodor.breader.bookview.view.bookView.pageView.PageView;
import com.welvodor.breader.bookview.view.bookView.pageView.PageViewListener;
import com.welvodor.breader.bookview.view.bookView.parser.BookParser;
import com.welvodor.breader.bookview.view.bookView.parser.ChapterLoadCallback;
import com.welvodor.breader.bookview.view.bookView.parser.layout.AdProvider;
import com.welvodor.breader.bookview.view.bookView.parser.element.ChapterPage;
import com.welvodor.breader.bookview.view.menuView.MenuConfig;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.model.read.ChapterInfo;

import java.io.File;

public class BookViewManager implements View.OnTouchListener {
    private Activity activity;
    private View rootView;
    private BookViewListener listener;
    private PageView pageView;
    private BookMarkView bookMarkView;
    private ListenView listenView;
    private BookParser pageParser;
    /**
     * Static, so the value is shared by every manager and read or written only through the static
     * accessors.
     */
    private static boolean adNightMode;
    /**
     * Set on DOWN in the middle third of the screen and cleared once the finger moves past
     * touchSlop, so UP reports a center tap only for a still finger.
     */
    private boolean centerTapPending = false;
    /**
     * True once a MOVE has started a flip, so later MOVEs only drag the flip and UP does not start
     * a second one.
     */
    private boolean isFlipping = false;
    /**
     * Five density-independent pixels converted to pixels; the distance used to tell taps,
     * vertical bookmark drags and flips apart.
     */
    private final int touchSlop = LogUtil.dipToPixel(5.0f);
    /**
     * downX and downY at 0,0 mean no gesture is in progress, and onTouch then drops every event
     * except DOWN.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * True from loadChapter until its load callback finishes, and from a bookmark drag release
     * until onDragEnd; onTouch eats all events meanwhile.
     */
    private boolean loadingContent = false;
    /**
     * Set by release; load callbacks that arrive afterwards skip repainting, the listener and the
     * error toast.
     */
    private boolean released = false;


    /**
     * Handed to PageView.interceptTouch so that taps on a chapter link or an ad close button reach
     * the listener instead of flipping pages.
     */
    public interface TouchCallback {
        void onChapterLinkClick(int chapterNum);

        void onAdCloseClick();
    }

    public BookViewManager(Activity activity, BookViewListener listener) {
        this.activity = activity;
        this.listener = listener;

        // After inflation the stub is replaced in the hierarchy, so this lookup succeeds once per
        // activity layout.
        this.rootView = ((ViewStub)activity.findViewById(R.id.fy_book_view)).inflate();

        // Each answer falls back to false or null when no listener was given.
        this.pageParser = new BookParser(new AdProvider() {

            @Override
            public boolean shouldShowRemoveAd(int chapterNum) {
                return listener != null && listener.shouldShowRemoveAd(chapterNum);
            }

            @Override
            public boolean hasAd(int chapterNum, boolean chapterEnd) {
                return listener != null && listener.hasAd(chapterNum, chapterEnd);
            }

            @Override
            public BaseNativeAd getAd(boolean chapterEnd) {
                if (listener != null) {
                    return listener.getAd(chapterEnd);
                }
                return null;
            }
        });

        ViewGroup adContainer = rootView.findViewById(R.id.ad_container);

        this.pageView = (PageView)rootView.findViewById(R.id.fy_bookview);
        // The parser gets the page view before any composition, since repaints below recompose
        // through it.
        this.pageParser.setPageView(this.pageView);
        this.pageView.setAdContainer(adContainer);
        this.pageView.setListener(this.pageCallback);
        this.pageView.setOnTouchListener(this);

        this.bookMarkView = (BookMarkView) rootView.findViewById(R.id.fy_bookmarkview);
        this.bookMarkView.setListener(this.bookMarkCallback);

        this.listenView = (ListenView) rootView.findViewById(R.id.fy_listenview);
        this.listenView.setListener(this.listenCallback);

        // Applies the saved font size and line spacing, which recomposes and refreshes, before the
        // page view is reset.
        this.setFontLine(MenuConfig.getFontSize(), MenuConfig.getLineSpace());
        this.pageView.reset();
    }

    //主题颜色，字体颜色，背景颜色
    public void setTheme(int theme, int fontColor, int bgColor) {
        // Both setters skip all work when the page view is absent and otherwise recompose pages
        // before redrawing.
        if (this.pageView != null) {
            this.pageView.setTheme(theme, fontColor, bgColor);
            this.repaint(true);
        }
    }

    //字体大小，行间距
    public void setFontLine(float fontSize, float lineSpacing) {
        if (this.pageView != null) {
            this.pageView.setFontLine(fontSize, lineSpacing);
            this.repaint(true);
        }
    }

    public ChapterInfo getCurrentChapter() {
        if (pageParser != null) {
            return pageParser.getCurrentChapter();
        }
        return null;
    }

    /**
     * loadingContent stays true until onLoadSuccess or onLoadFailed, so touches are ignored while
     * the chapter loads.
     */
    public void loadChapter(String bookId, String bookName, int chapterNum, int chapterCid, boolean hasToken) {
        loadingContent = true;
        pageParser.openBook(pageView.getPaint(), bookId, bookName, chapterNum, chapterCid,
                hasToken, new ChapterLoadCallback() {
                    @Override
                    public String getChapterPath(String bookId, int chapterNum) {
                        // Without a listener the path is the empty string.
                        if (listener != null) {
                            return listener.getChapterPath(chapterNum);
                        }
                        return "";
                    }

                    @Override
                    public String getChapterFile(String bookId, int chapterNum) {
                        // A file is offered only when the listener reports the chapter downloaded;
                        // otherwise, or when the file is on neither storage, null is returned.
                        if (listener != null && listener.isChapterDownloaded(chapterNum)) {
                            // For bookId "b1" and chapter 3 the relative name is
                            // "/breader/books/b1/b1_3.bz", tried under the primary storage path
                            // first and then the secondary.
                            String fileName = "/breader/books/" + bookId + "/" + bookId + "_" + chapterNum + ".bz";
                            if (new File(LogUtil.getPrimaryStoragePath() + fileName).exists()) {
                                return LogUtil.getPrimaryStoragePath() + fileName;
                            } else if (new File(LogUtil.getSecondaryStoragePath() + fileName).exists()) {
                                return LogUtil.getSecondaryStoragePath() + fileName;
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onLoadSuccess() {
                        // After release the flag is still cleared, but nothing is drawn or
                        // reported.
                        if (released) {
                            loadingContent = false;
                            return;
                        }

                        // A repaint failure is printed and ignored so that onChapterReady still
                        // fires and loadingContent is still cleared.
                        try {
                            BookViewManager.this.repaint(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (listener != null) {
                            listener.onChapterReady();
                        }
                        loadingContent = false;
                    }

                    @Override
                    public void onLoadFailed(String chapterPath) {
                        if (!released) {
                            // The toast is posted through runOnUiThread, so it shows on the UI
                            // thread whichever thread reports the failure.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.showToast(LogUtil.getString(R.string.error_read_sdcard), true);
                                }
                            });
                        }
                        loadingContent = false;
                    }
                });
    }

    /**
     * 绘制
     */
    public boolean repaint(boolean recompose) {
        // With recompose, pages are recomposed first, as after a font or theme change; otherwise
        // the page is only redrawn. If recomposing throws, the view is reset and not refreshed.
        try {
            if (recompose) {
                pageParser.recompose();
            }
        } catch (Exception e) {
            pageView.reset();
            e.printStackTrace();
            return false;
        }
        pageView.refreshPage();
        LogUtil.log("BVM:repaint");
        return false;
    }

    /**
     * Feeds a synthetic DOWN then UP, 20 px in from the right edge and top, straight into onTouch,
     * so the tap goes through the same flip path as a real touch; both events are recycled
     * afterwards.
     */
    public void tapRightSide() {
        long cur = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(cur, cur, MotionEvent.ACTION_DOWN, pageView.getWidth() - 20, 20, 0);
        this.onTouch(pageView, event);
        cur = SystemClock.uptimeMillis();
        MotionEvent upEvent = MotionEvent.obtain(cur, cur, MotionEvent.ACTION_UP, pageView.getWidth() - 20, 20, 0);
        this.onTouch(pageView, upEvent);

        upEvent.recycle();
        event.recycle();
    }

    /**
     * Same as tapRightSide but at 20,20 near the left edge, which lands in the left third and so
     * is not treated as a center tap.
     */
    public void tapLeftSide() {
        long cur = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(cur, cur, MotionEvent.ACTION_DOWN, 20, 20, 0);
        this.onTouch(pageView, event);
        cur = SystemClock.uptimeMillis();
        MotionEvent upEvent = MotionEvent.obtain(cur, cur, MotionEvent.ACTION_UP, 20, 20, 0);
        this.onTouch(pageView, upEvent);

        upEvent.recycle();
        event.recycle();
    }

    /**
     * Synchronized so programmatic taps and real touches do not interleave their gesture state; it
     * returns true in every case, so the page view consumes all events.
     */
    @Override
    public synchronized boolean onTouch(View view, MotionEvent event) {

        try {
            // Resetting downX and downY here means the rest of the interrupted gesture is dropped
            // until the next DOWN.
            if (this.pageView.isFlipPageAnimation || this.loadingContent || (listener != null && listener.isChaptering())) {
                downX = 0;
                downY = 0;

                isFlipping = false;
                centerTapPending = false;
                Log.e("BookViewManager", " Eat onTouch event, reason ::: " +
                        (pageView.isFlipPageAnimation ? "bookView.isFlipPageAnimation" : loadingContent ? "canNotTouch" : "isOpenChaptering"));
                return true;
            }

            // A MOVE or UP with no recorded DOWN position belongs to a gesture that was eaten or
            // already finished.
            if (event.getAction() != MotionEvent.ACTION_DOWN && 0 == downX && 0 == downY) {
                return true;
            }

            // On DOWN the page view gets the first chance to claim the gesture, with chapter link
            // and ad close taps forwarded to the listener. This is skipped while listening is busy
            // or a flip is marked.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !this.isFlipping && !this.isListenBusy()) {
                if (this.pageView.interceptTouch(event, new TouchCallback() {
                    @Override
                    public void onChapterLinkClick(int chapterNum) {
                        if (listener != null) {
                            listener.onChapterLinkClick(chapterNum);
                        }
                    }

                    @Override
                    public void onAdCloseClick() {
                        if (listener != null) {
                            listener.onAdCloseClick();
                        }
                    }
                })) {
                    return true;
                }
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The DOWN position is the origin for slop checks and for starting a flip.
                    downX = event.getX();
                    downY = event.getY();

                    isFlipping = false;
                    centerTapPending = false;

                    if (isCenterTap(event)) {
                        centerTapPending = true;
                    } else if (isListenBusy()) {
                        return true;
                    }
                    break;
                // A tap or drag that never started a flip still flips on UP: startFlip is called
                // from the DOWN point and endFlip at the UP point, so a still tap on either side
                // turns the page.
                case MotionEvent.ACTION_UP:
                    if (centerTapPending) {
                        // The listener is not null-checked here, unlike most other calls.
                        listener.onCenterTap();
                        centerTapPending = false;
                    } else if (!this.isListenBusy()) {
                        // Releasing a bookmark drag blocks touch via loadingContent until the
                        // bookmark view calls onDragEnd.
                        if (bookMarkView.isDragging()) {
                            loadingContent = true;
                            bookMarkView.onDrag(event);
                        } else {
                            if (!isFlipping) {
                                pageView.startFlip(downX, downY);
                            }
                            pageView.endFlip(event.getX(), event.getY());
                        }
                    }
                    // Clearing everything, including downX and downY, ends the gesture so stray
                    // events before the next DOWN are dropped.
                    isFlipping = false;
                    centerTapPending = false;
                    downX = 0;
                    downY = 0;

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (centerTapPending) {
                        // Leaving the slop cancels the center tap and breaks without classifying
                        // this MOVE; the next MOVE is classified as a drag or flip.
                        if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                            centerTapPending = false;
                            break;
                        } else {
                            centerTapPending = true;
                            return true;
                        }
                    } else if (this.isListenBusy()) {
                        return true;
                    } else if (bookMarkView.isDragging()) {
                        bookMarkView.onDrag(event);
                        isFlipping = false;
                        return true;
                    } else if (isFlipping) {
                        pageView.moveFlip(event.getX(), event.getY());
                        return true;
                    }
                    // With touchSlop of 10 px, dx 3 and dy 12 starts a bookmark drag, dx 15 and dy
                    // 12 starts a flip, and dx 15 with dy 4 starts neither, leaving UP to flip.
                    float absDx = Math.abs(event.getX() - downX);
                    float dy = event.getY() - downY;
                    if (absDx < touchSlop && (dy >= touchSlop || dy <= -touchSlop)) {
                        // The drag is given a bitmap of the current page and whether that page may
                        // be bookmarked.
                        Bitmap bitmap = this.captureCurrentPage();
                        bookMarkView.startDrag(bitmap, isBookmarkPossible(pageParser.getCurrentPage()), event.getY());
                        break;
                    } else if ((absDx >= touchSlop || absDx <= -touchSlop) && (dy >= touchSlop || dy <= -touchSlop)) {
                        isFlipping = true;
                        pageView.startFlip(downX, downY);
                        break;
                    }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Draws the parser's current page into a bitmap through the page view.
     */
    public Bitmap captureCurrentPage() {
        return pageView.drawPageBitmap(pageParser.getCurrentPage(), false);
    }

    /**
     * Splits the screen width into thirds and truncates: on a 1080 px screen x 500 gives 1
     * (center) and x 300 gives 0.
     */
    private boolean isCenterTap(MotionEvent event) {
        int xzone = (int)(event.getX() * 3.0f / LogUtil.getScreenWidth());
        return xzone == 1;
    }


    private boolean isBookmarkPossible(final ChapterPage currentPage) {
        // The two 1 arguments are fixed. The page's start and end go into the pageStart and
        // pageEnd slots; onRemoveBookMark uses the same layout.
        return listener.canAddBookMark(currentPage.getChapterInfo().getChapterNum(), 1,
                currentPage.getChapterStart(), 1, currentPage.getChapterEnd());
    }

    /**
     * onAddBookMark sends the current page's chapter name, number, chapter offset and the text of
     * its first line; onRemoveBookMark sends the same argument layout as isBookmarkPossible so
     * both describe the same page.
     */
    private BookMarkListener bookMarkCallback = new BookMarkListener() {

        @Override
        public void onAddBookMark() {
            // add bookmarks
            final ChapterPage curPage = pageParser.getCurrentPage();
            BookViewManager.this.listener.onBookMarkAdd(curPage.getChapterInfo().getChapterName(),
                    curPage.getChapterInfo().getChapterNum(),
                    curPage.getChapterInfo().getChapterOffset(),
                    curPage.getLine(0).toString());
        }

        @Override
        public void onRemoveBookMark() {
            final ChapterPage curPage = pageParser.getCurrentPage();
            listener.onBookMarkRemove(curPage.getChapterInfo().getChapterNum(), 1,
                    curPage.getChapterStart(), 1, curPage.getChapterEnd());
        }

        @Override
        public void onDragEnd() {
            // Clears the touch block set when the bookmark drag was released on UP.
            loadingContent = false;
        }
    };

    /**
     * Lets the page view pull pages from the parser, ask for repaints and composition, and report
     * chapter flips to the listener.
     */
    private PageViewListener pageCallback = new PageViewListener() {

        @Override
        public ChapterPage getCurrentPage() {
            return pageParser.getCurrentPage();
        }

        @Override
        public ChapterPage getNextPage() {
            LogUtil.log("BVM:NextSrc");
            return pageParser.getNextPage();
        }

        @Override
        public ChapterPage getPrePage() {
            LogUtil.log("BVM:PreSrc");
            return pageParser.getPrePage();
        }

        @Override
        public void repaint(boolean recompose) {
            BookViewManager.this.repaint(recompose);
        }

        @Override
        public boolean isBookmarkPossible(final ChapterPage newPage) {
            return BookViewManager.this.isBookmarkPossible(newPage);
        }

        @Override
        public void flipChapter(boolean isNext) {
            LogUtil.log("BVM:flipChapter:" + isNext);
            final ChapterPage curPage = pageParser.getCurrentPage();
            // With no current page only the direction is reported, as -1 for forward and -2 for
            // backward.
            if (curPage == null) {
                listener.onFlipChapter(isNext ? -1 : -2, false, false);
            } else {
                // For chapter 5: forward from its last page gives onFlipChapter(6, false, true),
                // forward from another page gives (5, false, false), and backward gives (4, true,
                // false).
                int currentChapterIndex = curPage.getChapterInfo().getChapterNum();
                if (isNext) {
                    ChapterInfo chapterInfo = curPage.getChapterInfo();
                    if (curPage.isLastPage()) {
                        //最后一页翻页到下一章
                        listener.onFlipChapter(currentChapterIndex + 1, false, true);
                    } else {
                        listener.onFlipChapter(chapterInfo.getChapterNum(), false, false);
                    }
                } else {
                    listener.onFlipChapter(currentChapterIndex - 1, true, false);
                }
            }
        }

        @Override
        public void composeNext() throws Exception {
            LogUtil.log("BVM:composeNext");
            // Starting forward composition from the first page of the current chapter prefetches
            // the chapter after it.
            ChapterInfo currentChapter = pageParser.getCurrentChapter();
            ChapterPage curPage = pageParser.getCurrentPage();
            if (currentChapter != null && curPage != null) {
                if (curPage.isFirstPage()) {
                    listener.onPrefetchChapter(currentChapter.getChapterNum() + 1);
                }
            }

            pageParser.composeNext();
        }

        @Override
        public void composePre() throws Exception {
            LogUtil.log("BVM:composePre");
            ChapterInfo currentChapter = pageParser.getCurrentChapter();
            ChapterPage curPage = pageParser.getCurrentPage();
            if (currentChapter != null && curPage != null) {
                // Composing back from a chapter's first page prefetches the previous chapter,
                // never below 1: chapter 5 asks for 4, chapter 1 asks for 1.
                if (curPage.isFirstPage()) {
                    listener.onPrefetchChapter(Math.max(currentChapter.getChapterNum() - 1, 1));
                }
            }

            pageParser.composePre();
        }

        // After a forward flip, when the next page belongs to a higher chapter number than the
        // current one, that chapter number is reported; any exception is printed and ignored.
        @Override
        public void onPageFlipped(boolean isNext) {
            try {
                if (isNext) {
                    if (pageParser.getNextPage().getChapterInfo().getChapterNum()
                        > pageParser.getCurrentPage().getChapterInfo().getChapterNum()) {
                        if (BookViewManager.this.listener != null) {
                            BookViewManager.this.listener.onNextChapterLoaded(
                                    pageParser.getNextPage().getChapterInfo().getChapterNum());
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * The flag is set first so load callbacks still in flight skip their work; the views are
     * released but the fields keep their references.
     */
    public void release() {
        this.released = true;

        if (pageView != null) {
            pageView.release();
        }
        if (bookMarkView != null) {
            bookMarkView.release();
        }
        if (listenView != null) {
            listenView.release();
        }
    }

    /**
     * Hands the page view's current paint to the listen view.
     */
    public void updatePaint() {
        this.listenView.updatePaint(this.pageView.getPaint());
    }

    public boolean isListenRunning() {
        return listenView.isRunning();
    }

    public void stopListen() {
        listenView.stop();
    }

    public boolean isListenBusy() {
        return listenView.isBusy();
    }

    public boolean isListenReady() {
        return listenView.isReady();
    }

    /**
     * Drops the page view's cached pages and then recomposes from the parser.
     */
    public void reloadPage() {
        pageView.clearPages();
        repaint(true);
    }

    public static boolean isAdNightMode() {
        return adNightMode;
    }

    public static void setAdNightMode(boolean adNightMode) {
        BookViewManager.adNightMode = adNightMode;
    }

    /**
     * Lets the listen view read and compose pages, check bookmark eligibility and repaint, and
     * forwards its progress and end to the listener; the start callback does nothing.
     */
    private ListenViewListener listenCallback = new ListenViewListener() {
        @Override
        public void onListenStart(int progress) {
        }

        @Override
        public void onListenProgress(int progress) {
            if (listener != null) {
                listener.onListenProgress(progress);
            }
        }

        @Override
        public ChapterPage getCurrentPage() {
            return pageParser.getCurrentPage();
        }

        @Override
        public ChapterPage getNextPage() {
            return pageParser.getNextPage();
        }

        @Override
        public ChapterPage composeNextPage() throws Exception {
            // Listening prefetches the next chapter when the current page is the chapter's last,
            // whereas page flipping prefetches from the first page.
            ChapterInfo currentChapter = pageParser.getCurrentChapter();
            if (currentChapter != null && pageParser.getCurrentPage().isLastPage()) {
                listener.onPrefetchChapter(currentChapter.getChapterNum() + 1);
            }
            pageParser.composeNext();

            // The page composed by composeNext is returned as the parser's next page.
            return pageParser.getNextPage();
        }

        @Override
        public boolean isBookmarkPossible(ChapterPage newPage) {
            return BookViewManager.this.isBookmarkPossible(newPage);
        }

        @Override
        public void repaint(boolean recompose) {
            BookViewManager.this.repaint(recompose);
        }

        @Override
        public void onListenEnd() {
            listener.onListenEnd();
        }
    };

    /**
     * Starts reading the given text aloud through the listen view.
     */
    public void startListen(String text) {
        listenView.start(text);
    }

    public void setListenVoice(String voice) {
        listenView.setVoice(voice);
    }
}
