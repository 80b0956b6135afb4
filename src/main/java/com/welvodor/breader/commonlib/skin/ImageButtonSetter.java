/*
 * Points an ImageView at the drawable a theme attribute resolves to, so ThemeSwitcher can swap
 * images when the skin changes.
 */
package com.welvodor.breader.commonlib.skin;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 按主题属性设置ImageButton/ImageView的图片
 */
public class ImageButtonSetter extends ViewSetter {

    public ImageButtonSetter(ImageView view, int attrId) {
        super(view, attrId);
    }

    @Override
    public void apply(Resources.Theme theme) {
        TypedValue value = resolve(theme);
        // A resourceId of 0 means there is no resource to load, so the current image is kept.
        if (view == null || value == null || value.resourceId == 0) {
            return;
        }
        ((ImageView) view).setImageResource(value.resourceId);
    }
}
