/*
 * Maps advertiser ids to fully qualified adapter class names; the registered ids are 1, 4, 8 and
 * 128.
 */
package com.welvodor.breader.commonlib.advertisement;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告商 id 与适配器类名的对应关系（适配器在各自模块中，按类名反射创建）
 */
public class AdapterRegistry {

    /**
     * Public mutable static map filled once in the static block; a lookup for an unregistered id
     * returns null.
     */
    public static final Map<Integer, String> adapterClassNames = new HashMap<>();

    static {
        adapterClassNames.put(1, "com.welvodor.breader.baiduad.BKAdImpl");
        adapterClassNames.put(4, "com.welvodor.breader.csjad.BKAdImpl");
        adapterClassNames.put(8, "com.welvodor.breader.gdtad.BKAdImpl");
        adapterClassNames.put(128, "com.welvodor.breader.sogouad.BKAdImpl");
    }
}
