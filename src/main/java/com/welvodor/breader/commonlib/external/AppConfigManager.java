/*
 * Holds one process-wide app configuration record that comes from the server, with a copy cached
 * in preferences as a fallback. fetchFromServer starts an AppConfigTask. On success the result
 * replaces configInfo, its JSON is written under "key_app_config", and an AppConfigUpdatedEvent is
 * posted on the default EventBus. On failure the cached JSON is parsed back into configInfo
 * instead. The getters read configInfo and fall back to fixed defaults when it is null or a field
 * is empty, so callers get values before any fetch has finished.
 */
package com.welvodor.breader.commonlib.external;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.PreferenceUtil;
import com.welvodor.breader.commonlib.event.AppConfigUpdatedEvent;
import com.welvodor.breader.commonlib.model.AppConfigInfo;
import com.welvodor.breader.commonlib.request.misc.AppConfigTask;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigManager {

    /**
     * Created on the first getInstance call; the second null check inside the class lock stops two
     * threads that both saw null from each creating an instance.
     */
    private static AppConfigManager instance;
    /**
     * Current configuration; null until a fetch succeeds or a cached copy is parsed, and every
     * getter below handles that null.
     */
    private AppConfigInfo configInfo;

    private AppConfigManager() {
    }

    public static AppConfigManager getInstance() {
        if (instance == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    instance = new AppConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从服务器获取
     */
    public void fetchFromServer(Activity activity) {
        // The task object is not kept; its callbacks are the only link back, and they replace
        // configInfo when the task reports its outcome.
        new AppConfigTask(activity, new AdStubCallback() {
            @Override
            public void success(Object model) {
                // The model is cast to AppConfigInfo and saved before the event is posted, so
                // subscribers that read the getters see the new values.
                saveConfig((AppConfigInfo) model);
                EventBus.getDefault().post(new AppConfigUpdatedEvent());
            }

            @Override
            public void fail(String message) {
                // When the fetch fails, the last saved JSON, if any, becomes configInfo, so the
                // getters keep serving the previously received server values.
                loadLocalConfig();
            }
        });
    }

    /**
     * 保存配置信息到本地
     */
    private void saveConfig(AppConfigInfo config) {
        // configInfo is replaced even when config is null; in that case nothing is persisted and
        // the getters return their defaults.
        this.configInfo = config;
        if (configInfo != null && configInfo.getJsonObject() != null) {
            JSONObject json = configInfo.getJsonObject();
            String jsonString;
            if (!(json instanceof JSONObject)) {
                jsonString = json.toString();
            } else {
                jsonString = NBSJSONObjectInstrumentation.toString(json);
            }
            Log.d("FYAppConfigManager", "initFromServer : " + jsonString);
            // Overwrites the cached copy that loadLocalConfig reads back, including on each
            // isHotfixEnabled call.
            PreferenceUtil.putString("key_app_config", jsonString);
        }
    }

    /**
     * 从本地读取配置信息
     */
    private void loadLocalConfig() {
        String jsonString = PreferenceUtil.getString("key_app_config");
        Log.d("FYAppConfigManager", "initFromLocal : " + jsonString);
        // An empty or absent cache leaves configInfo as it was.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        // A parse failure is only printed, so configInfo keeps its previous value.
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonString);
            configInfo = new AppConfigInfo(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isHotfixEnabled() {
        // Re-reads the cached JSON on every call before answering. Hotfix counts as enabled when
        // no config exists at all; only a loaded config can switch it off.
        loadLocalConfig();
        return configInfo == null || configInfo.isOpenHotfix();
    }

    /**
     * Returns a fixed default name when there is no config or the value is empty. The QQ number
     * and service phone getters follow the same pattern.
     */
    public String getWechatServiceName() {
        return (configInfo == null || TextUtils.isEmpty(configInfo.getWechatServiceName())) ? "示例阅读服务号" : configInfo.getWechatServiceName();
    }

    public String getQQNumber() {
        return (configInfo == null || TextUtils.isEmpty(configInfo.getQQNumber())) ? "10000000" : configInfo.getQQNumber();
    }

    public String getServicePhone() {
        return (configInfo == null || TextUtils.isEmpty(configInfo.getServicePhone())) ? "10000000000" : configInfo.getServicePhone();
    }

    public boolean isHideRank() {
        return configInfo != null && configInfo.isHideRank();
    }

    /**
     * Unlike the URL getters below, this returns null rather than an empty string when no config
     * is loaded.
     */
    public String getRechargeCenter() {
        return configInfo != null ? configInfo.getRechargeCenter() : null;
    }

    public boolean isPayNow() {
        return configInfo != null && configInfo.isPaynow();
    }

    public String getRechargeUrl() {
        return configInfo != null ? configInfo.getRechargeUrl() : "";
    }

    public String getBbsUrl() {
        return configInfo != null ? configInfo.getBbsUrl() : "";
    }

    public String getBbsCloseUrl() {
        return configInfo != null ? configInfo.getBbsCloseUrl() : "";
    }

}
