// Stand-in for the Sogou feed ad SDK: a native (feed) ad request, from AdClient.with().
package com.sogou.feedads.api;

/**
 * getAd reports onSuccess with one plain ad built from the client's ids, or onFailed, on the main
 * looper.
 */
public class FeedAdRequest {

    private final AdClient client;

    FeedAdRequest(AdClient client) {
        this.client = client;
    }

    public void getAd(final AdRequestListener listener) {
        final String error = client.check();
        StandIn.post(() -> {
            if (error != null) {
                listener.onFailed(new Exception(error));
            } else {
                listener.onSuccess(new AdData(client.title(), client.description(), client.imageUrl()));
            }
        });
    }
}
