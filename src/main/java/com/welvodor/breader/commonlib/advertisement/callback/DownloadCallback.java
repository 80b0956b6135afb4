package com.welvodor.breader.commonlib.advertisement.callback;

import java.io.File;

/**
 * 文件下载的进度与结果
 */
public interface DownloadCallback {

    /** 下载进度，0到1 */
    void onDownloadProgress(float progress);

    /** 下载完成，file为下载到的文件 */
    void onDownloadFinished(File file);
}
