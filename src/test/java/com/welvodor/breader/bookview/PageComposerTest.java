package com.welvodor.breader.bookview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.colossus.common.AppContextHolder;
import com.welvodor.breader.bookview.view.bookView.pageView.PageView;
import com.welvodor.breader.bookview.view.bookView.parser.ChapterLoadCallback;
import com.welvodor.breader.bookview.view.bookView.parser.element.ChapterPage;
import com.welvodor.breader.bookview.view.bookView.parser.element.NativeAdElement;
import com.welvodor.breader.bookview.view.bookView.parser.element.TextLine;
import com.welvodor.breader.bookview.view.bookView.parser.layout.AdProvider;
import com.welvodor.breader.bookview.view.bookView.parser.layout.PageComposer;
import com.welvodor.breader.bookview.view.bookView.parser.source.ChapterSource;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * PageComposer on chapters made here (a plain Application: no app start, no server). LEGACY graphics measure every character as 1px wide, so a line
 * of width 10 holds 10 characters and the paragraph indent (two U+3000) is 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PageComposerTest {
    private static final String PARAGRAPH = "春夏秋冬东南西北，甲乙丙丁戊己庚辛壬癸子丑寅";
    private boolean ads;

    /** Chapter 1: a title line and twelve 22-character paragraphs; lines 10px high, 5px apart. */
    private PageComposer composer(float contentHeight) throws Exception {
        StringBuilder text = new StringBuilder("标题");
        for (int i = 0; i < 12; i++) {
            text.append('\n').append(PARAGRAPH);
        }
        final File file = File.createTempFile("chapter", ".bz");
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        PageView view = new PageView(RuntimeEnvironment.getApplication());
        view.contentWidth = view.maxLineWidth = 10;
        view.contentHeight = contentHeight;
        view.lineHeight = 10;
        view.lineSpacing = 5;
        view.maxPageBlocks = 40;
        PageComposer composer = new PageComposer(new AdProvider() {
            @Override
            public boolean hasAd(int chapterNum, boolean chapterEnd) {
                return ads && !chapterEnd;
            }

            @Override
            public BaseNativeAd getAd(boolean removeAd) {
                return new BaseNativeAd() {
                    public void onNativeAdClick(View v) { }
                    public void onNativeAdExposure(View v) { }
                    public Bitmap getAdvertiserLogo() { return null; }
                    public boolean isAdAvailable(android.content.Context c) { return true; }
                    public void bindView(ViewGroup g, int style) { }
                };
            }

            @Override
            public boolean shouldShowRemoveAd(int chapterNum) {
                return false;
            }
        });
        composer.setPageView(view);
        composer.setChapterSource(new ChapterSource("b1", new ChapterLoadCallback() {
            public String getChapterPath(String bookId, int n) { return file.getPath(); }
            public String getChapterFile(String bookId, int n) { return n == 1 ? file.getPath() : null; }
            public void onLoadSuccess() { }
            public void onLoadFailed(String path) { }
        }));
        composer.setBookInfo("b1", "书");
        composer.setChapterLocation("1", 1, 0);
        return composer;
    }

    private static String text(ChapterPage page) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < page.getLineCount(); i++) {
            lines.append(page.getLine(i).toString()).append('|');
        }
        return lines.toString();
    }

    /**
     * Lines break at the width, a comma that would start a line hangs (half width) at the end of the one before;
     * a paragraph's first line is indented by two ideographic spaces, the title is not.
     */
    @Test
    public void breaksLinesAndIndentsParagraphs() throws Exception {
        PageComposer composer = composer(50);
        composer.composePages(false);
        ChapterPage page = composer.getCurrentPage();
        assertEquals("标题|春夏秋冬东南西北,|甲乙丙丁戊己庚辛壬癸|", text(page));
        assertEquals(0, page.getLine(0).getIndent(), 0);
        assertTrue(page.getLine(1).isParagraphHead());
        assertEquals(2, page.getLine(1).getIndent(), 0);
        assertEquals(0, page.getLine(2).getIndent(), 0);
        assertEquals(3 + 9 + 10, page.getReadSize());
    }

    /** A page takes the lines that fit its height; the next page starts where it ends; the last page ends the chapter. */
    @Test
    public void fillsPagesAndChainsThemToTheChapterEnd() throws Exception {
        PageComposer composer = composer(50);
        composer.composePages(false);
        assertNull(composer.getPrevPage());
        ChapterPage next = composer.getNextPage();
        assertEquals(22, next.getChapterStart());
        assertEquals("子丑寅|春夏秋冬东南西北,|甲乙丙丁戊己庚辛壬癸|", text(next));
        int pages = 1;
        while (!composer.getCurrentPage().isLastPage()) {
            int end = composer.getCurrentPage().getChapterEnd();
            assertTrue(composer.moveToNextPage());
            assertEquals(end, composer.getCurrentPage().getChapterStart());
            pages++;
        }
        assertEquals(2 + 12 * 23, composer.getCurrentPage().getChapterEnd());
        assertNull(composer.getNextPage());
        assertEquals(13, pages);
    }

    /** Composing backward from the chapter end gives the last page; its previous page ends where it starts. */
    @Test
    public void composesBackwardFromTheChapterEnd() throws Exception {
        PageComposer composer = composer(50);
        composer.setChapterOffset(Integer.MAX_VALUE);
        composer.composePages(true);
        ChapterPage last = composer.getCurrentPage();
        assertTrue(last.isLastPage());
        assertEquals("甲乙丙丁戊己庚辛壬癸|子丑寅|", text(last).substring(text(last).indexOf("甲")));
        ChapterPage prev = composer.getPrevPage();
        assertEquals(last.getChapterStart(), prev.getChapterEnd());
        assertTrue(composer.moveToPrevPage());
        assertEquals(prev, composer.getCurrentPage());
    }

    /** With ads, a page after a page without one gets the ad as its 4th line; pages alternate. */
    @Test
    public void placesTheAdLineOnEveryOtherPage() throws Exception {
        ads = true;
        PageComposer composer = composer(200);
        composer.composePages(false);
        assertFalse(composer.getCurrentPage().hasAd());
        ChapterPage next = composer.getNextPage();
        assertTrue(next.hasAd());
        for (int i = 0; i < next.getLineCount(); i++) {
            TextLine line = next.getLine(i);
            assertEquals(i == 3, line.getBlock(0) instanceof NativeAdElement);
        }
        assertTrue(composer.moveToNextPage());
        assertFalse(composer.getNextPage().hasAd());
    }
}
