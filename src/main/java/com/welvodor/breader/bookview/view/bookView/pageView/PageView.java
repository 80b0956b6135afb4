/*
 * Draws the current reading page and turns pages from touch gestures. The owner calls startFlip,
 * moveFlip and endFlip in that order. endFlip asks the listener to move to the adjacent page, or
 * to the adjacent chapter when there is no such page. Pages come only from the listener; without
 * one, only the background is drawn. setFontLine fills the public layout metrics, and drawPage
 * also marks pages the listener reports as bookmarked.
 */
package com.welvodor.breader.bookview.view.bookView.pageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.colossus.common.util.LogUtil;
import com.colossus.common.util.PreferenceUtil;
import com.welvodor.breader.bookview.view.bookView.BookViewManager;
import com.welvodor.breader.bookview.view.bookView.parser.element.ChapterPage;
import com.welvodor.breader.bookview.view.bookView.parser.element.NativeAdElement;
import com.welvodor.breader.bookview.view.bookView.parser.element.PageElement;
import com.welvodor.breader.bookview.view.bookView.parser.element.TextLine;
import com.welvodor.breader.bookview.view.menuView.ReadThemeHelper;

/**
 * 阅读页：画当前页，拖动时当前页随手指移动、露出相邻页（滑动方式时相邻页随之移入），抬起时翻页。
 * 公开的尺寸字段供PageComposer排版。
 */
public class PageView extends View {
    public float paddingLeft;
    public float paddingTop;
    public float contentWidth;
    public float contentHeight;
    public float lineHeight;
    public float lineSpacing;
    public float charSpacing;
    public float maxLineWidth;
    public int maxPageBlocks;
    public Paint textPaint;
    /**
     * 翻页进行中，BookViewManager此时不处理触摸
     */
    public boolean isFlipPageAnimation = false;
    /**
     * 翻页方式（KeyFlipPageMode）：0 覆盖，1 滑动
     */
    public int flipMode = PreferenceUtil.get("KeyFlipPageMode", 0);

    private PageViewListener listener;
    private ViewGroup adContainer;
    private int bgColor;
    private int theme;
    private boolean flipping;
    private float downX;
    private float dragX;
    /**
     * Paint for the red marker on bookmarked pages.
     */
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ReadThemeHelper.getTextColor());
        bgColor = ReadThemeHelper.getBackgroundColor();
        markPaint.setColor(Color.RED);
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public void setListener(PageViewListener listener) {
        this.listener = listener;
    }

    public Paint getPaint() {
        return textPaint;
    }

    public void setTheme(int theme, int fontColor, int bgColor) {
        this.theme = theme;
        this.bgColor = bgColor;
        textPaint.setColor(fontColor);
        invalidate();
    }

    /**
     * @param fontSize    字号(dp)
     * @param lineSpacing 行距，字高的倍数
     */
    public void setFontLine(float fontSize, float lineSpacing) {
        textPaint.setTextSize(LogUtil.dipToPixel(fontSize));
        // Line height equals the text size and lineSpacing becomes a pixel gap, e.g. 20px text
        // with factor 0.5 gives a 10px gap.
        this.lineHeight = textPaint.getTextSize();
        this.lineSpacing = lineHeight * lineSpacing;
        this.charSpacing = 0;
        // Padding is fixed at 16dp left and right and 24dp top and bottom, so the content area is
        // the screen minus twice each.
        this.paddingLeft = LogUtil.dipToPixel(16);
        this.paddingTop = LogUtil.dipToPixel(24);
        this.contentWidth = LogUtil.getScreenWidth() - paddingLeft * 2;
        this.contentHeight = LogUtil.getScreenHeight() - paddingTop * 2;
        this.maxLineWidth = contentWidth;
        // Upper bound on elements per page: rows times characters per row, each plus one. With
        // content 600×1000px, line height 40 and gap 20: (1000/60+1)×(600/40+1) = 17.67×16 ≈ 282.
        this.maxPageBlocks = (int) ((contentHeight / (lineHeight + this.lineSpacing) + 1) * (contentWidth / lineHeight + 1));
    }

    public void reset() {
        flipping = false;
        dragX = 0;
        isFlipPageAnimation = false;
        invalidate();
    }

    /**
     * Pages are held by the listener, so clearing only drops drag state and redraws.
     */
    public void clearPages() {
        reset();
    }

    /**
     * 重画当前页，页上的广告记一次曝光
     */
    public void refreshPage() {
        ChapterPage page = listener == null ? null : listener.getCurrentPage();
        if (page != null && adContainer != null) {
            // A native ad is recognised only as the first block of a line, and each refresh
            // reports one exposure for it.
            for (int i = 0; i < page.getLineCount(); i++) {
                TextLine line = page.getLine(i);
                if (line != null && line.getBlockCount() > 0 && line.getBlock(0) instanceof NativeAdElement) {
                    ((NativeAdElement) line.getBlock(0)).handleExposure(adContainer);
                }
            }
        }
        invalidate();
    }

    public boolean interceptTouch(MotionEvent event, BookViewManager.TouchCallback callback) {
        ChapterPage page = listener == null ? null : listener.getCurrentPage();
        // False when there is no listener or no current page; otherwise the page decides whether
        // it consumes the touch.
        return page != null && page.handleTouch(event, adContainer, callback);
    }

    public void startFlip(float x, float y) {
        flipping = true;
        downX = x;
        dragX = 0;
    }

    public void moveFlip(float x, float y) {
        // Negative dragX means a leftward drag toward the next page, positive a rightward drag
        // toward the previous one.
        dragX = x - downX;
        invalidate();
    }

    /**
     * 点击（移动不超过5dp）按点击位置在左半或右半屏翻页，拖动按方向翻页
     */
    public void endFlip(float x, float y) {
        flipping = false;
        dragX = 0;
        if (listener == null) {
            return;
        }
        float dx = x - downX;
        // E.g. with width 1080, a tap at x 800 goes forward and at x 300 back; a leftward drag
        // longer than 5dp goes forward wherever it ends.
        boolean next = Math.abs(dx) < LogUtil.dipToPixel(5) ? x > getWidth() / 2 : dx < 0;
        // The flag is set only for these synchronous listener calls and is cleared even if one
        // throws, because the exception is caught here.
        isFlipPageAnimation = true;
        try {
            if (next) {
                // Without an adjacent page the listener switches chapter instead; forward notifies
                // before moving, backward moves before notifying.
                if (listener.getNextPage() == null) {
                    listener.flipChapter(true);
                } else {
                    listener.onPageFlipped(true);
                    listener.composeNext();
                }
            } else {
                if (listener.getPrePage() == null) {
                    listener.flipChapter(false);
                } else {
                    listener.composePre();
                    listener.onPageFlipped(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isFlipPageAnimation = false;
        // Redraws the new current page and reports any ad exposure on it.
        refreshPage();
    }

    public Bitmap drawPageBitmap(ChapterPage page, boolean transparent) {
        // Bitmap.createBitmap rejects zero sizes, so an unmeasured view still yields a 1×1 bitmap;
        // transparent skips the background so only the page content and marker are drawn.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!transparent) {
            canvas.drawColor(bgColor);
        }
        drawPage(canvas, page);
        return bitmap;
    }

    public void release() {
        listener = null;
        adContainer = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (listener == null) {
            return;
        }
        ChapterPage page = listener.getCurrentPage();
        // With no drag (dragX 0), no adjacent page is chosen, so the plain branch draws just the
        // current page.
        ChapterPage other = dragX < 0 ? listener.getNextPage() : dragX > 0 ? listener.getPrePage() : null;
        if (flipping && other != null) {
            // 拖动中：相邻页在下（滑动方式时紧挨当前页移入），当前页随手指移出
            canvas.save();
            if (flipMode == 1) {
                // In slide mode the adjacent page sits one width beside the current one: width
                // 1080 and dragX -300 put the next page at x 780, right where the shifted current
                // page ends.
                canvas.translate(dragX < 0 ? dragX + getWidth() : dragX - getWidth(), 0);
            }
            drawPage(canvas, other);
            canvas.restore();
            canvas.save();
            canvas.translate(dragX, 0);
            // Clipping to the shifted page and filling it with the background hides the adjacent
            // page beneath, which in cover mode stays still.
            canvas.clipRect(0, 0, getWidth(), getHeight());
            canvas.drawColor(bgColor);
            drawPage(canvas, page);
            canvas.restore();
        } else {
            drawPage(canvas, page);
        }
    }

    private void drawPage(Canvas canvas, ChapterPage page) {
        if (page == null) {
            return;
        }
        for (int i = 0; i < page.getLineCount(); i++) {
            TextLine line = page.getLine(i);
            if (line == null) {
                continue;
            }
            for (int j = 0; j < line.getBlockCount(); j++) {
                PageElement element = line.getBlock(j);
                element.draw(canvas, textPaint);
            }
        }
        // 已加书签的页右上角画书签
        if (listener != null && !listener.isBookmarkPossible(page)) {
            // A red strip 12dp wide runs from the top edge down to the top padding, ending at the
            // right padding edge.
            float right = getWidth() - paddingLeft;
            canvas.drawRect(right - LogUtil.dipToPixel(12), 0, right, paddingTop, markPaint);
        }
    }
}
