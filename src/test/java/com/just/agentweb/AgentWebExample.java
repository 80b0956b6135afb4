package com.just.agentweb;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The AgentWeb controller n as its host uses it (see README): binds it to an activity and the layout
 * holding the WebView, asks for a choice list, and prints the index a tap gives, then -1 for a cancel.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgentWebExample {

    @Test
    public void chooseThenCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebParentLayout layout = new WebParentLayout(activity);
        layout.addView(new WebView(activity));
        activity.setContentView(layout);
        n controller = new n();
        controller.b(layout, activity);

        Handler.Callback print = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                System.out.println("chosen: " + message.what);
                return true;
            }
        };
        String[] ways = {"拍照", "从相册选择", "取消上传"};
        controller.a(layout.getWebView(), "上传图片", ways, print);
        ShadowLooper.idleMainLooper();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(4097);
        System.out.println("tap: " + ways[1]);
        list.getChildAt(1).performClick();

        controller.a(layout.getWebView(), "上传图片", ways, print);
        ShadowLooper.idleMainLooper();
        System.out.println("cancel");
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
    }
}
