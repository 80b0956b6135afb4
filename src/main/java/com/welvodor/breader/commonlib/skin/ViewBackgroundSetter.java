/*
 * Sets a view's background from a theme attribute: a solid color when the attribute holds a color
 * value, a drawable resource otherwise.
 */
package com.welvodor.breader.commonlib.skin;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

/**
 * 按主题属性设置View的背景（颜色或图片）
 */
public class ViewBackgroundSetter extends ViewSetter {

    public ViewBackgroundSetter(View view, int attrId) {
        super(view, attrId);
    }

    @Override
    public void apply(Resources.Theme theme) {
        TypedValue value = resolve(theme);
        if (view == null || value == null) {
            return;
        }
        // Color types carry the ARGB value in data; every other type is treated as a resource id.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            view.setBackgroundColor(value.data);
        } else {
            view.setBackgroundResource(value.resourceId);
        }
    }
}
