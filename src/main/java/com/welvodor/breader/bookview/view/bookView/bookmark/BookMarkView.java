/*
 * Runs a pull-down bookmark gesture. The caller hands in a page snapshot with startDrag and
 * forwards each touch event to onDrag. The view draws the snapshot shifted down by the drag
 * distance over a dark strip that shows a hint. When the finger lifts, or the gesture is
 * cancelled, past the threshold, it asks the listener to add or remove, then reports drag end. The
 * addPossible flag fixed at startDrag decides both the hint wording and which callback fires.
 */
package com.welvodor.breader.bookview.view.bookView.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.colossus.common.util.LogUtil;

/**
 * 下拉书签：拖动时画出当前页的截图随手指下移，露出顶部的提示；
 * 下拉超过60dp松开即添加（页上已有书签时删除）书签。
 */
public class BookMarkView extends View {
    private BookMarkListener listener;
    private Bitmap pageBitmap;
    private boolean dragging;
    private boolean addPossible;
    private float startY;
    private float offset;
    /**
     * Release distance in pixels; the drag must go strictly beyond it to commit.
     */
    private final int threshold = LogUtil.dipToPixel(60);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BookMarkView(Context context) {
        this(context, null);
    }

    public BookMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(LogUtil.dipToPixel(14));
    }

    public void setListener(BookMarkListener listener) {
        this.listener = listener;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Must come before onDrag, which ignores events until dragging is set here; offset restarts at
     * 0 so the previous drag's position is not drawn.
     */
    public void startDrag(Bitmap bitmap, boolean addPossible, float y) {
        this.pageBitmap = bitmap;
        this.addPossible = addPossible;
        this.startY = y;
        this.offset = 0;
        this.dragging = true;
        invalidate();
    }

    public void onDrag(MotionEvent event) {
        if (!dragging) {
            return;
        }
        // Dragging upward clamps to 0: with startY 200, an event at y 150 gives offset 0 while y
        // 350 gives 150.
        offset = Math.max(0, event.getY() - startY);
        // A cancel commits exactly like a lift, so a cancelled drag past the threshold still adds
        // or removes.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            if (listener != null && offset > threshold) {
                if (addPossible) {
                    listener.onAddBookMark();
                } else {
                    listener.onRemoveBookMark();
                }
            }
            offset = 0;
            pageBitmap = null;
            // Drag end is reported whether or not a bookmark changed, after the snapshot has been
            // dropped.
            if (listener != null) {
                listener.onDragEnd();
            }
        }
        invalidate();
    }

    public void release() {
        listener = null;
        pageBitmap = null;
        dragging = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!dragging || pageBitmap == null) {
            return;
        }
        canvas.drawColor(Color.DKGRAY);
        paint.setColor(Color.WHITE);
        // The hint is drawn with its baseline at offset/2, midway down the uncovered strip, and
        // switches wording once the threshold is passed.
        String hint = offset > threshold ? (addPossible ? "松开添加书签" : "松开删除书签") : (addPossible ? "下拉添加书签" : "下拉删除书签");
        canvas.drawText(hint, LogUtil.dipToPixel(16), offset / 2, paint);
        canvas.drawBitmap(pageBitmap, 0, offset, null);
    }
}
