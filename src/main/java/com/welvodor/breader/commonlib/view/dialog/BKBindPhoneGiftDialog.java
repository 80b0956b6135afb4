/*
 * Builds a vertical dialog in code offering book vouchers for binding a phone number. "去绑定" routes
 * to the bind-phone page and then dismisses. "关闭" only dismisses. The constructor shows the
 * dialog, so creating one is enough to display it.
 */
package com.welvodor.breader.commonlib.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvodor.breader.commonlib.router.Router;

/**
 * 绑定手机送书券弹窗：点击去绑定打开绑定手机页；创建即显示
 */
public class BKBindPhoneGiftDialog extends Dialog {

    public BKBindPhoneGiftDialog(Activity activity, int scrolls) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        // The scrolls value is inserted as the voucher count in the message.
        text.setText("绑定手机号即送" + scrolls + "书券");
        layout.addView(text);
        TextView bind = new TextView(activity);
        bind.setText("去绑定");
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed after routing, whatever the router does.
                Router.openBindPhone();
                dismiss();
            }
        });
        layout.addView(bind);
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(close);
        // The content must be set before show() below.
        setContentView(layout);
        show();
    }
}
