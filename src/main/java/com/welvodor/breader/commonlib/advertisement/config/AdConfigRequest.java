/*
 * Builds and sends the ad-configuration request as soon as it is constructed, and turns the
 * response into an AdConfigModel for the AdStubCallback. The parameters carry the advertiser mask,
 * the position, an optional page size, a first-request flag, an AdPosCollector report and
 * Base64-encoded JSON of device details. Parsed items get a local expiry time. Non-100 states and
 * transport failures go to the callback's fail, and successes go to its success.
 */
package com.welvodor.breader.commonlib.advertisement.config;

import android.text.TextUtils;
import android.webkit.WebSettings;

import com.colossus.common.AppContextHolder;
import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.Base64Util;
import com.colossus.common.util.JsonUtil;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.commonlib.advertisement.AdPosCollector;
import com.welvodor.breader.commonlib.advertisement.model.ADPostBean;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class AdConfigRequest extends EncryptedTask {

    /**
     * A pageSize of 0 or less leaves the parameter out; AdConfigManager passes 0 for the full
     * configuration and the wanted count for a supplement.
     */
    public AdConfigRequest(int supportAdvertiser,int adPos, int pageSize, boolean isFirst, AdStubCallback callback) {
        super(null, callback);
        String url = UserSession.getApiHost() + "/api/ad/adInfoList";
        Map<String, String> params = new HashMap<>();
        //所有的广告主 全部传给服务器
        params.put("supportAdvertiser", String.valueOf(supportAdvertiser));

        params.put("adPos", String.valueOf(adPos));

        //设置广告的参数
        String adRequestStr = geneAdApiJson();

        // getBytes uses the platform default charset before Base64 encoding.
        params.put("adReq", new String(Base64Util.encode(adRequestStr.getBytes())));

        if (pageSize > 0) {
            params.put("pageSize", String.valueOf(pageSize));
        }

        params.put("isFirst", isFirst ? "1" : "0");

        String report = AdPosCollector.getInstance().buildReportJson();
        if (!TextUtils.isEmpty(report)) {
            params.put("report", report);
        }

        // The request is posted from the constructor, so creating an instance is enough to send
        // it.
        onStartTaskPost(url, params, null);
    }

    /**
     * Builds no parameters and posts nothing, leaving both to a subclass.
     */
    protected AdConfigRequest(AdStubCallback callback) {
        super(null, callback);
    }


    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Parses the whole data object and fills expireLocal before the callback sees the model.
        return  convertExpireTime(JsonUtil.fromJson(data.toString(), AdConfigModel.class));
    }

    @Override
    public boolean onHandleCode(int state, String msg, Object o) {
        // Any state other than 100 goes to fail and returns true; with no listener it returns
        // false, the same as state 100.
        if (state != 100 && listener != null) {
            listener.fail(msg);
            return true;
        }
        return false;
    }

    @Override
    public boolean onRequestFailed(String msg) {
        if (listener != null) {
            listener.fail(msg);
        }
        // Returns true even when there is no listener to notify.
        return true;
    }

    @Override
    public void onRequestCancel() {
    }

    @Override
    public void onRequestSuccess(Object o) {
        if (listener != null) {
            listener.success(o);
        }
    }


    /**
     * Fields not read from the device are fixed strings, and brand repeats the manufacturer value.
     */
    protected String geneAdApiJson() {
        //设置广告的参数
        ADPostBean post = new ADPostBean();
        post.os = "1";
        post.osversion = LogUtil.getSystemVersion();
        post.appversion = LogUtil.getVersionName();
        post.androidid = LogUtil.getAndroidId();
        post.imei = LogUtil.getImei();
        post.mac = LogUtil.getMacAddress();
        post.appname = LogUtil.getAppName();
        post.apppackagename = LogUtil.getPackageName();
        post.imsi = LogUtil.getImsi();
        post.ua = WebSettings.getDefaultUserAgent(AppContextHolder.context);
        post.network = LogUtil.getNetwork();
        post.time = String.valueOf(LogUtil.getTime());
        post.screenheight = String.valueOf(LogUtil.getScreenHeight());
        post.screenwidth = String.valueOf(LogUtil.getScreenWidth());

        post.manufacturer = LogUtil.getManufacturer();
        post.brand = LogUtil.getManufacturer();
        post.model = LogUtil.getPhoneModel();
        post.language = LogUtil.getLanguage();
        post.wifissid = LogUtil.getWifiSsid();

        post.isGP = "0";
        post.lat = "0";
        post.lon = "0";
        post.orientation = "0";
        post.ip_type = "0";
        post.jh_screenwidth = String.valueOf(getJHScreenWidth());
        post.jh_screenheight = String.valueOf(getJHScreenHeight());
        post.jh_density = String.valueOf(getJHDensity());
        post.gps_timestamp = String.valueOf(LogUtil.getTime());
        post.density = "403";
        post.imsi_full = LogUtil.getImsiFull();

        return JsonUtil.toJson(post);
    }

    private AdConfigModel convertExpireTime(AdConfigModel configModel) {
        if (configModel != null) {
            for (AdConfigModel.AdPosInfo adPosInfo : configModel.adInfoList) {
                if (adPosInfo == null) {
                    continue;
                }

                if (adPosInfo.adPos == 5 || adPosInfo.adPos == 10) {
                    for (AdConfigModel.AdPosItem adPosItem : adPosInfo.adList) {
                        if (adPosItem.expire > 0) {
                            // expire is in minutes, so 30 gives now plus 30 * 60 * 1000 =
                            // 1,800,000 ms; items with expire 0 or less keep expireLocal at 0.
                            adPosItem.expireLocal = System.currentTimeMillis()+ adPosItem.expire*60*1000;

                        }
                    }
                }
            }
        }
        return configModel;
    }


    /**
     * Truncates the density, so 2.75 becomes 2; below 1 it counts as 1 (it divides the screen size).
     */
    private  int getJHDensity() {
        return Math.max(1, (int)LogUtil.getDensity());
    }

    /**
     * Pixel size divided by the truncated density: 1080 px at density 2.75 becomes 1080 / 2 = 540.
     */
    private  int getJHScreenWidth() {
        return LogUtil.getScreenWidth()/getJHDensity();
    }

    private  int getJHScreenHeight() {
        return LogUtil.getScreenHeight()/getJHDensity();
    }
}
