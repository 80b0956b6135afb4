/*
 * Base for theme-driven view changes. It holds a view and an attribute id and resolves that
 * attribute against a Theme. Subclasses do the change in apply.
 */
package com.welvodor.breader.commonlib.skin;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

/**
 * 换肤时按主题属性设置一个View
 */
public abstract class ViewSetter {
    protected View view;
    protected int attrId;

    public ViewSetter(View view, int attrId) {
        this.view = view;
        this.attrId = attrId;
    }

    /**
     * 主题中该属性的值，未定义时返回null
     */
    protected TypedValue resolve(Resources.Theme theme) {
        TypedValue value = new TypedValue();
        // Passing true follows references, so an attribute pointing at another resource yields its
        // final value.
        return theme.resolveAttribute(attrId, value, true) ? value : null;
    }

    public abstract void apply(Resources.Theme theme);
}
