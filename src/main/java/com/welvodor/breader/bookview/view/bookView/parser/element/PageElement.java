/*
 * Base of everything laid out on a page. It holds the position and size set by layout, plus
 * paragraph, type, style and link data. Drawing, copying and releasing are left to subclasses,
 * while contains does hit testing over the stored bounds.
 */
package com.welvodor.breader.bookview.view.bookView.parser.element;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 页面元素：一个字、一段拉丁单词、广告或章末图片，由TextLine排列
 */
public abstract class PageElement {
    /**
     * Protected so subclasses can read them while drawing; elements start hidden with no extra
     * spacing.
     */
    protected boolean visible = false;
    protected float spacing = 0;
    private float x;
    private float y;
    private float width;
    private float height;
    private int position;
    private String link;
    private int paragraph;
    /**
     * Defaults to 2, body text.
     */
    private int type = 2;
    private String style = "";

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract PageElement copy();

    public abstract void recycle();

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getParagraph() {
        return paragraph;
    }

    public void setParagraph(int paragraph) {
        this.paragraph = paragraph;
    }

    /**
     * 0 标题, 1 小标题, 2 正文
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Half-open bounds: with x 10 and width 20, x 10 hits but x 30 does not, so two elements
     * sharing an edge never both claim a point.
     */
    public boolean contains(float x, float y) {
        return x >= this.x && x < this.x + width && y >= this.y && y < this.y + height;
    }
}
