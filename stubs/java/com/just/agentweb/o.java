// Stand-in for AgentWeb's default UI controller: plain dialogs and toasts for a WebView's prompts.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

/**
 * b(WebParentLayout, Activity) binds the controller to its activity; every prompt needs it and is
 * answered as cancelled (or not shown) without one. Choice callbacks get Message.what = the index
 * chosen, 1 for "go ahead", and -1 for a cancel.
 */
public class o {

    /** Log tag. */
    protected static final String c = "AgentWebUIController";

    private Activity activity;

    /**
     * Binds this controller to the layout holding the WebView and to its activity.
     */
    protected void b(WebParentLayout webLayout, Activity activity) {
        this.activity = activity;
    }

    /**
     * A JavaScript alert; n shows it.
     */
    public void a(WebView webView, String url, String message) {
    }

    /**
     * A JavaScript confirm: OK confirms, Cancel or back cancels.
     */
    public void a(WebView view, String url, String message, final JsResult result) {
        if (!canShow()) {
            result.cancel();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .show();
    }

    /**
     * A JavaScript prompt: a text field filled with defaultValue; OK confirms with its text.
     */
    public void a(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        if (!canShow()) {
            result.cancel();
            return;
        }
        final EditText input = new EditText(activity);
        input.setText(defaultValue);
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .show();
    }

    /**
     * A choice among ways; n shows it.
     */
    public void a(WebView webView, String url, String[] ways, final Handler.Callback callback) {
    }

    /**
     * Asks before a download that must be confirmed: the callback gets 1 to go ahead, -1 on
     * cancel.
     */
    public void a(String url, DefaultMsgConfig.DownLoadMsgConfig config, final Handler.Callback callback) {
        if (!canShow()) {
            answer(callback, -1);
            return;
        }
        DefaultMsgConfig.DownLoadMsgConfig texts = config != null ? config : new DefaultMsgConfig.DownLoadMsgConfig();
        new AlertDialog.Builder(activity)
                .setTitle(texts.getTitle())
                .setMessage(texts.getMessage())
                .setPositiveButton(texts.getDownload(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(callback, 1);
                    }
                })
                .setNegativeButton(texts.getCancel(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(callback, -1);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        answer(callback, -1);
                    }
                })
                .show();
    }

    /**
     * A plain message; n shows it.
     */
    public void a(String message, String type) {
    }

    private boolean canShow() {
        return activity != null && !activity.isFinishing();
    }

    private static void answer(Handler.Callback callback, int what) {
        if (callback != null) {
            callback.handleMessage(Message.obtain(null, what));
        }
    }
}
