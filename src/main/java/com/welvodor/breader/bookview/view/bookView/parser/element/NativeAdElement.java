/*
 * Draws a native ad as a card across the full screen width. The card holds a background, the main
 * image, an ad hint icon, a bottom notice, an action button, a title or description, the
 * advertiser logo and a close icon, plus a dark overlay in ad night mode. The close bitmap and the
 * mode it was decoded for are static, so all instances share one icon, and the first draw in a new
 * mode reloads it for all of them. draw also records closeBounds, which hitCloseButton reads, so
 * close-button hits depend on an earlier draw. Clicks and exposures go either through bindView on
 * the container or through the ad's own callbacks plus an AdManager report.
 */
package com.welvodor.breader.bookview.view.bookView.parser.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.colossus.common.AppContextHolder;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.bookview.view.bookView.BookViewManager;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.advertisement.AdManager;
import com.welvodor.breader.commonlib.advertisement.AdPosCollector;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 原生广告
 */
@NBSInstrumented
public class NativeAdElement extends PageElement {
    private BaseNativeAd nativeAd;
    private static String hintText = "写书不易，广告收入将用于支付作者稿费";
    /**
     * Screen rectangle of the close icon from the last draw; it stays empty until draw runs with a
     * loaded bitmap.
     */
    private RectF closeBounds = new RectF();
    private static Bitmap closeBitmap = null;
    /**
     * Mode that the shared closeBitmap was decoded for; it is compared with nightMode at the end
     * of each draw.
     */
    private static boolean closeIsNight;
    /**
     * Mode used by this instance's most recent draw.
     */
    private boolean nightMode;

    public NativeAdElement(BaseNativeAd baseNativeAd) {
        this.nativeAd = baseNativeAd;
        // Decodes the shared close icon only when no bitmap is loaded yet.
        loadCloseIcon();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (nativeAd == null) {
            // recycle sets nativeAd to null, so a recycled element draws nothing.
            return;
        }
        int padding = LogUtil.dipToPixel(8f);
        // One paint serves the background, texts, button and overlay; its colour and size are set
        // again before each use.
        Paint style = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 背景
        if (BookViewManager.isAdNightMode()){
            style.setColor(Color.parseColor("#242424"));
        }else {
            style.setColor(Color.WHITE);
        }
        // Copy of the caller's paint, so that turning on anti-aliasing for the bitmaps does not
        // change it.
        Paint adPaint = new Paint(paint);
        adPaint.setAntiAlias(true);
        RectF dst = new RectF();
        dst.left = 0;
        dst.top = getY();
        dst.right = LogUtil.getScreenWidth();
        dst.bottom = getY() + getHeight();
        canvas.drawRect(dst, style);

        // 大图
        dst.top = getY() + LogUtil.dipToPixel(35f);
        dst.bottom = getY() + getHeight() - LogUtil.dipToPixel(35f);
        dst.left = getX() + padding;
        dst.right = getX() + getWidth() - padding;
        canvas.drawBitmap(nativeAd.mBitmap, null, dst, adPaint);

        // 广告文字标志
        Bitmap hintIcon = NBSBitmapFactoryInstrumentation.decodeResource(AppContextHolder.context.getResources(), R.mipmap.ic_ad_hint);
        int hintMargin = LogUtil.dipToPixel(5f);
        // The hint icon sits in the image's bottom-right corner, 5dp in from both edges, at its
        // native bitmap size.
        dst.right = dst.right - hintMargin;
        dst.bottom = dst.bottom - hintMargin;
        dst.left = dst.right - hintIcon.getWidth();
        dst.top = dst.bottom - hintIcon.getHeight();
        canvas.drawBitmap(hintIcon, null, dst, adPaint);

        // 底部文字
        style.setTextSize(LogUtil.dipToPixel(12f));
        if (BookViewManager.isAdNightMode()){
            style.setColor(Color.parseColor("#ACACAC"));
        }else {
            style.setColor(0xFF999999);
        }
        canvas.drawText(hintText, getX() + LogUtil.dipToPixel(8f), getY() + getHeight() - LogUtil.dipToPixel(12f), style);

        // 按钮
        String btnDesc = nativeAd.getBtnDesc();
        style.setTextSize(LogUtil.dipToPixel(12f));
        style.setColor(Color.WHITE);
        float textWidth = style.measureText(btnDesc);
        // The button is as wide as the label plus 8dp padding on each side. It is right-aligned,
        // 24dp high, with its bottom 5dp above the card's bottom. Example: a 40px label with 24px
        // padding gives an 88px button.
        float btnWidth = textWidth + padding * 2;
        float btnHeight = LogUtil.dipToPixel(24f);
        dst.right = getX() + getWidth() - padding;
        dst.left = dst.right - btnWidth;
        dst.bottom = getY() + getHeight() - LogUtil.dipToPixel(5f);
        dst.top = dst.bottom - btnHeight;
        style.setColor(0xFF4A90E2);
        canvas.drawRoundRect(dst, 10, 10, style);
        style.setTextSize(LogUtil.dipToPixel(12f));
        style.setColor(Color.WHITE);
        canvas.drawText(btnDesc, dst.left + padding, dst.bottom - LogUtil.dipToPixel(7f), style);

        // 左上角文字，描述为空时显示标题
        String title = nativeAd.mDesc.trim();
        if (TextUtils.isEmpty(title)) {
            title = nativeAd.mTitle.trim();
        }
        if (!TextUtils.isEmpty(title)) {
            style.setTextSize(LogUtil.dipToPixel(15f));
            if (BookViewManager.isAdNightMode()){
                style.setColor(Color.parseColor("#ACACAC"));
            }else {
                style.setColor(0xFF333333);
            }
            float desWidth = style.measureText(title);
            // The 45dp held back on the right matches the close icon's left edge, which is placed
            // 45dp from the right in the close button block below.
            float maxAvailWidth = getWidth() - padding * 2 - LogUtil.dipToPixel(45f);
            if (desWidth > maxAvailWidth) {
                // 超出可用宽度时截断并加省略号
                int idx = style.breakText(title, 0, title.length(), true, maxAvailWidth, null);
                // breakText returns how many characters fit in maxAvailWidth; two of them are
                // dropped to leave room for the ellipsis.
                title = title.substring(0, idx - 2) + "...";
            }
            canvas.drawText(title, getX() + LogUtil.dipToPixel(8f), getY() + LogUtil.dipToPixel(24f), style);
        }

        // 广告主Logo
        int iconSize = LogUtil.dipToPixel(14f);
        if (nativeAd.getAdvertiserLogo() != null) {
            dst.left = getX() + padding + LogUtil.dipToPixel(4f);
            dst.right = dst.left + iconSize;
            // The logo is 14dp square, 4dp right of the padding and 4dp above the image's bottom
            // edge.
            dst.bottom = getY() + getHeight() - LogUtil.dipToPixel(35f) - LogUtil.dipToPixel(4f);
            dst.top = dst.bottom - iconSize;
            canvas.drawBitmap(nativeAd.getAdvertiserLogo(), null, dst, adPaint);
        }

        // 关闭按钮
        if (closeBitmap != null) {
            // The bounds take the bitmap's own pixel size and are the rectangle hitCloseButton
            // widens.
            closeBounds.left = getX() + getWidth() - LogUtil.dipToPixel(45f);
            closeBounds.right = closeBounds.left + closeBitmap.getWidth();
            closeBounds.top = getY() + LogUtil.dipToPixel(7f);
            closeBounds.bottom = closeBounds.top + closeBitmap.getHeight();
            canvas.drawBitmap(closeBitmap, null, closeBounds, adPaint);
        }

        // The overlay is drawn last, so it dims everything painted before it, the close icon
        // included.
        if (BookViewManager.isAdNightMode()) {
            // 绘制半透明的黑灰色蒙层表示夜间模式
            drawNightOverlay(canvas, style);
            nightMode = true;
        } else {
            nightMode = false;
        }

        // When the mode drawn differs from the one the shared icon was loaded for, the shared
        // bitmap is cleared first so that loadCloseIcon decodes again instead of returning early.
        if (nightMode != closeIsNight){
            // 重新加载资源图
            closeIsNight = nightMode;
            closeBitmap = null;
            loadCloseIcon();
        }
    }

    public boolean hitCloseButton(float x, float y) {
        // The touch area is the close icon widened by 10dp on every side. Example: at 3px per dp,
        // an icon spanning x 900–960 accepts taps from 870 to 990.
        int touchOffset = LogUtil.dipToPixel(10f);
        RectF bounds = new RectF();
        bounds.left = closeBounds.left - touchOffset;
        bounds.right = closeBounds.right + touchOffset;
        bounds.top = closeBounds.top - touchOffset;
        bounds.bottom = closeBounds.bottom + touchOffset;
        return bounds.contains(x, y);
    }

    public void handleClick(ViewGroup container) {
        if (nativeAd != null) {
            // advertiserId 4 is handled by binding the container and calling performClick on it.
            // Every other id uses the ad's own click callback and reports AD_BOOKVIEW_CLICK.
            if (nativeAd.adPosItem.advertiserId == 4) {
                nativeAd.bindView(container, 5);
                container.performClick();
            } else {
                nativeAd.onNativeAdClick(container);
                AdManager.reportEvent("AD_BOOKVIEW_CLICK", nativeAd.adPosItem);
            }
        }
    }

    public void handleExposure(ViewGroup container) {
        if (nativeAd != null) {
            // Same split as handleClick. In both branches the ad position is then recorded with
            // AdPosCollector.
            if (nativeAd.adPosItem.advertiserId == 4) {
                nativeAd.bindView(container, 5);
            } else {
                nativeAd.onNativeAdExposure(container);
                AdManager.reportEvent("AD_BOOKVIEW_EXPOSURE", nativeAd.adPosItem);
            }
            // 记录已曝光的广告位
            AdPosCollector.getInstance().addAdPosItem(nativeAd.adPosItem);
        }
    }

    @Override
    public void recycle() {
        this.nativeAd = null;
    }

    @Override
    public PageElement copy() {
        // Ad elements are not duplicated; callers receive null.
        return null;
    }

    /**
     * 绘制半透明的黑灰色蒙层表示夜间模式
     */
    private void drawNightOverlay(Canvas canvas, Paint paint){
        // Reuses the caller's paint; alpha 200 out of 255 leaves the near-black layer partly
        // see-through.
        paint.setColor(0xFF0B0B0C);
        paint.setAlpha(200);
        RectF rect = new RectF();
        rect.left = 0;
        rect.top = getY();
        rect.right = LogUtil.getScreenWidth();
        rect.bottom = getY() + getHeight();
        canvas.drawRect(rect, paint);
    }

    private void loadCloseIcon(){
        // Returns early while a bitmap is held, so it decodes only on first use or after draw has
        // set it to null on a mode change.
        if (closeBitmap != null){
            return;
        }

        if (BookViewManager.isAdNightMode()){
            closeBitmap = NBSBitmapFactoryInstrumentation.decodeResource(AppContextHolder.context.getResources(), R.mipmap.ic_ad_close_night);
            closeIsNight = true;
        }else {
            closeBitmap = NBSBitmapFactoryInstrumentation.decodeResource(AppContextHolder.context.getResources(), R.mipmap.ic_ad_close);
            closeIsNight = false;
        }
    }

    @Override
    public boolean contains(float x, float y) {
        // Spans the full screen width from x 0, ignoring getX and getWidth, the same rectangle
        // that the background fills.
        RectF rect = new RectF(0.0F, getY(), LogUtil.getScreenWidth(), getY() + getHeight());
        return rect.contains(x, y);
    }
}
