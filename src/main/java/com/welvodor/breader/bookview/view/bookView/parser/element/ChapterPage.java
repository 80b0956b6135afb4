/*
 * Holds one laid-out page of a chapter: the TextLine rows built by layout, the ChapterInfo whose
 * offset marks where the page starts, and readSize, the amount of chapter content the page covers.
 * The start, end, first/last and progress queries all combine that offset with readSize and the
 * chapter size, so setChapterInfo must be called before them. Taps are hit-tested against the
 * first element of each line. Ad close, ad click and chapter link hits go to a
 * BookViewManager.TouchCallback. recycle and clearLines recycle every line and empty the list.
 */
package com.welvodor.breader.bookview.view.bookView.parser.element;

import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.colossus.common.AppContextHolder;
import com.welvodor.breader.bookview.view.bookView.BookViewManager;
import com.welvodor.breader.commonlib.advertisement.model.ADClickEvent;
import com.welvodor.breader.commonlib.model.read.ChapterInfo;
import com.welvodor.breader.commonlib.utils.NotchUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 章节页面实体
 */
public class ChapterPage {
    private String bookId = "";
    private String bookName = "";
    private ChapterInfo chapterInfo = null;
    /**
     * Entries may be null: getLineCount does not count trailing nulls, and clearLines and
     * handleTouch skip null rows.
     */
    private ArrayList<TextLine> lines;
    /**
     * Amount of chapter content this page covers, counted from the chapter offset; adding it to
     * that offset gives the page end.
     */
    private int readSize = 0;
    /**
     * hasPreviousPage can report true only when this is set.
     */
    private boolean continuous;
    private boolean pending = false;
    private boolean hasAd = false;
    private DecimalFormat percentFormat;

    public ChapterPage(String bookId, String name) {
        this.bookId = bookId;
        bookName = name;
        percentFormat = new DecimalFormat("0.00");
        lines = new ArrayList<TextLine>();
    }

    public void setChapterInfo(ChapterInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
    }

    public ChapterInfo getChapterInfo() {
        return this.chapterInfo;
    }

    public void setReadSize(int readSize) {
        this.readSize = readSize;
    }

    public int getReadSize() {
        return this.readSize;
    }

    public boolean hasAd() {
        return hasAd;
    }

    public void setHasAd(boolean hasAd) {
        this.hasAd = hasAd;
    }

    public void recycle() {
        clearLines();
    }

    public boolean isLastPage() {
        // The page is last when its end, chapter offset plus readSize, reaches the chapter size.
        // chapterInfo must be set first.
        return (this.readSize + this.chapterInfo.getChapterOffset()) >= this.chapterInfo.getSize();
    }

    /**
     * True only for a page that starts at chapter offset 0; chapterInfo must be set.
     */
    public boolean isFirstPage() {
        return this.chapterInfo.getChapterOffset() == 0;
    }

    public int getLineCount() {
        // Example: entries [a, b, null, null] give 2, and an empty or all-null list gives 0; nulls
        // between real lines are still counted.
        int count = lines.size();
        int i = count - 1;
        // 忽略末尾的空行
        while (i >= 0 && lines.get(i) == null) {
            i--;
        }
        return i + 1;
    }

    public void addLine(TextLine line) {
        lines.add(line);
    }

    public TextLine getLine(int index) {
        // Any index at or past getLineCount, including a trailing null slot, returns null instead
        // of throwing.
        if (index < getLineCount()) {
            return lines.get(index);
        }
        return null;
    }

    public int getChapterStart() {
        return this.chapterInfo.getChapterOffset();
    }

    public int getChapterEnd() {
        // Example: offset 1200 and readSize 800 give 2000, the same sum isLastPage compares with
        // the chapter size.
        return this.chapterInfo.getChapterOffset() + this.readSize;
    }

    public void clearLines() {
        for (int i = 0; i < lines.size(); i++) {
            // Each line is recycled before the list is dropped, so lines must not be used after
            // this. Null entries, which getLineCount skips, are passed over.
            if (lines.get(i) != null) {
                lines.get(i).recycle();
            }
        }
        lines.clear();
    }

    public String getProgressText() {
        try {
            int chapterSize = this.chapterInfo.getSize();
            int chapterOffset = this.chapterInfo.getChapterOffset();
            float percent = 0;
            // Progress uses the page's start offset, not its end, so a page at offset 0 shows
            // 0.00%. Example: offset 2500 in a chapter of size 10000 gives 25.00%; a size of 0
            // leaves 0.
            if (chapterSize > 0) {
                percent = (float) (chapterOffset * 100) / chapterSize;
            }
            // Clamps to the 0–100 range when the offset lies outside the chapter size.
            if (percent > 100) {
                percent = 100;
            } else if (percent < 0) {
                percent = 0;
            }
            return percentFormat.format(percent) + "%";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String toString() {

        StringBuffer buff = new StringBuffer();
        int count = 0;
        for (int i = 0; i < lines.size(); i++) {
            TextLine line = lines.get(i);
            buff.append(i + "行----");
            // A null line throws inside the try and is passed over, so its row is printed empty
            // and adds nothing to the character count.
            try {
                count += line.getCharCount();
                buff.append(line.toString());
            } catch (Exception e) {
            }
            buff.append("----\n");
        }
        buff.append("总字数=" + count);
        return buff.toString();
    }

    public boolean hasPreviousPage() {
        // A page that is not continuous never reports a previous page, whatever its offset.
        return continuous && chapterInfo != null && chapterInfo.getChapterOffset() > 0;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    /**
     * 处理点击事件，通过点击的XY坐标确定是否点中可点击内容。
     *
     * @param container 容器用于handleView绑定数据
     * @param callback 点击广告关闭或章节内容时回调
     * @return 是否处理了可点击范围，如是，则返回true
     */
    public boolean handleTouch(MotionEvent event, ViewGroup container, BookViewManager.TouchCallback callback) {

        // Android P 及以上的刘海屏需补偿状态栏高度
        int statusBarHeight = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && NotchUtils.isNotchScreen()) {
            int resourceId = AppContextHolder.context.getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            if (resourceId > 0) {
                statusBarHeight = AppContextHolder.context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        float x = event.getX();
        // Only the hit-test y is shifted by the status bar height; the ADClickEvent below keeps
        // the raw coordinates.
        float y = event.getY() + statusBarHeight;
        int count = lines.size();
        boolean handled = false;
        
        // Filled with the touch coordinates and stored on the container as tag -1 before an ad
        // click.
        ADClickEvent evt = new ADClickEvent();
        
        // ACTION_UP records end coordinates, then falls through into the ACTION_DOWN case, so both
        // actions fill the start coordinates and run the same hit test; every other action returns
        // false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            	evt.endX = event.getX();
            	evt.endY = event.getY();
            case MotionEvent.ACTION_DOWN:
            	evt.startX = event.getX();
            	evt.startY = event.getY();
                for (int i = 0; i < count; i++) {
                    TextLine line = lines.get(i);
                    if (line == null || line.getElements().size() <= 0) {
                        continue;
                    }
                    // Only the first element of each line is tested, so a clickable element placed
                    // later in a line is never hit.
                    PageElement el = (PageElement) line.getElements().get(0);
                    if (el != null && el.contains(x, y)) {
                        if (el instanceof NativeAdElement) {
                            NativeAdElement adElement = (NativeAdElement) el;
                            // A close-button hit with no callback falls to the else branch and is
                            // handled as an ad click.
                            if (callback != null && adElement.hitCloseButton(x, y)) {
                            	callback.onAdCloseClick();
                            } else {
                                // 关键代码，让下面到view的触摸处理能获得滑动坐标
                            	container.setTag(-1, evt);
                                adElement.handleClick(container);
                            }
                            // Either kind of hit marks the touch handled even when callback is
                            // null, and the loop keeps scanning the remaining lines.
                            handled = true;
                        }
                        if (el instanceof ChapterLinkElement){
                            if ((callback != null)){
                                // The link's chapter number plus one is passed, so a link holding
                                // chapter 7 reports 8.
                                callback.onChapterLinkClick(((ChapterLinkElement)el).getChapter().getChapterNum() + 1);
                            }
                            handled = true;
                        }
                    }
                }
                break;
        }
        return handled;
    }

}
