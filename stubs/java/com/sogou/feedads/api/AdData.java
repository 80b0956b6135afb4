// Stand-in for the Sogou feed ad SDK: one loaded native (feed) ad, built from its request.
package com.sogou.feedads.api;

import android.content.Context;

/**
 * Title and advertiser text come from the request; there is one image and its URL is empty.
 * Impressions and clicks have no listener on this surface, so reporting them does nothing.
 */
public class AdData {

    private final String title;
    private final String client;

    AdData(String title, String client) {
        this.title = title;
        this.client = client;
    }

    public String getTitle() {
        return title;
    }

    public String getClient() {
        return client;
    }

    public String[] getImglist() {
        return new String[] {""};
    }

    public void onAdImpression(Context context) {
    }

    public void onAdClick(Context context) {
    }
}
