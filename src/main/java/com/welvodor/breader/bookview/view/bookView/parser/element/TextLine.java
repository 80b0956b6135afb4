/*
 * Holds one laid-out line of page elements plus the geometry needed to place them, and positions
 * those elements left to right when arrangeBlocks runs. Callers set x, y, width, height,
 * textWidth, charSpacing and indent, add elements with addBlock, and then call arrangeBlocks or
 * refreshLayout. The elements list is the shared state that the layout, the text helpers and
 * recycle all read. getCharCount and toString count only TextElement entries whose text is
 * non-null.
 */
package com.welvodor.breader.bookview.view.bookView.parser.element;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行：排好位置的页面元素
 */
public class TextLine {
    private List<PageElement> elements = new ArrayList<>();
    private float x;
    private float y;
    private float width;
    private float height;
    /**
     * Height given to every element when positive; zero or less makes arrangeBlocks fall back to
     * the line height.
     */
    private float blockHeight;
    /**
     * Summed element width without gaps, compared with the space after the indent to decide
     * whether the gap must shrink.
     */
    private float textWidth;
    private float charSpacing;
    private float indent;
    private boolean paragraphHead;
    private boolean empty;
    private boolean chapterEnd;
    private int type;
    private int readSize;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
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

    public void setBlockHeight(float blockHeight) {
        this.blockHeight = blockHeight;
    }

    public void setTextWidth(float textWidth) {
        this.textWidth = textWidth;
    }

    public void setCharSpacing(float charSpacing) {
        this.charSpacing = charSpacing;
    }

    public float getIndent() {
        return indent;
    }

    public void setIndent(float indent) {
        this.indent = indent;
    }

    public boolean isParagraphHead() {
        return paragraphHead;
    }

    public void setParagraphHead(boolean paragraphHead) {
        this.paragraphHead = paragraphHead;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public boolean isChapterEnd() {
        return chapterEnd;
    }

    public void setChapterEnd(boolean chapterEnd) {
        this.chapterEnd = chapterEnd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReadSize() {
        return readSize;
    }

    public void setReadSize(int readSize) {
        this.readSize = readSize;
    }

    public void addBlock(PageElement block) {
        elements.add(block);
    }

    public PageElement getBlock(int index) {
        return elements.get(index);
    }

    public void removeBlock(int index) {
        elements.remove(index);
    }

    public int getBlockCount() {
        return elements.size();
    }

    /**
     * Returns the backing list itself, so adding or removing through it changes what arrangeBlocks
     * lays out.
     */
    public List getElements() {
        return elements;
    }

    /**
     * 从缩进处起依次排列各元素，字间距为charSpacing；一行排不下时收紧字间距
     */
    public void arrangeBlocks() {
        int count = elements.size();
        float gap = charSpacing;
        // The gap shrinks only when the text plus normal gaps overflows the line. Example: width
        // 300, indent 20, textWidth 270, four elements, charSpacing 5 gives 285 > 280, so the gap
        // becomes (300-20-270)/3 ≈ 3.33. A single element skips this, which avoids dividing by
        // zero.
        if (count > 1 && textWidth + gap * (count - 1) > width - indent) {
            gap = (width - indent - textWidth) / (count - 1);
        }
        // Each element advances left by its own getWidth plus the gap, so the fit only holds if
        // those widths sum to textWidth.
        float left = x + indent;
        for (PageElement element : elements) {
            element.setX(left);
            element.setY(y);
            element.setHeight(blockHeight > 0 ? blockHeight : height);
            element.spacing = gap;
            left += element.getWidth() + gap;
        }
    }

    /**
     * Re-runs arrangeBlocks, for use after the geometry fields have changed.
     */
    public void refreshLayout() {
        arrangeBlocks();
    }

    public int getCharCount() {
        int count = 0;
        for (PageElement element : elements) {
            if (element instanceof TextElement && ((TextElement) element).getText() != null) {
                count += ((TextElement) element).getText().length();
            }
        }
        return count;
    }

    /**
     * Recycles each element before clearing, so the line is empty and reusable afterward.
     */
    public void recycle() {
        for (PageElement element : elements) {
            element.recycle();
        }
        elements.clear();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (PageElement element : elements) {
            if (element instanceof TextElement && ((TextElement) element).getText() != null) {
                text.append(((TextElement) element).getText());
            }
        }
        return text.toString();
    }
}
