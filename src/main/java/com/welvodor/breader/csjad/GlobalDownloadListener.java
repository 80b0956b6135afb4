package com.welvodor.breader.csjad;

import com.bytedance.sdk.openadsdk.TTGlobalDownloadListener;

/**
 * 穿山甲全局下载监听（应用内不处理下载进度）
 */
public class GlobalDownloadListener implements TTGlobalDownloadListener {
}
