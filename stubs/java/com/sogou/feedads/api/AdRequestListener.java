// Stand-in for the Sogou feed ad SDK: the native (feed) ad request's listener.
package com.sogou.feedads.api;

public interface AdRequestListener {

    void onFailed(Exception e);

    void onSuccess(AdData adData);
}
