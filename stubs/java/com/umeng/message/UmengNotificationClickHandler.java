// Stand-in for Umeng push's notification click handler.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * A tap on a push notification arrives at handleMessage, which hands it to dealWithCustomAction.
 */
public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage msg) {
        dealWithCustomAction(context, msg);
    }

    /**
     * Does nothing by default; apps override it.
     */
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
