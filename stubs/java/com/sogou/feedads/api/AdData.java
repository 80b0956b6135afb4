// Stand-in for the Sogou feed ad SDK: one loaded native (feed) ad, built from its request.
package com.sogou.feedads.api;

import android.content.Context;

/**
 * Title, advertiser text and the one image's URL come from the request.
 * Impressions and clicks have no listener on this surface, so reporting them does nothing.
 */
public class AdData {

    private final String title;
    private final String client;
    private final String imageUrl;

    AdData(String title, String client, String imageUrl) {
        this.title = title;
        this.client = client;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getClient() {
        return client;
    }

    public String[] getImglist() {
        return new String[] {imageUrl};
    }

    public void onAdImpression(Context context) {
    }

    public void onAdClick(Context context) {
    }
}
