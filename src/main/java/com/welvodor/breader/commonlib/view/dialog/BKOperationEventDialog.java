/*
 * Builds a promotional dialog in code: a fixed-size picture loaded with Glide, a description, and
 * one button. Tapping the picture routes to the given scheme, if there is one, and then dismisses.
 * The button only dismisses. The constructor shows the dialog itself.
 */
package com.welvodor.breader.commonlib.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.commonlib.router.Router;

/**
 * 运营活动弹窗：图片与说明，点击图片打开活动链接；创建即显示
 */
public class BKOperationEventDialog extends Dialog {

    public BKOperationEventDialog(Activity activity, String picUrl, String scheme, String desc) {
        // Defaults newUser to false, which only changes the button label to "关闭".
        this(activity, picUrl, scheme, desc, false);
    }

    public BKOperationEventDialog(Activity activity, String picUrl, final String scheme, String desc, boolean newUser) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView picture = new ImageView(activity);
        // The picture area is fixed at dipToPixel(280) by dipToPixel(200) whatever the image size.
        layout.addView(picture, new LinearLayout.LayoutParams(LogUtil.dipToPixel(280), LogUtil.dipToPixel(200)));
        // An empty or null URL leaves the picture blank, but it can still be tapped.
        if (!TextUtils.isEmpty(picUrl)) {
            Glide.with(activity).load(picUrl).into(picture);
        }
        TextView text = new TextView(activity);
        text.setText(desc);
        layout.addView(text);
        TextView close = new TextView(activity);
        // For new users the same dismiss-only button reads "领取" instead.
        close.setText(newUser ? "领取" : "关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(close);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty scheme skips navigation, but the tap still dismisses.
                if (!TextUtils.isEmpty(scheme)) {
                    Router.navigate(scheme, "A6");
                }
                dismiss();
            }
        });
        setContentView(layout);
        show();
    }
}
