/*
 * Builds and shows custom-view toasts on the application context held by AppContextHolder, so no
 * Activity is needed. Each method inflates a layout with no parent, fills it, picks a long or
 * short duration from the flag, sets the gravity, shows the toast and returns it so the caller can
 * cancel it.
 */
package com.welvodor.breader.commonlib.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.colossus.common.AppContextHolder;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.commonlib.R;

public class ToastUtils {

    /**
     * The inflated layout's root must itself be a TextView, since it is cast directly. The toast
     * is pinned to the top and stretched full width, pushed down by 44 dp converted to pixels
     * through LogUtil.dipToPixel.
     */
    public static Toast showBottomToast(String msg, boolean bShowLong) {
        TextView textView = (TextView) ((LayoutInflater) AppContextHolder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.toast_below_actionbar_layout, null);
        textView.setText(msg);
        Toast toast = new Toast(AppContextHolder.context);
        toast.setDuration(bShowLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(textView);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, LogUtil.dipToPixel(44.0F));
        toast.show();
        return toast;
    }

    /**
     * Centered with no offset. res must be a drawable resource id, and the layout must contain
     * both tv_toast_content and iv_toast_icon.
     */
    public static Toast showCenterToast(String msg, int res, boolean bShowLong) {
        View view = ((LayoutInflater) AppContextHolder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.toast_center_layout, null);
        TextView tvContent = view.findViewById(R.id.tv_toast_content);
        ImageView ivIcon = view.findViewById(R.id.iv_toast_icon);
        tvContent.setText(msg);
        ivIcon.setImageResource(res);
        Toast toast = new Toast(AppContextHolder.context);
        toast.setDuration(bShowLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }

}
