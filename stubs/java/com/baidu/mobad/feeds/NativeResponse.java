// Stand-in for the Baidu ad SDK: one loaded native ad, built from its request.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Title, description and the one image's URL come from the request.
 * Impressions and clicks have no listener on this surface, so recording them does nothing.
 */
public class NativeResponse {

    private final String title;
    private final String desc;
    private final String imageUrl;

    NativeResponse(String title, String desc, String imageUrl) {
        this.title = title;
        this.desc = desc;
        this.imageUrl = imageUrl;
    }

    public boolean isAdAvailable(Context context) {
        return true;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getMultiPicUrls() {
        return new ArrayList<String>();
    }

    public void recordImpression(View view) {
    }

    public void handleClick(View view) {
    }
}
