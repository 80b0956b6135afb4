// Stand-in for Umeng push's message: only the custom key/value pairs the app reads.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    /** Custom key/value pairs sent with the push. */
    public Map<String, String> extra = new HashMap<>();
}
