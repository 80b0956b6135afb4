package com.welvodor.breader.commonlib.advertisement.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the YK ad server (YKAdRequest): its ads.
 */
public class YKAdModel {
    public List<YKAdBean> data = new ArrayList<>();
}
