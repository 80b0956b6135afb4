/*
 * Implements the superclass's display hooks for a web view: plain messages go to g.a with white
 * and black colours, and choice prompts appear as a list in a bottom sheet. b must run first,
 * because it stores the activity, parent layout and inflater that the other methods read. The
 * sheet dialog is built once and reused, and each showing installs a fresh adapter and cancel
 * listener bound to that call's callback. Tapping a row closes the sheet and sends a Message whose
 * what is the row index, while cancelling sends -1. JavaScript alert, prompt and download hooks
 * are passed to the superclass unchanged.
 */
package com.just.agentweb;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class n extends o {
    /**
     * Built on the first choice sheet and kept for later ones; row click listeners also read it to
     * close the sheet.
     */
    private BottomSheetDialog bottomSheetDialog;
    private WebParentLayout webParentLayout;
    private LayoutInflater layoutInflater;
    /**
     * Set only in b; while it is null, showMessage shows nothing.
     */
    private Activity activity = null;


    /**
     * One row per entry of items; the row position is the value reported through callback, so the
     * order of items fixes what each reply means.
     */
    private RecyclerView.Adapter getAdapter(final String[] items, final Handler.Callback callback) {
        return new RecyclerView.Adapter() {

            public ItemHolder createHolder(ViewGroup parent, int viewType) {
                return new ItemHolder(layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false));
            }


            public void bindHolder(ItemHolder holder, final int i) {

                TypedValue typedValue = new TypedValue();
                // Resolving with resolveRefs true gives a resourceId that setBackgroundResource
                // accepts, so rows use the theme's selectable (pressed) background.
                activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                holder.textView.setBackgroundResource(typedValue.resourceId);
                holder.textView.setText(items[i]);

                holder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // The sheet is closed before the callback runs, so the callback always
                        // sees it already dismissed.
                        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                            bottomSheetDialog.dismiss();
                        }

                        Message message = Message.obtain();
                        // Carries the tapped row index, for example tapping the second of {"Open",
                        // "Copy"} sends what = 1.
                        message.what = i;
                        callback.handleMessage(message);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

            }


            @Override
            public int getItemCount() {
                return items.length;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The cast holds because onCreateViewHolder only ever returns ItemHolder.
                bindHolder((ItemHolder) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }
        };
    }


    private static class ItemHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public ItemHolder(View itemView) {
            super(itemView);
            // text1 is the single TextView inside android.R.layout.simple_list_item_1.
            textView = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }


    private void showMessage(WebView webView, String content) {

        // Returns when b has not run yet or the activity is closing, so nothing is shown on a
        // window that is going away.
        if (activity == null || activity.isFinishing())
            return;
        // Any Throwable from the display call is caught here; it is printed, and also logged
        // through al when al.a() returns true.
        try {
            g.a(webView, content, Snackbar.LENGTH_SHORT, Color.WHITE, Color.parseColor("#000000"), null, -1, null);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
            if (al.a())

                al.a(c, ignore.getMessage());

        }
    }

    private void showChoiceSheet(final WebView webView, final String title, String[] ways, final Handler.Callback callback) {
        // Reads ways[0], so an empty ways array throws ArrayIndexOutOfBoundsException here, before
        // any UI appears.
        al.a(c, "url:" + title + "  ways:" + ways[0]);

        // The fixed id 4097 lets every later call find the same list again through the dialog
        // delegate.
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(activity);
            RecyclerView mRecyclerView = new RecyclerView(activity);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            mRecyclerView.setId(4097);
            bottomSheetDialog.setContentView(mRecyclerView);
        }

        RecyclerView recyclerView = (RecyclerView) bottomSheetDialog.getDelegate().findViewById(4097);
        // Replacing the adapter each time binds this call's ways and callback; the previous
        // adapter and callback are dropped.
        recyclerView.setAdapter(getAdapter(ways, callback));
        // Cancelling (back key or touch outside) reports what = -1, which cannot clash with a row
        // index because rows start at 0.
        bottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.handleMessage(Message.obtain(null, -1));
                }
            }
        });
        bottomSheetDialog.show();
    }


    @Override
    public void a(WebView webView, String title, String content) {
        showMessage(webView, content);
    }


    @Override
    public void a(WebView view, String url, String message, JsResult result) {
        super.a(view, url, message, result);

    }

    @Override
    public void a(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        super.a(view, url, message, defaultValue, result);
    }

    @Override
    public void a(WebView webView, String title, String[] ways, final Handler.Callback callback) {
        showChoiceSheet(webView, title, ways, callback);
    }

    @Override
    public void a(String url, DefaultMsgConfig.DownLoadMsgConfig configs, Handler.Callback callback) {
        super.a(url, configs, callback);
    }


    @Override
    public void a(String content, String type) {
        showMessage(webParentLayout.getWebView(), content);

    }

    @Override
    protected void b(WebParentLayout webLayout, Activity activity) {
        super.b(webLayout, activity);
        this.activity = activity;
        this.webParentLayout = webLayout;
        layoutInflater = LayoutInflater.from(this.activity);
    }

}
