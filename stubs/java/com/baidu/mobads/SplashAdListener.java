// Stand-in for the Baidu ad SDK: the splash ad's listener.
package com.baidu.mobads;

public interface SplashAdListener {

    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
