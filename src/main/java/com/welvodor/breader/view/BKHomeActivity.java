package com.welvodor.breader.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvodor.breader.R;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.router.Router;

/**
 * 首页：书架与书城两个标签
 */
public class BKHomeActivity extends BKBaseFragmentActivity {

    /** 热修复补丁的最近一次加载结果码 */
    public static int patchLoadCode;

    private TextView[] tabs;
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bk_home_activity);
        tabs = new TextView[]{(TextView) findViewById(R.id.home_tab_bookshelf), (TextView) findViewById(R.id.home_tab_bookstore)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        selectTab(getIntent().getIntExtra("tab", 0));
        Bundle bundle = getIntent().getBundleExtra("home_bundle_key");
        if (bundle != null) {
            Router.navigate(bundle.getString("scheme"), "A5");
        }
    }

    public void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }
}
