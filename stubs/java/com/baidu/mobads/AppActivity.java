// Stand-in for the Baidu ad SDK: its landing-page activity, with the action bar theme setting.
package com.baidu.mobads;

import android.app.Activity;

public class AppActivity extends Activity {

    private static ActionBarColorTheme actionBarColorTheme;

    public static void setActionBarColorTheme(ActionBarColorTheme theme) {
        actionBarColorTheme = theme;
    }

    public enum ActionBarColorTheme {
        ACTION_BAR_WHITE_THEME
    }
}
