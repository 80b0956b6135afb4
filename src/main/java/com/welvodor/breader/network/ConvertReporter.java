/*
 * Sends a single activation conversion event to a remote conversion endpoint. reportActivation
 * creates an instance only when its channel and literal checks pass, and creating it builds the
 * JSON payload and starts a background thread that posts it. The uploadTask field initializer runs
 * before the constructor body, so startUpload always finds the runnable set. The payload is built
 * before the upload starts, and it is also the text that the request signature covers.
 */
package com.welvodor.breader.network;

import android.os.Build;

import com.colossus.common.util.LogUtil;
import com.welvodor.breader.commonlib.external.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ConvertReporter  {

    private String payload;
    private ConvertReporter(){
        buildPayload();
        startUpload();
    }

    /**
     * 向360上报激活
     */
    public static void reportActivation(){
        // Creating the instance is what sends the report, so nothing else needs to be called or
        // kept.
        if("10009_360sz".equals(UserSession.getChannel()) && "app".equals("appAd")){
            new ConvertReporter();
        }
    }

    /**
     * 构建上报包
     */
    private void buildPayload(){
        JSONObject json = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            JSONObject deviceInfo = new JSONObject();
            JSONObject detail = new JSONObject();
            // device_info 设备信息
            deviceInfo.put("platform","android");
            deviceInfo.put("version",String.valueOf(android.os.Build.VERSION.SDK_INT));
            deviceInfo.put("model",String.valueOf(android.os.Build.MODEL));
            detail.put("device_info",deviceInfo);

            // data_detail 详细数据
            detail.put("event","ACTIVATE");// 事件类型 ACTIVATE表示激活
            // Unix time in seconds, cast to int; request_time below is read again separately, so
            // it can differ by a second.
            detail.put("event_time", (int) (System.currentTimeMillis()/1000));
            // The pid is the digest of the lower-cased device id, lower-cased again, and it is
            // labelled with pid_type "imei".
            detail.put("pid", LogUtil.digest(LogUtil.getDeviceId().toLowerCase()).toLowerCase());
            data.put("data_detail",detail);

            // request 总消息体
            data.put("data_industry","ocpc_convert");
            data.put("pid_type", "imei");
            data.put("request_time", (int) (System.currentTimeMillis()/1000));
            json.put("data",data);
        } catch (JSONException e) {
            // On a JSON error, the payload is still serialized from whatever was added before the
            // failure.
            e.printStackTrace();
        }

        this.payload = NBSJSONObjectInstrumentation.toString(json);
    }

    /**
     * 开启线程上传
     */
    private void startUpload(){
        // Android does not allow network calls on the main thread, so the POST runs on a new
        // thread.
        new Thread(uploadTask).start();
    }

    /**
     * 上传任务
     */
    private Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            OutputStream os = null;
            try {
                URL url = new URL("http://convert.dop.360.cn/uploadConvert");
                conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());

                conn.setRequestMethod("POST");
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);

                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.setRequestProperty("App-Key", "YOUR_APP_KEY");
                // The signature covers the secret followed by the exact payload string, so the
                // body written below must be that same string, unchanged.
                conn.setRequestProperty("App-Sign",LogUtil.digest("YOUR_APP_SECRET" + payload).toLowerCase());
                conn.setDoOutput(true);

                os = conn.getOutputStream();
                // getBytes uses the platform default charset, which on Android is UTF-8 and
                // matches the Content-Type header.
                os.write(payload.getBytes());
                os.flush();
                // Reading the response code makes the request complete; the value itself is
                // ignored.
                conn.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path: the stream is closed first, then the connection is
                // disconnected.
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
