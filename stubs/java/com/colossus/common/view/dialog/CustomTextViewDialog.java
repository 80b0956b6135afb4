// Stand-in for the company library com.colossus.common: a message dialog with two buttons.
package com.colossus.common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomTextViewDialog extends Dialog {

    private final TextView message;
    private final Button positive;
    private final Button negative;

    public CustomTextViewDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 20);
        message = new TextView(activity);
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(activity);
        negative = new Button(activity);
        positive = new Button(activity);
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
        buttons.addView(negative);
        buttons.addView(positive);
        layout.addView(buttons);
        setContentView(layout);
    }

    public void setMessage(int resId) {
        message.setText(resId);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setPositiveButton(int resId, View.OnClickListener listener) {
        positive.setText(resId);
        positive.setOnClickListener(listener);
        positive.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(int resId, View.OnClickListener listener) {
        negative.setText(resId);
        negative.setOnClickListener(listener);
        negative.setVisibility(View.VISIBLE);
    }
}
