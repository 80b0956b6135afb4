package com.welvodor.breader;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app from its launcher activity against the replacement
 * server, prints the home screen's texts and writes target/home.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBKApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity home = AppRunner.launch();
        System.out.println("Screen: " + home.getClass().getSimpleName());
        for (String text : AppRunner.visibleTexts(home.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = new File("target/home.png");
        AppRunner.screenshot(home, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
