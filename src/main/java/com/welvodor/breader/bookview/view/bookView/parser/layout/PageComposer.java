/*
 * Lays a chapter's stream of page elements out into screen pages and keeps a three-page window of
 * previous, current and next pages around the reading position. composePages builds the current
 * page from chapterInfo, either forward from the stored offset or backward so that it ends at the
 * chapter's last element, then builds its neighbours; moveToPrevPage and moveToNextPage slide the
 * window and rebuild only the newly exposed side. Every builder drives the shared ChapterSource
 * cursor through seek, current, moveNext and movePrevious, and layoutLine consumes elements one
 * line at a time. Native ads and a chapter-end link image are placed according to AdProvider, and
 * pendingAdPage carries a chapter ending that had no room left to a page of its own. chapterSource
 * and pageView must be set before any page is composed.
 */
package com.welvodor.breader.bookview.view.bookView.parser.layout;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.colossus.common.AppContextHolder;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.theme.BookViewTheme;
import com.welvodor.breader.bookview.view.bookView.pageView.PageView;
import com.welvodor.breader.bookview.view.bookView.parser.exception.ComposeException;
import com.welvodor.breader.bookview.view.bookView.parser.element.NativeAdElement;
import com.welvodor.breader.bookview.view.bookView.parser.element.PageElement;
import com.welvodor.breader.bookview.view.bookView.parser.model.Chapter;
import com.welvodor.breader.bookview.view.bookView.parser.element.ChapterLinkElement;
import com.welvodor.breader.bookview.view.bookView.parser.element.ChapterPage;
import com.welvodor.breader.bookview.view.bookView.parser.element.TextLine;
import com.welvodor.breader.bookview.view.bookView.parser.element.TextElement;
import com.welvodor.breader.bookview.view.bookView.parser.source.ChapterSource;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.model.read.ChapterInfo;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PageComposer {
    /**
     * Passed into every ChapterPage built here and written into each page's ChapterInfo as the
     * book ID.
     */
    private String bookId;
    private String bookName = "";
    /**
     * Reading location that composePages reads the chapter number and offset from; after every
     * compose or move it is replaced by a clone of the current page's info, so it follows the
     * start of the shown page.
     */
    private ChapterInfo chapterInfo = null;

    /**
     * Supplies native ads and the remove-ad decision; the forward and backward builders check it
     * for null before use.
     */
    private AdProvider adProvider;
    /**
     * A forward-built page whose chapter ended too close to the bottom to also hold the end ad or
     * end link; buildNextPage compares it by identity with the page being left and then inserts a
     * separate chapter-end page instead of moving on to the next chapter.
     */
    private ChapterPage pendingAdPage;

    /**
     * Pages of the window; each replaced page is recycled before its reference is dropped, and the
     * getters hand out these same objects.
     */
    private ChapterPage currentPage;
    private ChapterPage prevPage;
    private ChapterPage nextPage;
    private ChapterSource chapterSource;
    private PageView pageView;
    /**
     * Closing punctuation that must not begin a line; layoutLine squeezes such a character onto
     * the full line, or moves it to the next line together with the character before it.
     */
    private char[] noLineStart = {'，', '。', '、', '；', '：', '？', '！', '”', '’', '）', '》', '…'};
    /**
     * Opening marks that must not end a line; when the character after one overflows, the opening
     * mark is carried to the next line with it.
     */
    private char[] noLineEnd = {'“', '‘', '（', '《'};
    /**
     * Ideographic space: two of its widths plus two character spacings form the paragraph indent,
     * and at the start of a line it is skipped like an ordinary space.
     */
    private char indentChar = '　';
    private char spaceChar = ' ';
    private char newlineChar = '\n';
    private char tabChar = '\t';
    private char returnChar = '\r';
    private char hyphenChar = '-';

    /**
     * Starts with an empty ChapterInfo so the location setters can write into it right away.
     */
    public PageComposer(AdProvider adProvider) {
        chapterInfo= new ChapterInfo();
        this.adProvider = adProvider;
    }

    public void setBookInfo(String bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }


    /**
     * Sets the position that the next composePages call builds its current page from.
     */
    public void setChapterLocation(String chapterId, int chapterNum, int chapterOffset) {
        setChapterId(chapterId);
        setChapterNum(chapterNum);
        setChapterOffset(chapterOffset);
    }

    public void resetChapterInfo(){
        chapterInfo = null;
        chapterInfo = new ChapterInfo();
    }

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public void setChapterId(String chapterId) {
        this.chapterInfo.setChapterId(chapterId);
    }

    public void setChapterNum(int chapterNum) {
        this.chapterInfo.setChapterNum(chapterNum);
    }

    public void setChapterOffset(int chapterOffset) {
        this.chapterInfo.setChapterOffset(chapterOffset);
    }

    public void setChapterSource(ChapterSource chapterSource) {
        this.chapterSource = chapterSource;
    }

    public void setPageView(PageView pageView) {
        this.pageView = pageView;
    }

    /**
     * Reads under the same lock as composePages and the move methods, so a caller never sees the
     * window halfway through a shift.
     */
    public synchronized ChapterPage getCurrentPage() {
        return currentPage;
    }

    public synchronized ChapterPage getPrevPage() {
        return prevPage;
    }

    public synchronized ChapterPage getNextPage() {
        return nextPage;
    }

    /**
     * Builds a fresh window at chapterInfo; jumpEnd ignores the stored offset and builds a page
     * that ends at the last element of the chapter. Any failure is rethrown as a ComposeException,
     * while a failure building a neighbour only leaves that neighbour null.
     */
    public synchronized void composePages(boolean jumpEnd) throws Exception {
        try {
            Chapter chapter = chapterSource.getChapter(chapterInfo.getChapterNum());
            if (chapter == null) {
                throw new ComposeException("get chapterInfo null");
            }
            // Clamps an offset past the chapter's end to its last element, e.g. size 500 and
            // offset 800 becomes 499.
            if (chapterInfo.getChapterOffset() > chapter.getSize() - 1) {
                chapterInfo.setChapterOffset(chapter.getSize() - 1);
            }
            // After clamping, an offset before the chapter's start offset or beyond start plus
            // length is rejected rather than laid out.
            if (chapterInfo.getChapterOffset() < chapter.getChapterOffset() ||
                    chapterInfo.getChapterOffset() > chapter.getChapterOffset() + chapter.getLength()) {
                throw new ComposeException("chapter offset is illegal");
            }

            // Backward layout from the last element makes the page end exactly at the chapter end,
            // as when the reader turns back into this chapter.
            if (jumpEnd) {
                chapter.setChapterOffset(chapter.getSize() - 1);
                if (currentPage != null) {
                    currentPage.recycle();
                }
                // Ads are only offered when a window already exists and the neighbour page carries
                // none, which keeps ads off two adjacent pages.
                boolean continuousChapterEnd = false;
                if (currentPage != null) {
                    if (prevPage != null) {
                        continuousChapterEnd = !prevPage.hasAd();
                    } else if (nextPage != null) {
                        continuousChapterEnd = !nextPage.hasAd();
                    }
                }
                // The fetched chapter object is itself passed as the ChapterInfo, with its offset
                // set just above.
                currentPage = buildPageBackward(chapter, continuousChapterEnd);
            } else {
                // Forward layout starts at the requested offset, so the page begins there.
                chapter.setChapterOffset(chapterInfo.getChapterOffset());
                if (currentPage != null) {
                    currentPage.recycle();
                }
                boolean continuousChapterEnd = false;
                if (currentPage != null) {
                    if (prevPage != null) {
                        continuousChapterEnd = !prevPage.hasAd();
                    } else if (nextPage != null) {
                        continuousChapterEnd = !nextPage.hasAd();
                    }
                }
                currentPage = buildPageForward(chapter, continuousChapterEnd);
            }
            // A clone is kept so that later setChapterId or setChapterOffset calls do not change
            // the info stored on the page.
            chapterInfo = currentPage.getChapterInfo().cloneChapterinfo();
            // Neighbours are built from the new current page; an exception here is only logged so
            // the current page stays usable with a null neighbour.
            try {
                if (prevPage != null) {
                    prevPage.recycle();
                }
                prevPage = null;
                prevPage = buildPrevPage(currentPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (nextPage != null) {
                    nextPage.recycle();
                }
                nextPage = null;
                nextPage = buildNextPage(currentPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e instanceof ComposeException ? e : new ComposeException("compse exception" + e.getMessage());
        }
    }

    /**
     * Slides the window back by one page: the old next page is recycled, current becomes next,
     * previous becomes current, and a new previous page is built. Returns false when any step
     * throws, including when there is no previous page to move to.
     */
    public synchronized boolean moveToPrevPage() {
        try {
            if (nextPage != null) {
                nextPage.recycle();
            }
            nextPage = null;
            // The window is shifted before the new previous page is built, because buildPrevPage
            // reads the currentPage field.
            nextPage = currentPage;
            currentPage = prevPage;
            prevPage = null;
            chapterInfo = currentPage.getChapterInfo().cloneChapterinfo();
            prevPage = buildPrevPage(currentPage);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Mirror of moveToPrevPage: recycles the old previous page, promotes current and next, and
     * builds a new next page after the current one.
     */
    public synchronized boolean moveToNextPage() {
        try {
            if (prevPage != null) {
                prevPage.recycle();
            }
            prevPage = null;
            prevPage = currentPage;
            currentPage = nextPage;
            nextPage = null;
            chapterInfo = currentPage.getChapterInfo().cloneChapterinfo();
            nextPage = buildNextPage(currentPage);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds the page that ends just before the given page's first element, e.g. a page starting
     * at offset 120 yields a backward page ending at 119. Returns null at the start of the first
     * chapter when chapterSource has no previous chapter.
     */
    private ChapterPage buildPrevPage(ChapterPage current) throws Exception {
        ChapterInfo chapterInfo = current.getChapterInfo().cloneChapterinfo();
        ChapterPage prevPage = null;
        boolean continuousChapterEnd = false;
        // The ad flag is taken from the currentPage field; every caller passes that same page as
        // current.
        if (currentPage != null) {
            continuousChapterEnd = !currentPage.hasAd();
        }

        // A page starting at offset 0 opens its chapter, so the previous page is the last page of
        // the preceding chapter, built backward from its last element.
        if (chapterInfo.getChapterOffset() == 0) {
            ChapterInfo prevChapterInfo = chapterSource.getChapter(chapterInfo.getChapterNum() - 1);
            if (prevChapterInfo != null) {
                prevChapterInfo.setChapterOffset(prevChapterInfo.getSize() - 1);
                prevPage = buildPageBackward(prevChapterInfo, continuousChapterEnd);
            }
        } else {
            chapterInfo.setChapterOffset(chapterInfo.getChapterOffset() - 1);
            prevPage = buildPageBackward(chapterInfo, continuousChapterEnd);
        }
        return prevPage;
    }

    /**
     * Builds the page that follows the given one, choosing among a pending chapter-end page, the
     * first page of the next chapter, or the continuation of the same chapter.
     */
    private ChapterPage buildNextPage(ChapterPage current) throws Exception {
        ChapterInfo chapterInfo = current.getChapterInfo().cloneChapterinfo();
        ChapterPage nextPage = null;
        boolean continuousChapterEnd = false;
        if (currentPage != null) {
            continuousChapterEnd = !currentPage.hasAd();
        }
        // The page being left ended its chapter without room for the end ad or link, so a
        // dedicated chapter-end page is placed at the chapter's last element and the pending
        // marker is cleared.
        if (pendingAdPage == current) {
            chapterInfo.setChapterOffset(chapterInfo.getSize() - 1);
            nextPage = buildChapterEndPage(chapterInfo);
            pendingAdPage = null;
        } else if (chapterInfo.getChapterOffset() + current.getReadSize() >= chapterInfo.getSize()) {
            ChapterInfo nextChapterInfo = chapterSource.getChapter(chapterInfo.getChapterNum() + 1);
            if (nextChapterInfo != null) {
                nextChapterInfo.setChapterOffset(0);
                nextPage = buildPageForward(nextChapterInfo, continuousChapterEnd);
            }
        } else {
            // Otherwise the next page starts right after the last element this page consumed.
            chapterInfo.setChapterOffset(chapterInfo.getChapterOffset() + current.getReadSize());
            nextPage = buildPageForward(chapterInfo, continuousChapterEnd);
        }
        return nextPage;
    }

    /**
     * Builds a page holding only the chapter-end ad, when one is available, followed by the end
     * link. Exceptions are logged and the page is returned with whatever lines were added.
     */
    private ChapterPage buildChapterEndPage(ChapterInfo chapterInfo) {
        ChapterPage chapterEndPage = new ChapterPage(bookId, bookName);
        try {
            ChapterInfo endChapterInfo = chapterInfo.cloneChapterinfo();
            // A fixed read size of 2 on a page at offset size minus 1 makes buildNextPage's check
            // (size - 1 + 2 >= size) true, so the next turn always opens the following chapter.
            chapterEndPage.setReadSize(2);
            chapterEndPage.setChapterInfo(endChapterInfo);

            float currentX = pageView.paddingLeft;
            // Content starts a third of the way down the content area instead of at the top.
            float currentY = pageView.paddingTop + pageView.contentHeight / 3.0F;

            if (adProvider.hasAd(chapterInfo.getChapterNum(), true)) {
                BaseNativeAd nativeAd = adProvider.getAd(true);
                if (nativeAd != null) {
                    TextLine adElement = createAdElement(currentX, currentY, nativeAd);
                    if (adElement != null) {
                        chapterEndPage.addLine(adElement);
                        currentY += getAdHeight() + pageView.lineSpacing;
                    }
                }
            }
            TextLine endElement = createEndElement(currentX, currentY, chapterInfo);
            chapterEndPage.addLine(endElement);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapterEndPage;
    }

    /**
     * Lays out one page starting at chapterInfo's offset, line by line with layoutLine, until the
     * next line would overflow the content height or the chapter ends. An inline ad may take the
     * place of one line, and at the chapter end the end ad and end link are added when there is
     * room, otherwise the page is marked as pendingAdPage. The page's read size is the number of
     * elements its kept lines consumed.
     */
    private ChapterPage buildPageForward(ChapterInfo chapterInfo, boolean continuousChapterEnd) throws Exception {
        ChapterPage chapterPage = new ChapterPage(bookId, bookName);
        // An inline ad is used only when the caller allows it (no ad on the neighbour page) and
        // the provider has one for this chapter.
        boolean chapterHasAd = continuousChapterEnd && adProvider != null && adProvider.hasAd(chapterInfo.getChapterNum(), false);
        chapterPage.setHasAd(chapterHasAd);

        Chapter chapter = chapterSource.getChapter(chapterInfo.getChapterNum());
        ChapterInfo pageChapterInfo = chapter.cloneChapterinfo();
        pageChapterInfo.setChapterOffset(chapterInfo.getChapterOffset());
        chapterPage.setReadSize(0);
        pageChapterInfo.setBookID(bookId);
        chapterPage.setChapterInfo(pageChapterInfo);

        int endPosition = chapter.getEndPosition();
        boolean bStart = (pageChapterInfo.getChapterOffset() == 0);
        float currentX = pageView.paddingLeft;
        float currentY = pageView.paddingTop;
        // Moves the shared cursor to the page start; layoutLine reads from wherever the cursor
        // stands.
        chapterSource.seek(pageChapterInfo);
        boolean hasNext = true;
        int readSize = 0;
        int lineCount = 0;
        boolean insertAdDone = false;

        int adInsertLine = -1;
        BaseNativeAd nativeAd = null;
        // Counts the text lines that fit once an ad's height is reserved, e.g. content height
        // 1800, ad height 600, line height 50 and spacing 10 give 1200 / 60 = 20, which the ad
        // uses to pick its line.
        int maxLines = (int) ((pageView.contentHeight - getAdHeight()) / (pageView.lineHeight + pageView.lineSpacing));
        if (chapterPage.hasAd() && adProvider != null) {
            nativeAd = adProvider.getAd(false);
            if (nativeAd != null) {
                adInsertLine = nativeAd.calculateInsertPosition(maxLines);
            }
        }

        // lineCount counts only non-empty lines, so the ad position refers to visible lines.
        while (hasNext) {
            lineCount += 1;
            TextLine element;

            // On the ad line no text is consumed and bStart stays set, so the text that would have
            // gone there follows the ad.
            if (lineCount == adInsertLine && (element = createAdElement(currentX, currentY, nativeAd)) != null) {
                insertAdDone = true;
            } else {
                element = layoutLine(currentX, currentY, bStart, endPosition, pageChapterInfo);
                bStart = false;
            }

            // A line that would cross the bottom is dropped and its read size is not counted, so
            // the next page starts by laying out that same text again.
            currentY += element.getHeight();
            if (currentY > pageView.paddingTop + pageView.contentHeight) {
                hasNext = false;
            } else if (currentY == pageView.paddingTop + pageView.contentHeight) {
                readSize += element.getReadSize();
                chapterPage.addLine(element);
                hasNext = false;
            } else {
                readSize += element.getReadSize();
                if (!element.isEmpty()) {
                    chapterPage.addLine(element);
                }
            }

            // Empty lines consumed elements (such as a newline) and add to the read size, but take
            // no ad slot and get no line spacing.
            if (element.isEmpty()) {
                lineCount--;
            }
            if (hasNext) {
                if (element.isChapterEnd()) {
                    if (adProvider != null) {
                        // A chapter-end ad is only considered when no inline ad was placed on this
                        // page; otherwise the branch below may still add the end link alone.
                        if (!insertAdDone && adProvider.hasAd(chapterInfo.getChapterNum(), true)) {
                            // The remaining space must hold spacing, the ad, spacing and the end
                            // link; if it does not, the whole chapter ending is deferred to a
                            // separate page through pendingAdPage.
                            if (currentY > pageView.paddingTop + pageView.contentHeight - getEndHeight() - pageView.lineSpacing - getAdHeight() - pageView.lineSpacing) {
                                pendingAdPage = chapterPage;
                            } else {
                                BaseNativeAd chapterEndAd = adProvider.getAd(true);
                                if (chapterEndAd != null) {
                                    currentY += pageView.lineSpacing;
                                    TextLine adElement = createAdElement(currentX, currentY, chapterEndAd);
                                    chapterPage.addLine(adElement);
                                    currentY += getAdHeight();
                                }
                                currentY += pageView.lineSpacing;
                                TextLine endElement = createEndElement(currentX, currentY, chapterInfo);
                                chapterPage.addLine(endElement);
                            }
                        } else if (adProvider.shouldShowRemoveAd(chapterInfo.getChapterNum())) {
                            if (currentY > pageView.paddingTop + pageView.contentHeight - getEndHeight() - pageView.lineSpacing) {
                                pendingAdPage = chapterPage;
                            } else {
                                currentY += pageView.lineSpacing;
                                TextLine endElement = createEndElement(currentX, currentY, chapterInfo);
                                chapterPage.addLine(endElement);
                            }
                        }
                    }
                    // A chapter never continues on the same page, so layout stops at its end
                    // whether or not anything was appended.
                    hasNext = false;
                } else if (!element.isEmpty()) {
                    currentY += pageView.lineSpacing;
                }
            }
        }
        // Counts only elements of the kept lines; the cursor itself may have moved further.
        chapterPage.setReadSize(readSize);
        return chapterPage;
    }

    /**
     * Builds a page whose last element is chapterInfo's offset. It lays out from a paragraph
     * boundary before the target, keeps as many trailing lines as fit, shifts them to the top and
     * adds ads and the end link; when everything fits it defers to buildPageForward from that
     * start. The page's offset is set so that it covers exactly the kept elements.
     */
    private ChapterPage buildPageBackward(ChapterInfo chapterInfo, boolean continuousChapterEnd) throws Exception {
        ChapterPage chapterPage = new ChapterPage(bookId, bookName);

        Chapter chapter = chapterSource.getChapter(chapterInfo.getChapterNum());
        ChapterInfo pageChapterInfo = chapter.cloneChapterinfo();
        chapterPage.setReadSize(0);
        // The position returned here is the stop position handed to layoutLine, which marks the
        // line reaching it as the chapter end.
        int endPosition = chapterSource.findEndPosition(chapterInfo.getChapterOffset(), pageChapterInfo);
        // Number of elements from the chapter's start up to and including the target, e.g. chapter
        // start 1000 and target 1349 give 350.
        int lineCount = chapterInfo.getChapterOffset() - chapter.getChapterOffset() + 1;
        pageChapterInfo.setBookID(bookId);
        chapterPage.setChapterInfo(pageChapterInfo);
        // True when the page must end at the chapter's last element, which is where end ads and
        // the end link belong.
        boolean isLast = pageChapterInfo.getSize() - 1 <= chapterInfo.getChapterOffset();

        // Only one ad kind is placed: the end ad when the page closes the chapter, otherwise an
        // inline ad when the neighbour page had none.
        boolean chapterHasPreambleAd = adProvider != null && adProvider.hasAd(chapterInfo.getChapterNum(), false);
        boolean chapterHasEndAd = isLast && adProvider != null && adProvider.hasAd(chapterInfo.getChapterNum(), true);
        boolean hasPreambleAd = !chapterHasEndAd && continuousChapterEnd && chapterHasPreambleAd;

        chapterPage.setHasAd(hasPreambleAd || chapterHasEndAd);

        // With more elements before the target than a page can hold, layout starts maxPageBlocks
        // elements back and then searches further back for a line break, so lines break as they
        // would when reading forward.
        if (lineCount > pageView.maxPageBlocks) {
            // The extra search is limited to twice maxPageBlocks, or to the elements left before
            // the chapter start, e.g. maxPageBlocks 800 and 1000 elements allow 200 steps.
            int forwardLineCount = pageView.maxPageBlocks * 2;
            if (lineCount < pageView.maxPageBlocks * 3) {
                forwardLineCount = lineCount - pageView.maxPageBlocks;
            }
            pageChapterInfo.setChapterOffset(chapterInfo.getChapterOffset() - pageView.maxPageBlocks);
            chapterSource.seek(pageChapterInfo);

            // Step back block by block until a line break or the end marker is found.
            int readSize = 0;
            boolean searching = true;
            // Stops at a newline or end-marker element, or at a null element; non-text elements
            // and other characters are stepped over.
            for (int i = 0; i < forwardLineCount && searching; ++i) {
                ++readSize;
                PageElement element = chapterSource.current();
                if (element != null) {
                    if (!(element instanceof TextElement)) {
                        chapterSource.movePrevious();
                        continue;
                    }
                    TextElement textElement = (TextElement) element;
                    if ('\n' != textElement.getFirstChar() && !textElement.isEnd()) {
                        chapterSource.movePrevious();
                        continue;
                    }
                }
                searching = false;
            }
            // readSize minus one equals the steps actually taken back when the boundary was found,
            // since the final iteration does not move.
            --readSize;
            // The layout start becomes the boundary element that the search stopped on.
            pageChapterInfo.setChapterOffset(pageChapterInfo.getChapterOffset() - readSize);
        } else
            pageChapterInfo.setChapterOffset(chapter.getChapterOffset());

        // Every line from the start up to the target is laid out at the top of the page and
        // collected; only the trailing ones that fit are kept, and they are moved later.
        List<TextLine> elements = new ArrayList<>();
        boolean bStart = (pageChapterInfo.getChapterOffset() == 0);
        float currentX = pageView.paddingLeft;
        float currentY = pageView.paddingTop;
        chapterSource.seek(pageChapterInfo);
        boolean hasNext = true;
        float contextSize = 0;
        // Runs until layoutLine reports the stop position, summing line heights plus spacing after
        // each non-empty line.
        while (hasNext) {
            TextLine element = layoutLine(currentX, currentY, bStart, endPosition, pageChapterInfo);
            contextSize += element.getHeight();
            elements.add(element);
            if (element.isChapterEnd()) {
                hasNext = false;
            } else if (!element.isEmpty()) {
                contextSize += pageView.lineSpacing;
            }
            bStart = false;
        }
        // The end link is reserved only on a page that ends the chapter and only when the provider
        // asks for the remove-ad option.
        boolean hasFooterAd = adProvider != null && adProvider.shouldShowRemoveAd(chapterInfo.getChapterNum());
        int footSpacing = isLast && hasFooterAd ? getEndHeight() : 0;
        // Any ad reserves its height plus two line spacings, matching the room it takes when
        // placed.
        int reserveSpacing = 0;
        if (hasPreambleAd || chapterHasEndAd) {
            reserveSpacing = (int) (getAdHeight() + 2 * pageView.lineSpacing);
        }

        // When all the text fits in the space left, a backward page would leave a gap, so a
        // forward page from the same start is built instead, without an inline ad.
        if (contextSize < pageView.contentHeight - reserveSpacing - footSpacing) {
            return buildPageForward(pageChapterInfo, false);
        }
        // Walks from the last line upward summing heights; startIndex becomes the first line that
        // still fits.
        int startIndex = 0;
        float usedHeight = 0;
        for (int i = elements.size() - 1; i >= 0; --i) {
            TextLine element = elements.get(i);
            usedHeight += element.getHeight();
            // A line that overflows is excluded; one that fills the space exactly is kept.
            if (usedHeight > pageView.contentHeight - reserveSpacing - footSpacing) {
                startIndex = i + 1;
                break;
            } else if (usedHeight == pageView.contentHeight - reserveSpacing - footSpacing) {
                startIndex = i;
                break;
            }
            if (!element.isEmpty()) {
                usedHeight += pageView.lineSpacing;
            }
        }
        currentX = pageView.paddingLeft;
        currentY = pageView.paddingTop;
        // The inline ad slot is one line earlier than the forward builder would choose, but never
        // before the first line.
        int preambleAdLine = -1;
        BaseNativeAd nativeAd = null;
        if (hasPreambleAd && adProvider != null) {
            int maxLines = (int) ((pageView.contentHeight - getAdHeight()) / (pageView.lineHeight + pageView.lineSpacing));
            nativeAd = adProvider.getAd(false);
            if (nativeAd != null) {
                preambleAdLine = nativeAd.calculateInsertPosition(maxLines);
                preambleAdLine = Math.max(preambleAdLine - 1, 1);
            }
        }
        int readSize = 0;
        int lineNum = 0;
        // One extra iteration lets the ad be placed after the last text line when its slot falls
        // there.
        int endIndex = hasPreambleAd ? elements.size() + 1 : elements.size();
        for (int i = startIndex; i < endIndex; ++i) {
            ++lineNum;
            // lineNum is raised again so the ad takes a line number of its own.
            if (lineNum == preambleAdLine && hasPreambleAd) {
                ++lineNum;
                TextLine element = createAdElement(currentX, currentY, nativeAd);
                if (element != null) {
                    currentY += element.getHeight() + pageView.lineSpacing;
                    chapterPage.addLine(element);
                }
            }
            // The extra iteration only serves the ad, so there is no text line left to place.
            if (i >= elements.size()) {
                break;
            }
            TextLine element = elements.get(i);
            readSize += element.getReadSize();
            if (!element.isEmpty()) {
                // The line was laid out at the top, so it is moved down to its final position and
                // its blocks are arranged again.
                element.setY(currentY);
                element.refreshLayout();
                currentY += element.getHeight() + pageView.lineSpacing;
                chapterPage.addLine(element);
            } else {
                --lineNum;
            }
        }
        // The end ad follows the last text line; its room was reserved above.
        if (chapterHasEndAd) {
            BaseNativeAd chapterEndAd = adProvider.getAd(true);
            if (chapterEndAd != null) {
                TextLine adElement = createAdElement(currentX, currentY, chapterEndAd);
                if (adElement != null) {
                    currentY += adElement.getHeight() + pageView.lineSpacing;
                    chapterPage.addLine(adElement);
                }
            }
        }
        if (footSpacing > 0) {
            TextLine endElement = createEndElement(currentX, currentY, pageChapterInfo);
            if (endElement != null) {
                chapterPage.addLine(endElement);
            }
        }
        // The page covers readSize elements ending at the target, e.g. target 1349 and readSize
        // 300 give start offset 1050.
        pageChapterInfo.setChapterOffset(chapterInfo.getChapterOffset() - readSize + 1);
        chapterPage.setReadSize(readSize);
        return chapterPage;
    }

    /**
     * Wraps a native ad in a one-block line as wide as the content and as tall as getAdHeight,
     * positioned at the given point; returns null without an ad so callers can fall back to text.
     */
    private TextLine createAdElement(float currentX, float currentY, BaseNativeAd nativeAd) {
        if (nativeAd == null)
            return null;

        NativeAdElement adElement = new NativeAdElement(nativeAd);

        int adHeight = getAdHeight();
        int adWidth = getAdWidth();
        adElement.setHeight((float) adHeight);
        adElement.setWidth((float) adWidth);
        adElement.setX((currentX));
        adElement.setY((currentY));

        TextLine element = new TextLine();
        element.setX(currentX);
        element.setY(currentY);
        element.setWidth(pageView.contentWidth);
        element.setBlockHeight((float) adHeight);
        element.setHeight((float) adHeight);
        element.setTextWidth(pageView.contentWidth);
        element.addBlock(adElement);
        return element;
    }

    /**
     * Builds a one-block line with the chapter-end link image for the given chapter, using the
     * night-mode image when the theme asks for it; the bitmap is decoded on every call.
     */
    private TextLine createEndElement(float currentX, float currentY, ChapterInfo chapterInfo) {
        Bitmap bitmap = BookViewTheme.isNightMode() ? NBSBitmapFactoryInstrumentation.decodeResource(AppContextHolder.context.getResources(), R.mipmap.bk_chapter_end_remove_ad_night) : NBSBitmapFactoryInstrumentation.decodeResource(AppContextHolder.context.getResources(), R.mipmap.bk_chapter_end_remove_ad);
        ChapterLinkElement endElement = new ChapterLinkElement(bitmap, chapterInfo);
        int endHeight = getEndHeight();
        int imageWidth = getEndImageWidth();
        endElement.setHeight((float) endHeight);
        endElement.setWidth((float) imageWidth);
        // Centred across the full screen width rather than the content area.
        endElement.setX((LogUtil.getScreenWidth() - imageWidth) / 2);
        endElement.setY((currentY));

        TextLine element = new TextLine();
        element.setX(currentX);
        element.setY(currentY);
        element.setWidth(pageView.contentWidth);
        element.setBlockHeight((float) endHeight);
        element.setHeight((float) endHeight);
        element.setTextWidth(pageView.contentWidth);
        element.addBlock(endElement);
        return element;
    }

    private int getAdWidth() {
        return (int) (pageView.contentWidth);
    }

    /**
     * Three sevenths of the content width plus 70 dp, e.g. content width 700 px gives 300 px plus
     * 70 dp converted to pixels.
     */
    private int getAdHeight() {
        return (int) (pageView.contentWidth / 7.0f * 3) + LogUtil.dipToPixel(70.0F);
    }

    private int getEndImageWidth() {
        return LogUtil.dipToPixel(150.0F);
    }

    private int getEndHeight() {
        return LogUtil.dipToPixel(44.0F);
    }

    /**
     * Lays out one line starting at the cursor and leaves the cursor on the first element of the
     * next line. It stops at a newline, at the end marker, on reaching endPosition, or when the
     * next character would exceed maxLineWidth, in which case the punctuation rules decide where
     * to break. Runs of Latin letters are buffered and emitted as one measured text block, other
     * characters become blocks of their own, and the line's read size counts the elements it
     * consumed. The line height is the largest measureSpacing of its characters, so a line with no
     * characters has height zero.
     */
    private TextLine layoutLine(float currentX, float currentY, boolean bStart, int endPosition, ChapterInfo chapterInfo) throws Exception {
        TextLine element = new TextLine();
        element.setX(currentX);
        element.setY(currentY);
        element.setWidth(pageView.contentWidth);
        element.setCharSpacing(pageView.charSpacing);

        StringBuilder text = new StringBuilder();

        float contextWidth = 0;
        String charStyle = "";
        float charSize = 0;
        boolean charBold = false;
        boolean charUnderline = false;

        // A line is a paragraph head at the start of the chapter or when the element before the
        // cursor is a newline.
        boolean bParaHead = false;
        if (!bStart) {
            PageElement peekBlock = chapterSource.peekPrevious();
            if (peekBlock != null && peekBlock instanceof TextElement) {
                bParaHead = (newlineChar == ((TextElement) peekBlock).getFirstChar());
            }
        } else {
            bParaHead = true;
        }
        // The indent is added to the used width up front and stored so it can be removed again
        // from the text width.
        if (bParaHead) {
            element.setParagraphHead(true);
            contextWidth += (measureChar(indentChar, 0) + pageView.charSpacing) * 2;
            element.setIndent(contextWidth);
        } else {
            // A word split across lines starts the new line with a hyphen.
            PageElement peekBlock = chapterSource.peekPrevious();
            if (peekBlock != null && peekBlock instanceof TextElement && isLatinLetter(((TextElement) peekBlock).getFirstChar())) {
                PageElement nextBlock = chapterSource.current();
                if (nextBlock != null && nextBlock instanceof TextElement) {
                    char forward = ((TextElement) nextBlock).getFirstChar();
                    if (isLatinLetter(forward)) {
                        text.append(hyphenChar);
                        contextWidth += measureChar(hyphenChar, ((TextElement) nextBlock).getSizeOffset());
                    }
                }
            }
        }
        // Becomes the line height: the tallest character's spacing, or the end marker's height.
        float maxSpacing = 0;
        boolean bFinish = false;
        int readSize = 0;
        // Each element read adds one to readSize, including skipped whitespace and the newline
        // that ends the line.
        while (!bFinish) {
            PageElement block = chapterSource.current();
            if (block == null) {
                throw new ComposeException("block is null");
            }
            readSize += 1;

            if (block instanceof TextElement) {
                TextElement textBlock = (TextElement) block;
                // The end marker yields an empty line that callers count as consumed but give no
                // spacing.
                if (textBlock.isEnd()) {
                    element.setEmpty(true);
                    bFinish = true;
                    maxSpacing = textBlock.getHeight();
                } else if (newlineChar == textBlock.getFirstChar()) {
                    if (element.getType() == 0) {
                        element.setType(1);
                    }
                    bFinish = true;
                } else {
                    // A non-letter ends a buffered Latin word, which is flushed first so blocks
                    // stay in reading order; the word takes the style, size, bold and underline of
                    // its last letter.
                    if (!isLatinLetter(textBlock.getFirstChar()) && text.length() > 0) {
                        TextElement latinBlock = new TextElement();
                        latinBlock.setText(text.toString());
                        latinBlock.setStyle(charStyle);
                        latinBlock.setSizeOffset(charSize);
                        latinBlock.setBold(charBold);
                        latinBlock.setUnderline(charUnderline);
                        latinBlock.setWidth(measureText(latinBlock.getText(), charSize));

                        text.setLength(0);
                        charStyle = "";
                        element.addBlock(latinBlock);
                        charSize = 0;
                        charBold = false;
                        charUnderline = false;
                    }
                    // Carriage returns, tabs and blanks at the start of a line are skipped.
                    if (returnChar == textBlock.getFirstChar()) {

                    } else if (tabChar == textBlock.getFirstChar()) {

                    } else if ((indentChar == textBlock.getFirstChar() ||
                            spaceChar == textBlock.getFirstChar()) && element.getBlockCount() == 0) {

                    } else {
                        // Element types 0 and 1 cancel an indent that was already added, setting
                        // the line types shown, and type 2 keeps it.
                        switch (block.getType()) {
                            case 0:
                                element.setType(1);
                                if (element.isParagraphHead() && contextWidth > 0) {
                                    element.setParagraphHead(false);
                                    float width = (measureChar(indentChar, 0) + (pageView.charSpacing)) * 2;
                                    contextWidth -= width;
                                    element.setIndent(0);
                                }
                                break;
                            case 1:
                                element.setType(3);
                                if (element.isParagraphHead() && contextWidth > 0) {
                                    element.setParagraphHead(false);
                                    float width = (measureChar(indentChar, 0) + (pageView.charSpacing)) * 2;
                                    contextWidth -= width;
                                    element.setIndent(0);
                                }
                                break;
                            case 2:
                                element.setType(2);
                                break;
                            default:
                                break;
                        }
                        char c = (textBlock.getFirstChar());

                        float charWidth = measureChar(c, textBlock.getSizeOffset());

                        block.setWidth(charWidth);
                        contextWidth += charWidth;

                        // Overflow: the character's width and its count are taken back first, then
                        // the break rules below decide what moves.
                        if (contextWidth > pageView.maxLineWidth) {

                            contextWidth -= charWidth;
                            readSize -= 1;

                            // 0 breaks before the character, 1 squeezes closing punctuation onto
                            // this line, 2 moves the line's last character down with two closing
                            // marks in a row, and 3 moves an opening mark down with the
                            // overflowing character.
                            int cInfo = 0;

                            for (int i = 0; i < noLineStart.length && cInfo == 0; ++i) {
                                if (c == noLineStart[i]) {
                                    int startNum = 1;
                                    PageElement nextBlock = chapterSource.peekNext();
                                    if (nextBlock != null && nextBlock instanceof TextElement) {
                                        char nextChar = ((TextElement) nextBlock).getFirstChar();
                                        for (int j = 0; j < noLineStart.length && startNum == 1; ++j)
                                            if (nextChar == noLineStart[j]) {
                                                startNum = 2;
                                            }
                                        cInfo = startNum;
                                    } else
                                        cInfo = 1;
                                }
                            }
                            // Only checked when the overflowing character is not closing
                            // punctuation.
                            if (cInfo == 0) {
                                PageElement prevBlock = chapterSource.peekPrevious();
                                if (prevBlock != null && prevBlock instanceof TextElement) {
                                    char prevChar = ((TextElement) prevBlock).getFirstChar();
                                    for (int i = 0; i < noLineEnd.length && cInfo == 0; ++i) {
                                        if (prevChar == noLineEnd[i]) {
                                            cInfo = 3;
                                        }
                                    }
                                }
                            }
                            switch (cInfo) {
                                case 0:
                                    // Stepping back here, with the moveNext at the loop end,
                                    // leaves the cursor on the overflowing character for the next
                                    // line.
                                    chapterSource.movePrevious();
                                    break;
                                // The mark is narrowed to its half-width form so it takes less
                                // room, then counted as consumed.
                                case 1:
                                    c = (toHalfWidth(c));
                                    charWidth = measureChar(c, textBlock.getSizeOffset());
                                    textBlock.setChar(c);
                                    block.setWidth(charWidth);
                                    readSize += 1;
                                    contextWidth += charWidth;
                                    element.addBlock(block);
                                    break;
                                // The last character of the line is removed from the word buffer
                                // or the block list, and stepping back twice leaves the cursor on
                                // it for the next line.
                                case 2:
                                case 3:
                                    if (text.length() > 0) {
                                        c = text.charAt(text.length() - 1);
                                        text.deleteCharAt(text.length() - 1);
                                        contextWidth -= measureChar(c, charSize);
                                    } else {
                                        contextWidth -= element.getBlock(element.getBlockCount() - 1).getWidth();
                                        element.removeBlock(element.getBlockCount() - 1);
                                    }
                                    readSize -= 1;
                                    chapterSource.movePrevious();
                                    chapterSource.movePrevious();
                                    break;
                                default:
                                    chapterSource.movePrevious();
                            }
                            // When a Latin letter follows the break while a word is buffered, a
                            // trailing hyphen marks the split; the next line adds the leading one.
                            PageElement nextBlock = chapterSource.peekNext();
                            if (nextBlock != null && nextBlock instanceof TextElement) {
                                if (isLatinLetter(((TextElement) nextBlock).getFirstChar()) && text.length() > 0) {
                                    contextWidth += measureChar(hyphenChar, charSize);
                                    text.append(hyphenChar);
                                }
                            }
                            // An overflow always ends the line, whatever rule applied.
                            bFinish = true;
                        } else {
                            // The tallest character decides the line height.
                            float spacing = measureSpacing(textBlock.getSizeOffset());
                            if (spacing > maxSpacing)
                                maxSpacing = spacing;
                            // Letters go into the word buffer and are measured as a whole later;
                            // other characters are added as their own blocks with the width
                            // already set.
                            if (isLatinLetter(textBlock.getFirstChar())) {
                                text.append(textBlock.getFirstChar());
                                charSize = textBlock.getSizeOffset();
                                charBold = textBlock.isBold();
                                charUnderline = textBlock.isUnderline();
                                charStyle = block.getStyle();
                            } else {
                                element.addBlock(block);
                            }
                        }
                    }
                }
            }
            // Reaching the stop position ends both the line and the chapter, and a line with no
            // blocks there is marked empty.
            if (chapterSource.getPosition() == endPosition) {
                element.setChapterEnd(true);
                bFinish = true;
                if (element.getBlockCount() == 0) {
                    element.setEmpty(true);
                }
            }
            // The cursor always advances past the element just handled, which the break cases
            // above rely on.
            chapterSource.moveNext();
        }
        // Flushes a word still buffered when the line ends.
        if (text.length() > 0) {
            TextElement latinBlock = new TextElement();
            latinBlock.setText(text.toString());
            latinBlock.setStyle(charStyle);
            latinBlock.setSizeOffset(charSize);
            latinBlock.setBold(charBold);
            latinBlock.setUnderline(charUnderline);
            latinBlock.setWidth(measureText(latinBlock.getText(), charSize));

            text.setLength(0);
            element.addBlock(latinBlock);
        }
        if (element.getBlockCount() == 0) {
            element.setEmpty(true);
        }
        element.setHeight(maxSpacing);
        // The text width excludes the indent, so arrangeBlocks works on the characters alone.
        element.setTextWidth((contextWidth - element.getIndent()));
        element.arrangeBlocks();

        element.setReadSize(readSize);

        return element;
    }

    /**
     * Measures one character with a copy of the view's text paint enlarged by the element's size
     * offset; the copy keeps the shared paint unchanged.
     */
    public float measureChar(char ch, float charSize) {
        char[] charfield = new char[1];
        charfield[0] = ch;
        Paint paint = new Paint(pageView.textPaint);
        paint.setTextSize(paint.getTextSize() + charSize);
        return paint.measureText(charfield, 0, 1);
    }

    /**
     * Line height grows by the same size offset as the text.
     */
    public float measureSpacing(float charSize) {
        return pageView.lineHeight + charSize;
    }

    public float measureText(String text, float charSize) {
        Paint paint = new Paint(pageView.textPaint);
        paint.setTextSize(paint.getTextSize() + charSize);
        return paint.measureText(text);
    }

    /**
     * Only ASCII letters count, so hyphenation and word buffering apply to Latin text alone.
     */
    private boolean isLatinLetter(char c) {
        return ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'));
    }

    /**
     * Maps an ideographic space to a plain space, and each character of the fullwidth ASCII block
     * to its ASCII form by subtracting 0xFF00 and adding 0x20, e.g. U+FF01 becomes 0x21 '!'; other
     * characters are returned unchanged.
     */
    private char toHalfWidth(char chr) {
        if (chr == '\u3000') {
            return ' ';
        }
        if (chr > '\uff00' && chr < '\uff5f') {
            chr -= '\uff00';
            chr += ' ';
        }
        return chr;
    }
}
