/*
 * Re-skins a fixed set of views by building a fresh Theme from a chosen style and passing it to
 * each collected ViewSetter. The Builder looks up views in the activity and wraps each in a
 * setter. create() hands that list and the activity to the switcher, and setTheme can then be
 * called any number of times, for example to move between day and night styles.
 */
package com.welvodor.breader.commonlib.skin;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 日夜间换肤：把一组View按所选主题（style）中的属性重新设置
 */
public class ThemeSwitcher {
    private final Activity activity;
    private final List<ViewSetter> setters;

    private ThemeSwitcher(Activity activity, List<ViewSetter> setters) {
        this.activity = activity;
        this.setters = setters;
    }

    public void setTheme(int styleRes) {
        if (activity == null) {
            return;
        }
        // A new, empty Theme rather than the activity's own, so setters resolve against the chosen
        // style alone and the activity's theme is left as it was.
        Resources.Theme theme = activity.getResources().newTheme();
        theme.applyStyle(styleRes, true);
        for (ViewSetter setter : setters) {
            setter.apply(theme);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final List<ViewSetter> setters = new ArrayList<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder background(int viewId, int attrId) {
            // With a null activity nothing is added, and the created switcher's setTheme returns
            // at once.
            if (activity != null) {
                setters.add(new ViewBackgroundSetter(activity.findViewById(viewId), attrId));
            }
            return this;
        }

        public Builder imageDrawable(int viewId, int attrId) {
            if (activity != null) {
                // A view id that is not an ImageView makes this cast throw ClassCastException; a
                // missing view passes as null and is skipped in apply.
                setters.add(new ImageButtonSetter((ImageView) activity.findViewById(viewId), attrId));
            }
            return this;
        }

        public Builder addSetter(ViewSetter setter) {
            setters.add(setter);
            return this;
        }

        public ThemeSwitcher create() {
            // The switcher shares the Builder's list, so setters added to this Builder after
            // create() still run in setTheme.
            return new ThemeSwitcher(activity, setters);
        }
    }
}
