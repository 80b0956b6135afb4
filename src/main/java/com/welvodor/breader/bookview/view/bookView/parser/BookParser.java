/*
 * Loads chapters and drives a page composer. openBook prepares a chapter source for the book,
 * places the composer at the start of a chapter, composes it, and reports success or failure to
 * the callback. The current, next and previous pages are read straight from the composer.
 * composeNext and composePre move the composer by one page, and recompose lays out again from the
 * stored position.
 */
package com.welvodor.breader.bookview.view.bookView.parser;

import android.graphics.Paint;

import com.welvodor.breader.bookview.view.bookView.pageView.PageView;
import com.welvodor.breader.bookview.view.bookView.parser.element.ChapterPage;
import com.welvodor.breader.bookview.view.bookView.parser.exception.ComposeException;
import com.welvodor.breader.bookview.view.bookView.parser.layout.AdProvider;
import com.welvodor.breader.bookview.view.bookView.parser.layout.PageComposer;
import com.welvodor.breader.bookview.view.bookView.parser.model.Chapter;
import com.welvodor.breader.bookview.view.bookView.parser.source.ChapterSource;
import com.welvodor.breader.commonlib.model.read.ChapterInfo;

/**
 * 打开章节文件并交给PageComposer排版，保存当前、上一、下一页
 */
public class BookParser {
    private final PageComposer composer;
    private ChapterSource chapterSource;
    private String bookId;

    public BookParser(AdProvider adProvider) {
        // The composer lasts as long as this parser; only the chapter source is replaced per book.
        composer = new PageComposer(adProvider);
    }

    public void setPageView(PageView pageView) {
        composer.setPageView(pageView);
    }

    /**
     * 打开一章（在调用线程上读文件并排版），从章节开头显示
     */
    public void openBook(Paint paint, String bookId, String bookName, int chapterNum, int chapterCid,
                         boolean hasToken, ChapterLoadCallback callback) {
        // The source is kept while the same book stays open, and is replaced, both here and in the
        // composer, when the id changes.
        if (chapterSource == null || !bookId.equals(this.bookId)) {
            this.bookId = bookId;
            chapterSource = new ChapterSource(bookId, callback);
            composer.setChapterSource(chapterSource);
        }
        composer.setBookInfo(bookId, bookName);
        // A chapter the source cannot provide fails before any layout, leaving the composer's
        // position unchanged.
        if (chapterSource.getChapter(chapterNum) == null) {
            callback.onLoadFailed(callback.getChapterPath(bookId, chapterNum));
            return;
        }
        composer.resetChapterInfo();
        // Opening always starts at offset 0 of the chapter, with the cid passed as text.
        composer.setChapterLocation(String.valueOf(chapterCid), chapterNum, 0);
        try {
            recompose();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onLoadFailed(callback.getChapterPath(bookId, chapterNum));
            return;
        }
        callback.onLoadSuccess();
    }

    /**
     * 重排当前位置；位置在章末时向后排出最后一页。未打开书时不做任何事
     */
    public void recompose() throws Exception {
        if (chapterSource == null) {
            return;
        }
        ChapterInfo position = composer.getChapterInfo();
        Chapter chapter = chapterSource.getChapter(position.getChapterNum());
        // End-of-chapter composing is chosen only at the last character: size 5000 with offset
        // 4999 passes true, offset 4998 passes false, and an unavailable chapter passes false.
        composer.composePages(chapter != null && position.getChapterOffset() >= chapter.getSize() - 1);
    }

    /**
     * 当前章节及阅读位置（排版所用的对象，改它的偏移后recompose即跳到该位置）
     */
    public ChapterInfo getCurrentChapter() {
        // Null until a book has been opened.
        return chapterSource == null ? null : composer.getChapterInfo();
    }

    public ChapterPage getCurrentPage() {
        return composer.getCurrentPage();
    }

    public ChapterPage getNextPage() {
        return composer.getNextPage();
    }

    public ChapterPage getPrePage() {
        return composer.getPrevPage();
    }

    public void composeNext() throws Exception {
        // Throws instead of moving when no next page is composed; callers should check getNextPage
        // first.
        if (composer.getNextPage() == null) {
            throw new ComposeException("no next page");
        }
        composer.moveToNextPage();
    }

    public void composePre() throws Exception {
        // Same rule backward: without a previous page this throws rather than moving.
        if (composer.getPrevPage() == null) {
            throw new ComposeException("no previous page");
        }
        composer.moveToPrevPage();
    }
}
