/*
 * Ordered list of PageElements, drawn in insertion order onto one canvas with one shared paint;
 * toString joins the text of its TextElements.
 */
package com.welvodor.breader.bookview.view.bookView.parser.element;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class ElementList {
    private ArrayList<PageElement> elements = new ArrayList<PageElement>();

    public ElementList() {
    }

    public void add(PageElement element) {
        elements.add(element);
    }

    public void drawAll(Canvas canvas, Paint paint, boolean isScroll) {
        int count = elements.size();
        for (int i = 0; i < count; i++) {
            PageElement el = elements.get(i);
            // Every element's visible flag is overwritten with isScroll.
            el.setVisible(isScroll);
            el.draw(canvas, paint);
        }
    }

    @Override
    public String toString() {
        String result = "";
        for (int i = 0; i < elements.size(); i++) {
            PageElement item = elements.get(i);
            if (item == null) {
                // Stops at the first null entry, so text after it is left out; non-text elements
                // add nothing.
                break;
            }
            if (item instanceof TextElement) {
                result = result + ((TextElement) item).getText();
            }
        }
        return result;
    }
}
