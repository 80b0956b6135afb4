/*
 * Models one run of text on a page with bold, size offset, highlight, underline and link styling.
 * draw styles a private copy of the given paint. It then paints the highlight, the underline and
 * the text, whose baseline is getY()+getHeight(). copy duplicates most of the styling, and recycle
 * drops the text and the link.
 */
package com.welvodor.breader.bookview.view.bookView.parser.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.colossus.common.util.LogUtil;

public class TextElement extends PageElement {

    private String text = "";
    private boolean bold = false;
    private boolean underline = false;
    private boolean highlighted = false;// 是否选中的文本
    private float sizeOffset; // 字体大小偏移
    private int highlightColor = 0x33F64344;
    /**
     * Used as the text colour only when the element has a non-empty link.
     */
    private int textColor = 0xFF9E9898;
    private boolean end = false; // 章节结束标记

    /**
     * Fixed 12-character table that isPunctuation scans linearly.
     */
    private char[] punctuationChars = new char[]{' ', '"', '\u201d', ';', '\uff1b', '.', '\u3002', '?', '\uff1f', '!',
            '\uff01', '\u2026'};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // 根据字体属性调整Paint参数
        Paint pt = new Paint(paint);
        if (0f != sizeOffset) {
            pt.setTextSize(pt.getTextSize() + sizeOffset);
        }
        if (bold) {
            pt.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        }
        // 绘制选中背景色
        if (highlighted) {
            int oldColor = pt.getColor();
            pt.setColor(highlightColor);
            // Highlight and underline both reach textSize/5 below the baseline and run on by
            // spacing past the element's width. Example: 50px text puts the underline 10px below
            // the baseline.
            canvas.drawRect(getX(), getY(), getX() + getWidth() + spacing,
                    getY() + getHeight() + pt.getTextSize() / 5, pt);
            pt.setColor(oldColor);
        }
        // 绘制下划线
        if (underline) {
            float py = getY() + getHeight() + pt.getTextSize() / 5;
            pt.setStrokeWidth(LogUtil.dipToPixel(1.5f));
            canvas.drawLine(getX(), py,
                    getX() + getWidth() + spacing, py, pt);
        }
        // 满足条件时改用textColor绘制文字
        if (hasLink()) {
            pt.setColor(this.textColor);
        }
        if (text != null && text.length() > 0) {
            // 绘制自身文字
            canvas.drawText(text, getX(), getY() + getHeight(), pt);
        }
    }

    @Override
    public PageElement copy() {
        // end, textColor and highlightColor are not carried over, so the copy keeps their
        // defaults.
        TextElement newElement = new TextElement();
        newElement.setText(text);
        newElement.setSizeOffset(sizeOffset);
        newElement.setPosition(getPosition());
        newElement.setBold(bold);
        newElement.setUnderline(underline);
        newElement.setVisible(visible);
        newElement.setHighlighted(highlighted);
        newElement.setHeight(getHeight());
        newElement.setLink(getLink());
        newElement.setParagraph(getParagraph());
        return newElement;
    }

    public boolean hasLink() {
        String link = getLink();
        if (link != null && link.length() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void recycle() {
        // After this, getText returns null and draw skips the text; getFirstChar then throws.
        text = null;
        setLink(null);
    }

    /**
     * 判断是否为标点符号
     */
    public boolean isPunctuation(char ch){
        for (int i = 0;i < punctuationChars.length;i++){
            if (ch == punctuationChars[i]){
                return true;
            }
        }
        return false;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isBold() {
        return bold;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setSizeOffset(float sizeOffset) {
        this.sizeOffset = sizeOffset;
    }

    public float getSizeOffset() {
        return this.sizeOffset;
    }

    /**
     * 获取元素文本的第一个字符
     */
    public char getFirstChar() {
        return text.toCharArray()[0];
    }

    public void setChar(char c) {
        text = String.valueOf(c);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setVisible(boolean isVisible) {
        this.visible = isVisible;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }
}
