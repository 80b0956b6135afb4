/*
 * Downloads the URL passed to execute into a download folder under the app's files directory on a
 * background thread, publishing progress and handing the file to the callback on the main thread.
 * The file is named after the URL's last path segment, or download.apk when there is none, and an
 * existing file of that name is overwritten. On any exception the partial file is deleted and the
 * result is null, which onPostExecute skips.
 */
package com.welvodor.breader.commonlib.advertisement.download;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.colossus.common.AppContextHolder;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.commonlib.advertisement.callback.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件（如APK）到应用的download目录，报告进度，完成后交出文件；失败时不回调完成
 */
public class DownloadTask extends AsyncTask<String, Float, File> {

    private final DownloadCallback callback;

    public DownloadTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected File doInBackground(String... urls) {
        String url = urls[0];
        String name = Uri.parse(url).getLastPathSegment();
        File dir = new File(AppContextHolder.context.getFilesDir(), "download");
        dir.mkdirs();
        File file = new File(dir, TextUtils.isEmpty(name) ? "download.apk" : name);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // getContentLength is -1 when the size is unknown, so progress is published only for a
            // positive total. Example: 4096 of 16384 bytes gives 0.25.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    publishProgress(done / (float) total);
                }
            }
            out.close();
            in.close();
            return file;
        } catch (Exception e) {
            LogUtil.log("download failed: " + url + " " + e, true);
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        if (callback != null) {
            callback.onDownloadProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null && callback != null) {
            callback.onDownloadFinished(file);
        }
    }
}
