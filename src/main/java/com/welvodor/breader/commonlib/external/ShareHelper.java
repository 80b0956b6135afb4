/*
 * Shares a web page with a thumbnail to a WeChat chat or to WeChat Moments through the Umeng share
 * SDK. init registers the app id and must run before sharing. Both public share methods go through
 * shareToPlatform, which requires WeChat to be installed. It downloads the picture off the main
 * thread, shrinks it to a 150x150 thumbnail or falls back to a bundled image, and puts the app
 * label into the text. It then shares and toasts the outcome. downloadBitmap, compressBitmap and
 * decodeBitmap are the image helpers behind the thumbnail. The context passed in must be an
 * Activity, since it is cast to one.
 */
package com.welvodor.breader.commonlib.external;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.colossus.common.util.LoadImageTask;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.request.misc.ShareResultRequest;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 分享用到的一些辅助类
 */
@NBSInstrumented
public class ShareHelper {
    /**
     * Read once, when the class is loaded.
     */
    private static String weixinAppId = UserSession.getWechatAppId();

    // 初始化
    public static void init(Context context) {
        try {
            // The same id is passed as both arguments of setWeixin; any exception here is only
            // printed.
            PlatformConfig.setWeixin(weixinAppId, weixinAppId);
            UMShareAPI.get(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // share to weixin
    public static void shareToWeixin(Context context, String title,
                                      String text, String url, String pic) {
        shareToPlatform(context, title, text, url, pic,
                SHARE_MEDIA.WEIXIN);
    }

    // share to weixin circle
    public static void shareToWeixinCircle(Context context,
                                            String title, String text, String url, String pic) {
        shareToPlatform(context, title, text, url, pic,
                SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    /**
     * 分享工具
     * @param context
     * @param shareTitle 分享标题
     * @param shareIntro 分享内容
     * @param url 跳转url
     * @param picUrl 图片路径
     * @param platform 分享到微信 或者 朋友圈
     */
    private static void shareToPlatform(final Context context, final String shareTitle, final String shareIntro,
                                        final String url, final String picUrl, final SHARE_MEDIA platform) {
        // check if installed
        UMShareAPI shareAPI = UMShareAPI.get(context);
        // The WeChat client is checked for both targets; the cast fails for any context that is
        // not an Activity.
        boolean install = shareAPI.isInstall((Activity) context, SHARE_MEDIA.WEIXIN);
        if (!install) {
            LogUtil.showToast("请先安装微信客户端", false);
            return;
        }

        try {
            new LoadImageTask(new LoadImageTask.Task() {
                @Override
                public Object doInBackground() {
                    Bitmap bitmap;
                    try {
                        // Any download or decode exception yields null, which selects the bundled
                        // fallback image.
                        bitmap = downloadBitmap(picUrl);
                    } catch (Exception e) {
                        bitmap = null;
                    }
                    return bitmap;
                }

                @Override
                public void onPostExecute(Object bitmapObj) {
                    Bitmap bit;
                    if (bitmapObj == null) {// 失败
                        // Bundled image used as the thumbnail when the download failed.
                        bitmapObj = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),
                                R.mipmap.bk_group);
                        // The thumbnail is always 150x150. The source bitmap is recycled because
                        // only the scaled copy is used, unless it is already 150x150 and so is
                        // the copy itself.
                        bit = Bitmap.createScaledBitmap((Bitmap) bitmapObj, 150, 150, true);
                        if (bit != bitmapObj) {
                            ((Bitmap) bitmapObj).recycle();
                        }
                    } else {
                        bit = Bitmap.createScaledBitmap((Bitmap) bitmapObj, 150, 150, true);
                        if (bit != bitmapObj) {
                            ((Bitmap) bitmapObj).recycle();
                        }
                    }

                    final UMWeb web = new UMWeb(url);
                    web.setThumb(new UMImage(context, bit));
                    // The app name in the description is replaced by the installed label before
                    // sharing; the title is used as given.
                    web.setDescription(replaceAppName(context, shareIntro));
                    web.setTitle(shareTitle);
                    ShareAction shareAction = new ShareAction((Activity) context)
                            .setPlatform(platform)
                            .withMedia(web)
                                .setCallback(new UMShareListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {
                                }

                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    // Only a successful share creates a ShareResultRequest; error
                                    // and cancel only toast.
                                    LogUtil.showToast("分享成功", false);
                                    new ShareResultRequest((Activity) context, shareTitle, shareIntro, url);
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                    LogUtil.showToast("分享失败" + (throwable == null?"":throwable.getMessage()), false);
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media) {
                                    LogUtil.showToast("分享取消", false);
                                }
                            });
                    shareAction.share();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("分享失败");
        }
    }

    /**
     * Replaces every occurrence of the fixed app name with the label; if no label can be read the
     * text is returned as is.
     */
    private static String replaceAppName(Context context, String shareText) {
        String label = getAppLabel(context);
        if (TextUtils.isEmpty(label)) {
            return shareText;
        } else {
            return shareText.replaceAll("必看小说", label);
        }
    }
    /**
     * Reads the label through its resource id and returns null on any exception, for example when
     * labelRes is 0 and getString throws.
     */
    private static synchronized String getAppLabel(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();

            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            int labelRes = packInfo.applicationInfo.labelRes;

            Resources resources = context.getResources();

            return resources.getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // decode byte array to bitmap
    public static Bitmap decodeBitmap(byte[] bytes) {
        Bitmap bitmap = null;
        // An empty array gives null without decoding.
        if (bytes.length != 0) {
            bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0,
                    bytes.length);

        }
        return bitmap;
    }

    /**
     * 下载图片
     *
     * @param picUrl 图片地址
     * @return 图片bitmap
     * @throws IOException
     */
    public static Bitmap downloadBitmap(String picUrl) throws IOException {
        Bitmap bitmap;
        // The stream is closed by try-with-resources before the bitmap is compressed.
        try (InputStream in = new URL(picUrl).openStream()) {
            bitmap = NBSBitmapFactoryInstrumentation.decodeStream(in);
        }
        // The limit of 10 means the JPEG is shrunk until it is under 10 KB or quality reaches 1,
        // then decoded back into a bitmap.
        byte[] compressedBytes = compressBitmap(bitmap, 10);
        bitmap = decodeBitmap(compressedBytes);
        return bitmap;
    }

    // compress bitmap to byte array
    public static byte[] compressBitmap(Bitmap bitmap, float maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Size is counted in whole kilobytes by integer division: 10239 bytes gives 9, which
            // is already under a limit of 10.
            int length = baos.toByteArray().length;
            int size = length / 1024;
            // Each round compresses at the current quality and then lowers it by 10. Trace: the
            // qualities used are 100, 100, 90 and so on down to 10, and then 0 is clamped to 1.
            while (size >= maxSize) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                // The round at quality 1 ends the loop before re-measuring, so that output is
                // returned whatever its size.
                if (quality == 1) {
                    break;
                } else {
                    quality -= 10;
                    if (quality <= 0)
                        quality = 1;
                }
                length = baos.toByteArray().length;
                size = length / 1024;
            }
            byte[] bArray = baos.toByteArray();
            LogUtil.log("compressBitmap return length = " + bArray.length);
            return bArray;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while compressing returns null; the stream is still closed in the
            // finally block.
            return null;
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
