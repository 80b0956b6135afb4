/*
 * Serves chapter text one character at a time as fresh TextElement objects, caching each chapter's
 * text by number after reading it from the path the callback gives. getChapter loads and caches;
 * seek then picks a cached text and an offset, and current, peekPrevious, peekNext, moveNext and
 * movePrevious walk it. seek reads only the cache, so a chapter not yet loaded through getChapter
 * seeks into an empty text where every element is an end marker.
 */
package com.welvodor.breader.bookview.view.bookView.parser.source;

import android.util.SparseArray;

import com.welvodor.breader.bookview.view.bookView.parser.ChapterLoadCallback;
import com.welvodor.breader.bookview.view.bookView.parser.element.PageElement;
import com.welvodor.breader.bookview.view.bookView.parser.element.TextElement;
import com.welvodor.breader.bookview.view.bookView.parser.model.Chapter;
import com.welvodor.breader.commonlib.model.read.ChapterInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * 章节文字的逐字游标。章节文件(.bz)是章节的纯文本，第一行为章节名；
 * 未载入的章节在用到时从本地文件读入。
 */
public class ChapterSource {
    private final String bookId;
    private final ChapterLoadCallback callback;
    /**
     * Chapter texts keyed by number; nothing is ever removed, so each chapter file is read at most
     * once successfully.
     */
    private final SparseArray<String> texts = new SparseArray<>();
    private String text = "";
    private int position;

    public ChapterSource(String bookId, ChapterLoadCallback callback) {
        this.bookId = bookId;
        this.callback = callback;
    }

    /**
     * 每次返回新的Chapter（偏移为章节开头），章节不在本地时返回null
     */
    public Chapter getChapter(int chapterNum) {
        String chapterText = texts.get(chapterNum);
        // A missing callback, a null path or a read failure leaves chapterText null, and the
        // method returns null.
        if (chapterText == null && callback != null) {
            String path = callback.getChapterFile(bookId, chapterNum);
            if (path != null) {
                try {
                    chapterText = readFile(path);
                    texts.put(chapterNum, chapterText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty file is still cached above but yields null here, just like a missing chapter.
        if (chapterText == null || chapterText.length() == 0) {
            return null;
        }
        Chapter chapter = new Chapter(chapterNum, chapterText);
        chapter.setBookID(bookId);
        return chapter;
    }

    public void seek(ChapterInfo chapterInfo) {
        String chapterText = texts.get(chapterInfo.getChapterNum());
        text = chapterText == null ? "" : chapterText;
        // The offset is not clamped; positions outside the text produce end markers from blockAt.
        position = chapterInfo.getChapterOffset();
    }

    public PageElement current() {
        return blockAt(position);
    }

    public PageElement peekPrevious() {
        // At position 0 this returns null, whereas peekNext past the end returns an end-marker
        // element.
        return position > 0 ? blockAt(position - 1) : null;
    }

    public PageElement peekNext() {
        return blockAt(position + 1);
    }

    public void moveNext() {
        position++;
    }

    public void movePrevious() {
        position--;
    }

    public int getPosition() {
        return position;
    }

    /**
     * 向后排版时的结束位置：offset所在的字（不超过章节末尾）
     */
    public int findEndPosition(int offset, ChapterInfo chapterInfo) {
        seek(chapterInfo);
        // Clamps to the last character. Example: offset 500 in a 300-character text gives 299; an
        // empty or unloaded text gives -1.
        return Math.min(offset, text.length() - 1);
    }

    /**
     * 每次新建元素，各页排版互不影响；章节以外的位置是结束标记
     */
    private PageElement blockAt(int index) {
        TextElement block = new TextElement();
        // End markers carry '\0' and no position.
        if (index < 0 || index >= text.length()) {
            block.setEnd(true);
            block.setChar('\0');
            return block;
        }
        block.setChar(text.charAt(index));
        block.setPosition(index);
        // Characters before the first newline, the title line, get type 0; the newline and
        // everything after get type 2. Example: in "Ch1\nabc", index 2 is 0 and index 3 is 2. A
        // text with no newline is all type 0.
        int titleEnd = text.indexOf('\n');
        block.setType(titleEnd < 0 || index < titleEnd ? 0 : 2);
        return block;
    }

    private static String readFile(String path) throws Exception {
        InputStream in = new FileInputStream(new File(path));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1, then decodes the collected bytes as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
