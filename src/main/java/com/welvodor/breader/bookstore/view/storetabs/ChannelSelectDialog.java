/*
 * Dialog that lets the user pick which bookstore channels to show. The constructor builds the
 * layout in code: a title, a scrollable column of check boxes that takes the leftover height, and
 * a confirm label. Each time the dialog starts, it requests the channel list, and showChannels
 * rebuilds one check box per channel, pre-checked from the saved selection. Confirming collects
 * the checked channels in server order, closes the dialog and passes them to the listener.
 */
package com.welvodor.breader.bookstore.view.storetabs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.colossus.common.util.LogUtil;
import com.colossus.common.util.PreferenceUtil;
import com.welvodor.breader.bookstore.model.BookstoreChannelModel;
import com.welvodor.breader.bookstore.request.ChannelListRequest;
import com.welvodor.breader.bookstore.view.BookstoreFragment;
import com.welvodor.breader.commonlib.model.ChannelEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 频道定制：列出服务器的频道，勾选后点"确定"交给listener（已选的频道存于"home_channel_key"）
 */
public class ChannelSelectDialog extends Dialog {

    private final Activity activity;
    private final BookstoreFragment.ChannelSelectListener listener;
    private final LinearLayout channelLayout;
    /**
     * channels and checkBoxes are parallel lists: index i of one belongs to index i of the other,
     * and both are refilled together in showChannels.
     */
    private final List<ChannelEntity> channels = new ArrayList<>();
    private final List<CheckBox> checkBoxes = new ArrayList<>();

    public ChannelSelectDialog(Activity activity, BookstoreFragment.ChannelSelectListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels, used for the outer padding and for the gap above the confirm
        // label.
        int padding = LogUtil.dipToPixel(16);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        title.setText("频道定制");
        layout.addView(title);
        ScrollView scrollView = new ScrollView(activity);
        channelLayout = new LinearLayout(activity);
        channelLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(channelLayout);
        // Height 0 with weight 1 lets the scroll area fill whatever height is left between the
        // title and the confirm label.
        layout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView confirm = new TextView(activity);
        confirm.setText("确定");
        confirm.setPadding(0, padding, 0, 0);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every show, so the list is fetched again each time the dialog opens. On
        // failure a toast appears and any boxes from an earlier load stay as they were.
        loadChannels();
    }

    private void loadChannels() {
        new ChannelListRequest(activity, new AdStubCallback() {
            @Override
            public void success(Object o) {
                showChannels(((BookstoreChannelModel) o).channelList);
            }

            @Override
            public void fail(String msg) {
                LogUtil.showToast(msg, false);
            }
        });
    }

    private void showChannels(List<ChannelEntity> list) {
        // 已定制过时勾选定制的频道，否则全选
        Set<String> chosenIds = new HashSet<>();
        // The saved value is a JSON list of ChannelEntity, and only the ids are used for matching.
        String chosen = PreferenceUtil.getString("home_channel_key");
        if (!TextUtils.isEmpty(chosen)) {
            for (ChannelEntity channel : JsonUtil.fromJsonList(chosen, ChannelEntity.class)) {
                chosenIds.add(channel.getId());
            }
        }
        // Cleared first so that a repeated load replaces the boxes instead of adding a second set.
        channels.clear();
        checkBoxes.clear();
        channelLayout.removeAllViews();
        for (ChannelEntity channel : list) {
            CheckBox checkBox = new CheckBox(activity);
            checkBox.setText(channel.getTitle());
            // With no saved selection, or a saved empty list, every box is checked; otherwise only
            // channels whose id was saved are checked. A saved list whose ids match none of the
            // current channels leaves all boxes unchecked.
            checkBox.setChecked(chosenIds.isEmpty() || chosenIds.contains(channel.getId()));
            channelLayout.addView(checkBox);
            channels.add(channel);
            checkBoxes.add(checkBox);
        }
    }

    private void onConfirm() {
        ArrayList<ChannelEntity> selected = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                selected.add(channels.get(i));
            }
        }
        // The dialog is dismissed before the listener runs. The preference is only read in this
        // class, so the selection is handed on without being stored here. With nothing checked,
        // the listener gets an empty list.
        dismiss();
        listener.onChannelsSelected(selected);
    }
}
