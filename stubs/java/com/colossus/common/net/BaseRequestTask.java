// Stand-in for the company library com.colossus.common: an HTTP request task (worker thread, JSON envelope, UI-thread results).
package com.colossus.common.net;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.view.dialog.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public abstract class BaseRequestTask {

    /** The server's answer when the request was not encrypted with its current public key. */
    public static final int CODE_PUBLIC_KEY_INVALID = 190;

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "request-task");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static PublicKey rsaPublicKey;

    protected AdStubCallback listener;
    protected int responseCode;
    protected String responseMessage;

    private final Activity activity;
    private boolean advancedEncrypt;
    private String method;
    private String url;
    private Map<String, String> params;
    private String loadingText;
    private CustomProgressDialog loadingDialog;
    private volatile boolean cancelled;

    public BaseRequestTask(Activity activity, AdStubCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    protected Activity getActivity() {
        return activity;
    }

    /** The sign key the app hands on; requests here encrypt with the RSA public key alone, so it is not kept. */
    protected static void setAESKey(String key) {
    }

    protected static void setRsaPublicKeyString(String key) {
        try {
            byte[] der = Base64.decode(key.trim(), Base64.DEFAULT);
            rsaPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            rsaPublicKey = null;
            e.printStackTrace();
        }
    }

    protected void requestAdvancedEncrypt() {
        advancedEncrypt = true;
    }

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    protected void onStartTaskPost(String url, Map<String, String> params, String loadingText) {
        start("POST", url, params, loadingText);
    }

    protected void onStartTaskGet(String url, Map<String, String> params, String loadingText) {
        start("GET", url, params, loadingText);
    }

    protected void retryRequest() {
        send();
    }

    protected void onPublicKeyInvalid() {
    }

    public abstract Object onParserData(JSONObject data) throws Exception;

    public abstract boolean onHandleCode(int code, String message, Object data);

    public abstract boolean onRequestFailed(String message);

    public abstract void onRequestSuccess(Object data);

    public abstract void onRequestCancel();

    protected void finishTask(Object data) throws Exception {
        if (!onHandleCode(responseCode, responseMessage, data)) {
            if (responseCode == 100) {
                onRequestSuccess(data);
            } else {
                onRequestFailed(responseMessage);
            }
        }
    }

    private void start(String method, String url, Map<String, String> params, String loadingText) {
        this.method = method;
        this.url = url;
        this.params = params == null ? new HashMap<String, String>() : params;
        this.loadingText = loadingText;
        send();
    }

    private void send() {
        if (activity != null && !TextUtils.isEmpty(loadingText) && !activity.isFinishing()) {
            loadingDialog = new CustomProgressDialog(activity, loadingText, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    onRequestCancel();
                }
            });
        }
        if (advancedEncrypt && rsaPublicKey == null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    onPublicKeyInvalid();
                }
            });
            return;
        }
        final Map<String, String> headers = getHeaders();
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request(headers);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            handleResponse(body);
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (!cancelled) {
                                onRequestFailed("网络连接失败，请稍后重试");
                            }
                        }
                    });
                }
            }
        });
    }

    private String request(Map<String, String> headers) throws Exception {
        String query = encode(advancedEncrypt ? encrypt(params) : params);
        boolean get = "GET".equals(method);
        String target = get && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod(method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (!get) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(query.getBytes("utf-8"));
            out.close();
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        return bytes.toString("utf-8");
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = e.getValue() == null ? "" : e.getValue();
            sb.append(URLEncoder.encode(e.getKey(), "utf-8")).append('=').append(URLEncoder.encode(value, "utf-8"));
        }
        return sb.toString();
    }

    /** The parameters as JSON, encrypted with a fresh AES key that is itself encrypted with the RSA public key. */
    private static Map<String, String> encrypt(Map<String, String> params) throws Exception {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] data = aes.doFinal(new JSONObject(params).toString().getBytes("utf-8"));
        Map<String, String> encrypted = new HashMap<>();
        encrypted.put("encryptKey", Base64.encodeToString(rsa.doFinal(key), Base64.NO_WRAP));
        encrypted.put("encryptData", Base64.encodeToString(data, Base64.NO_WRAP));
        return encrypted;
    }

    private void handleResponse(String body) {
        dismissLoading();
        if (cancelled) {
            return;
        }
        JSONObject data;
        try {
            JSONObject envelope = new JSONObject(body);
            responseCode = envelope.optInt("code");
            responseMessage = envelope.optString("message");
            data = envelope.optJSONObject("data");
        } catch (Exception e) {
            onRequestFailed("数据解析失败");
            return;
        }
        if (responseCode == CODE_PUBLIC_KEY_INVALID) {
            onPublicKeyInvalid();
            return;
        }
        Object parsed;
        try {
            parsed = onParserData(data == null ? new JSONObject() : data);
        } catch (Exception e) {
            e.printStackTrace();
            onRequestFailed("数据解析失败");
            return;
        }
        try {
            finishTask(parsed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
