package com.welvodor.breader.commonlib.advertisement.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One YK ad: texts, click target and creatives (images; the first one is shown).
 */
public class YKAdBean {
    public String adtitle;
    public String adDescription;
    public String clickUrl;
    public List<Creative> creatives = new ArrayList<>();

    public static class Creative {
        public String url;
    }
}
