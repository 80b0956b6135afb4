// Stand-in for the Baidu ad SDK: the banner view's listener.
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {

    void onAdSwitch();

    void onAdShow(JSONObject info);

    void onAdReady(AdView adView);

    void onAdClick(JSONObject info);

    void onAdFailed(String reason);

    void onAdClose(JSONObject info);
}
