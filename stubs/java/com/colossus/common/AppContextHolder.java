// Stand-in for the company library com.colossus.common: holds the application context.
package com.colossus.common;

import android.app.Application;
import android.content.Context;

public class AppContextHolder {

    public static Context context;

    private static final AppContextHolder instance = new AppContextHolder();

    public static AppContextHolder getInstance() {
        return instance;
    }

    public void init(Application application) {
        context = application;
    }
}
