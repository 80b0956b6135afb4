// Stand-in for the Sogou feed ad SDK: the SDK entry point and its ad client, built with AdClient.Builder.
package com.sogou.feedads.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

/**
 * A client names the publisher id (pid, the app's id with Sogou) and the ad slot id (mid).
 * with(activity) leads to a splash request, with() to a native (feed) request.
 */
public class AdClient {

    private static volatile Context appContext;

    private final String pid;
    private final String mid;
    private final int template;
    private final int width;
    private final int height;
    private final boolean debug;

    private AdClient(Builder builder) {
        this.pid = builder.pid;
        this.mid = builder.mid;
        this.template = builder.template;
        this.width = builder.width;
        this.height = builder.height;
        this.debug = builder.debug;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void destroy() {
        appContext = null;
    }

    public static Builder newClient() {
        return new Builder();
    }

    public SplashAdRequest with(Activity activity) {
        return new SplashAdRequest(this, activity);
    }

    public FeedAdRequest with() {
        return new FeedAdRequest(this);
    }

    /** Returns null when this client can load (SDK initialised, pid and mid given), else why not. */
    String check() {
        if (appContext == null) {
            return "Sogou SDK not initialised (AdClient.init was not called)";
        }
        if (TextUtils.isEmpty(pid)) {
            return "Sogou ad request has no pid";
        }
        if (TextUtils.isEmpty(mid)) {
            return "Sogou ad request has no mid";
        }
        return null;
    }

    String title() {
        return "Sogou ad " + mid;
    }

    String description() {
        return "Sogou ad " + mid + " for app " + pid;
    }

    String imageUrl() {
        return "http://img.ads.sogou.com/img/" + mid + ".png";
    }

    public static class Builder {

        private String pid;
        private String mid;
        private int template;
        private int width;
        private int height;
        private boolean debug;

        public Builder pid(String pid) {
            this.pid = pid;
            return this;
        }

        public Builder mid(String mid) {
            this.mid = mid;
            return this;
        }

        public Builder addAdTemplate(int template, int width, int height) {
            this.template = template;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public AdClient create() {
            return new AdClient(this);
        }
    }
}
