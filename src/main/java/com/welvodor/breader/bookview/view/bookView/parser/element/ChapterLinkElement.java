/*
 * A page element that draws an image scaled into its own bounds and carries the chapter it leads
 * to.
 */
package com.welvodor.breader.bookview.view.bookView.parser.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.welvodor.breader.commonlib.model.read.ChapterInfo;

/**
 * 章末"去广告"图片，点击后进入下一章
 */
public class ChapterLinkElement extends PageElement {
    private Bitmap bitmap;
    private ChapterInfo chapter;

    public ChapterLinkElement(Bitmap bitmap, ChapterInfo chapter) {
        this.bitmap = bitmap;
        this.chapter = chapter;
    }

    public ChapterInfo getChapter() {
        return chapter;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (bitmap != null) {
            // The whole bitmap is stretched into the element's rectangle; after recycle the
            // element draws nothing.
            canvas.drawBitmap(bitmap, null, new RectF(getX(), getY(), getX() + getWidth(), getY() + getHeight()), paint);
        }
    }

    @Override
    public PageElement copy() {
        return null;
    }

    @Override
    public void recycle() {
        // Only the reference is dropped; the bitmap itself is not recycled here.
        bitmap = null;
    }
}
