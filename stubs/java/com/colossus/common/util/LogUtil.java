// Stand-in for the company library com.colossus.common: logging, toasts, device facts and window helpers.
package com.colossus.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.colossus.common.AppContextHolder;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {

    private static final String TAG = "breader";

    private static Context context() {
        return AppContextHolder.context;
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String message, boolean error) {
        if (error) {
            Log.e(TAG, String.valueOf(message));
        } else {
            log(message);
        }
    }

    public static void showToast(final String message, final boolean longTime) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(message, longTime);
                }
            });
            return;
        }
        Toast.makeText(context(), message, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(int resId, boolean longTime) {
        showToast(context().getString(resId), longTime);
    }

    public static String getString(int resId) {
        return context().getString(resId);
    }

    public static int dipToPixel(float dip) {
        return (int) (dip * getDensity() + 0.5f);
    }

    public static float getDensity() {
        return context().getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /** No telephony identifiers are read: the app holds no phone-state permission. */
    public static String getImei() {
        return "";
    }

    public static String getImsi() {
        return "";
    }

    public static String getImsiFull() {
        return "";
    }

    public static String getMacAddress() {
        return "";
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceId() {
        return getAndroidId();
    }

    public static String getVersionName() {
        try {
            PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    public static String getAppName() {
        return context().getApplicationInfo().loadLabel(context().getPackageManager()).toString();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getWifiSsid() {
        return "";
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }

    public static String getDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    public static String digest(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPrimaryStoragePath() {
        File dir = context().getExternalFilesDir(null);
        if (dir == null) {
            dir = context().getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static String getSecondaryStoragePath() {
        return context().getFilesDir().getAbsolutePath() + "/";
    }

    public static void setStatusBarVisible(Activity activity, boolean visible) {
        if (visible) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The system brightness, 0..255. */
    public static int getSystemBrightness() {
        return Settings.System.getInt(context().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    public static void useSystemBrightness(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(params);
    }

    /** Sets the window's brightness from a 0..255 value. */
    public static void setBrightness(Activity activity, int value) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = Math.max(1, Math.min(255, value)) / 255f;
        activity.getWindow().setAttributes(params);
    }

    /** Dims the window for night reading; the value is a 0..255 brightness. */
    public static void applyNightMode(Activity activity, int value) {
        setBrightness(activity, value);
    }

    public static void applyDefaultMode(Activity activity) {
        useSystemBrightness(activity);
    }

    /** Links that belong to another app (market pages and app schemes) rather than to a web page. */
    public static boolean shouldOpenExternally(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return "market".equals(scheme) || (scheme != null && !scheme.startsWith("http") && !"breader".equals(scheme)
                && !"about".equals(scheme) && !"javascript".equals(scheme) && !"file".equals(scheme));
    }

    public static void installApk(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

}
