package com.welvodor.breader.bookshelf.model;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/bookshelf/recommend data: the shelf banner's pages.
 */
public class BannerRecommendModel {
    public List<BannerInfo> bannerList = new ArrayList<>();

    public static class BannerInfo {
        public String title;
        public String picUrl;
        /**
         * breader:// link opened by a tap.
         */
        public String scheme;
    }
}
