// Stand-in for the Sogou feed ad SDK: the splash ad view's listener.
package com.sogou.feedads.api;

public interface AdViewListener {

    void onSuccess();

    void onFailed(Exception e);

    void onAdClick();

    void onClose();
}
