// Stand-in for the company library com.colossus.common: a loading dialog that shows itself when built.
package com.colossus.common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Activity activity, String message, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(30, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        if (!activity.isFinishing()) {
            show();
        }
    }
}
