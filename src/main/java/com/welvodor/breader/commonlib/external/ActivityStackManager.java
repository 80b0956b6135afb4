/*
 * Tracks live activities in a static stack fed by Application lifecycle callbacks. init must be
 * called on the Application before the stack holds anything. Creation pushes an activity and
 * destruction removes it. Router peeks at the top to pick a context for starting pages.
 */
package com.welvodor.breader.commonlib.external;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

/**
 * 记录当前存活的 Activity，栈顶为最近创建的页面（含广告 SDK 的页面）
 */
public class ActivityStackManager {

    private static final Stack<Activity> stack = new Stack<>();

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Pushed on creation, so the top is the most recently created live activity, which
                // is not necessarily the one in front.
                stack.push(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removes the activity wherever it sits, because activities need not be destroyed
                // in reverse creation order.
                stack.remove(activity);
            }
        });
    }

    /**
     * Returns the live stack itself, so callers see later pushes and removals.
     */
    public static Stack<Activity> getActivityStack() {
        return stack;
    }
}
