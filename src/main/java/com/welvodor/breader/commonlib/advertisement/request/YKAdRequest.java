/*
 * Posts the given JSON body to a YK ad URL on a new thread and delivers the response text, or null
 * on any failure, to the callback on the main thread. The request starts inside the constructor,
 * so constructing the object is the call.
 */
package com.welvodor.breader.commonlib.advertisement.request;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向 YK 广告平台请求广告（外部服务器）；请求失败时结果为 null
 */
public class YKAdRequest {

    public interface YKResultCallback {
        void onYKResult(String resultString);
    }

    public YKAdRequest(final YKResultCallback callback, final String url, final String clientParams) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    // A null body sends an empty POST; the body is encoded as UTF-8 to match the
                    // content type header.
                    out.write(clientParams == null ? new byte[0] : clientParams.getBytes("utf-8"));
                    out.close();
                    // getInputStream throws on an HTTP error status, so an error response also
                    // leaves the result null.
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    result = bytes.toString("utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String resultString = result;
                // Posting to the main looper runs the callback on the UI thread whether the
                // request succeeded or failed; the callback is called without a null check.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onYKResult(resultString);
                    }
                });
            }
        }).start();
    }
}
