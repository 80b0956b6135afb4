/*
 * Checks the reader's page engine against the stub server: fetching the catalogue and chapter
 * files, page layout, turning pages across chapters to the book end, bookmarks and text-to-speech.
 * It also supplies the static helpers that ReaderMenuTest imports. open goes from the home screen
 * to a loaded reader, pages and page reach the current ChapterPage through the page view's
 * listener, gesture sends touch sequences, and chapter and offset give the page's position. All
 * position checks read the current ChapterPage's ChapterInfo.
 */
package com.welvodor.breader.bookview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;

import com.colossus.common.util.PreferenceUtil;
import com.welvodor.breader.AppRunner;
import com.welvodor.breader.TestBKApplication;
import com.welvodor.breader.bookview.view.BKBookViewActivity;
import com.welvodor.breader.bookview.view.bookView.pageView.PageView;
import com.welvodor.breader.bookview.view.menuView.ReadSettingValues;
import com.welvodor.breader.bookview.view.bookView.pageView.PageViewListener;
import com.welvodor.breader.bookview.view.bookView.parser.element.ChapterPage;
import com.welvodor.breader.commonlib.db.ChapterDirectoryDao;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.view.BKHomeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBKApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

    /**
     * Stores font index 7 before the reader starts, so every test lays out at one size.
     * ReaderMenuTest's font-decrease check expects 6 because of this. The reader's intent is taken
     * from the home activity's started activities and launched with AppRunner.start.
     */
    static BKBookViewActivity open(String bookId, int chapterNum) {
        BKHomeActivity home = AppRunner.launch();
        PreferenceUtil.put("KeyFontSizeIndex", 7);
        Router.startBookRead(bookId, chapterNum, "test", "A1");
        Intent intent = shadowOf(home).getNextStartedActivity();
        final BKBookViewActivity reader = AppRunner.start(BKBookViewActivity.class, intent);
        // The wait ends only when a current page exists and no chapter is loading.
        AppRunner.waitFor(() -> page(reader) != null && !reader.isChaptering());
        return reader;
    }

    /**
     * listener is a private field of the page view, taken by reflection.
     */
    static PageViewListener pages(BKBookViewActivity reader) {
        return ReflectionHelpers.getField(reader.findViewById(R.id.fy_bookview), "listener");
    }

    static ChapterPage page(BKBookViewActivity reader) {
        return pages(reader).getCurrentPage();
    }

    /** A gesture on the page: DOWN at the first point, MOVE through the others, UP at the last (turns start below the text, where no ad line is). */
    static void gesture(BKBookViewActivity reader, float... xy) {
        View view = reader.findViewById(R.id.fy_bookview);
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event gets the current time as both its down time and its event time.
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[i], xy[i + 1], 0));
        }
        AppRunner.waitFor(() -> !reader.isChaptering());
    }

    static int offset(BKBookViewActivity reader) {
        return page(reader).getChapterInfo().getChapterOffset();
    }

    static int chapter(BKBookViewActivity reader) {
        return page(reader).getChapterInfo().getChapterNum();
    }

    /** The reader fetches the catalogue (kept in the DAO) and the chapter (kept as its file) and draws the first page. */
    @Test
    public void opensBookAndDrawsFirstPageFromTheChapterText() throws Exception {
        BKBookViewActivity reader = open("1004", 1);
        // Index 3 of the stub catalogue is the book opened as 1004. Its chapter list is compared
        // with the DAO and with the stored file.
        State.Book book = AppRunner.server().state().catalog.books.get(3);
        assertEquals(book.chapters.get(2).name, new ChapterDirectoryDao().getChapter("1004", 3).getChapterName());
        File file = new File(reader.getChapterPath(1));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertEquals(book.chapters.get(0).name + "\n" + book.chapters.get(0).text, text);

        ChapterPage first = page(reader);
        assertEquals(0, first.getChapterInfo().getChapterOffset());
        assertEquals(book.chapters.get(0).name, first.getLine(0).toString());
        assertTrue(book.chapters.get(0).text.startsWith(first.getLine(1).toString()));
        AppRunner.screenshot(reader, new File("target/reader-page.png"));
    }

    /** Pages forward through the chapter from its start: each page starts where the one before ended. */
    static void readChapterOnce(BKBookViewActivity reader) {
        int num = chapter(reader), size = page(reader).getChapterInfo().getSize(), read = 0;
        while (chapter(reader) == num) {
            if (read < size) {
                assertEquals(read, offset(reader));
                read += page(reader).getReadSize();
            }
            gesture(reader, 300, 460, 300, 460);
        }
        assertTrue(read >= size);
    }

    /** Once the next chapter is fetched, and again after a font-size change, every character of a chapter stands on one page. */
    @Test
    public void relayoutShowsEachCharacterOnce() {
        // At this size page 2 reaches the chapter end with no room left for its end mark.
        PreferenceUtil.put("KEY_FONT_SIZE_SCALE", ReadSettingValues.FONT_SIZES[5]);
        // Line-space index 2 is stored together with font size 5 so that the case described above
        // occurs.
        PreferenceUtil.put("KeyLineSpaceIndex", 2);
        BKBookViewActivity reader = open("1003", 1);
        // Waits until chapter 2's file exists, so the first pass runs after the next chapter has
        // been fetched.
        AppRunner.waitFor(() -> new File(reader.getChapterPath(2)).exists());
        readChapterOnce(reader);
        // Turns back until the reader is at offset 0 of chapter 1, so the second pass starts at
        // the chapter start.
        while (chapter(reader) > 1 || offset(reader) > 0) {
            gesture(reader, 20, 460, 20, 460);
        }
        // Changes the typeset to font size 7 and line scale 1, and the chapter is paged again
        // under the new layout.
        reader.onTypesetChange(ReadSettingValues.FONT_SIZES[7], ReadSettingValues.LINE_SPACE_SCALES[1], 1);
        readChapterOnce(reader);
    }

    /** Taps and drags turn pages both ways, across the chapter boundary, and past the last page to the book end. */
    @Test
    public void turnsPagesAcrossChaptersToTheBookEnd() {
        BKBookViewActivity reader = open("1004", 1);
        // A tap at x 300 turns forward and a tap at x 20 turns back. The drags that follow,
        // leftward and then rightward, must land on the same two offsets.
        gesture(reader, 300, 460, 300, 460);
        int second = offset(reader);
        assertTrue(second > 0);
        gesture(reader, 20, 460, 20, 460);
        assertEquals(0, offset(reader));
        gesture(reader, 250, 460, 150, 430, 100, 420, 100, 420);
        assertEquals(second, offset(reader));
        gesture(reader, 100, 460, 200, 430, 250, 420, 250, 420);
        assertEquals(0, offset(reader));

        // Chapter 2 must be on disk before paging can cross into it.
        AppRunner.waitFor(() -> new File(reader.getChapterPath(2)).exists());
        while (chapter(reader) == 1) {
            gesture(reader, 300, 460, 300, 460);
        }
        assertEquals(0, offset(reader));
        // One step back from offset 0 of chapter 2 must land on the last page of chapter 1.
        gesture(reader, 20, 460, 20, 460);
        assertEquals(1, chapter(reader));
        assertTrue(page(reader).isLastPage());

        View bookEnd = reader.findViewById(R.id.book_end_view);
        // At most 20 forward taps are made until the book-end view shows. The reader must then
        // still be in chapter 3, the last one.
        for (int i = 0; i < 20 && bookEnd.getVisibility() != View.VISIBLE; i++) {
            gesture(reader, 300, 460, 300, 460);
        }
        assertEquals(3, chapter(reader));
        // The looper is idled in 50 ms steps until the book-end view has the view iv_cover1.
        // Clicking it must start an activity whose url extra holds a book-detail link.
        AppRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return bookEnd.findViewById(R.id.iv_cover1) != null;
        });
        bookEnd.findViewById(R.id.iv_cover1).performClick();
        Intent detail = shadowOf(reader).getNextStartedActivity();
        assertTrue(detail.getStringExtra("url").contains("/page/bookDetail?bookId="));
    }

    /** A drag down adds a bookmark for the page, a second one removes it. */
    @Test
    public void dragDownAddsThenRemovesABookmark() {
        BKBookViewActivity reader = open("1004", 1);
        assertTrue(pages(reader).isBookmarkPossible(page(reader)));
        // A drag down from y 100 to y 300 on the left of the page toggles the bookmark. The stored
        // JSON is expected to hold chapter 1 at offset 0.
        gesture(reader, 50, 100, 52, 200, 52, 300, 52, 300);
        assertFalse(pages(reader).isBookmarkPossible(page(reader)));
        assertTrue(PreferenceUtil.getString("bookmarks_1004", "").contains("\"chapterNum\":1,\"offset\":0"));
        gesture(reader, 50, 100, 52, 200, 52, 300, 52, 300);
        assertTrue(pages(reader).isBookmarkPossible(page(reader)));
    }

    /** Listening speaks the page through TextToSpeech and moves on to the next page. */
    @Test
    public void listenSpeaksThePageAndMovesOn() {
        BKBookViewActivity reader = open("1004", 1);
        String firstLine = page(reader).getLine(0).toString();
        // onListenStart creates the TextToSpeech, and the test calls its init listener with
        // SUCCESS itself.
        reader.onListenStart();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(tts);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // A second spoken text means the reader went on past the first page. The position check
        // after it confirms the move.
        AppRunner.waitFor(() -> shadowOf(tts).getSpokenTextList().size() >= 2);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertTrue(spoken.get(0).startsWith(firstLine));
        assertTrue(offset(reader) > 0 || chapter(reader) > 1);
    }
}
