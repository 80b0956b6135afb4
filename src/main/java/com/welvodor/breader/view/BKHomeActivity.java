/*
 * Hosts the bookshelf and bookstore tabs and drives the shared PopupManager queue from the
 * activity lifecycle. onCreate attaches itself as the queue's listener, hands over any route from
 * the launching intent and selects the first tab, and only then marks the queue ready; onResume
 * lets the queue go on and onDestroy detaches it. A tab switch creates that tab's fragment the
 * first time, hides the other one in the same transaction, and passes the tab index to the queue
 * as its mode. Guide callbacks from the queue go into a first-in-first-out list and are shown one
 * at a time as an overlay on the content view.
 */
package com.welvodor.breader.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvodor.breader.R;
import com.welvodor.breader.bookshelf.view.BookshelfFragment;
import com.welvodor.breader.bookstore.view.BookstoreFragment;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.FlagPrefs;
import com.welvodor.breader.commonlib.external.PopupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：书架与书城两个标签
 */
public class BKHomeActivity extends BKBaseFragmentActivity implements PopupManager.PopupListener {

    /** 热修复补丁的最近一次加载结果码 */
    public static int patchLoadCode;

    private TextView[] tabs;
    /**
     * -1 means no tab yet, so the first selectTab call, even for index 0, is not skipped by the
     * equality check.
     */
    private int currentTab = -1;
    /**
     * Index 0 is the bookshelf and 1 the bookstore (see createFragment); an entry stays null until
     * its tab is first selected.
     */
    private Fragment[] fragments = new Fragment[2];
    /** 引导文字：第一条在引导层上，其余等它关闭（PopupManager 会紧接着交来下一条引导） */
    private final List<Integer> guides = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bk_home_activity);
        // 弹窗队列：推送带来的链接先打开，再依次弹新人、绑手机礼包、运营活动与引导
        PopupManager.getInstance().attach(this, this);
        Bundle bundle = getIntent().getBundleExtra("home_bundle_key");
        if (bundle != null) {
            // The route is set before setReady at the end of onCreate, so it is already queued
            // when the queue is allowed to run.
            PopupManager.getInstance().setRoute(bundle.getString("scheme"), "A5");
        }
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
        // The extra defaults to the bookshelf; it must be 0 or 1, the length of fragments.
        selectTab(getIntent().getIntExtra("tab", 0));
        // Marked ready last, after the tab, and with it the queue's mode, has been set.
        PopupManager.getInstance().setReady(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PopupManager.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        PopupManager.getInstance().detach();
        super.onDestroy();
    }

    public void selectTab(int index) {
        // Reselecting the current tab does nothing, so the fragment is not shown again and the
        // queue's mode is not reset.
        if (index == currentTab) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        showFragment(index);
        // Called after the fragment is shown, so the queue learns of the new tab only once its
        // page is in place.
        PopupManager.getInstance().setMode(index);
    }

    /** 标签页的 Fragment 在 home_content 里显示/隐藏，可见性经 setUserVisibleHint 告诉懒加载的 Fragment */
    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // Pages being hidden are told they are invisible before the transaction runs.
            if (i != index && fragments[i] != null) {
                fragments[i].setUserVisibleHint(false);
                transaction.hide(fragments[i]);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            if (fragments[index] != null) {
                transaction.add(R.id.home_content, fragments[index]);
            }
        } else {
            transaction.show(fragments[index]);
        }
        // Committing now attaches a newly added fragment before setUserVisibleHint(true) below;
        // the state-loss variant also lets this run from onNewIntent after the state has been
        // saved.
        transaction.commitNowAllowingStateLoss();
        if (fragments[index] != null) {
            fragments[index].setUserVisibleHint(true);
        }
    }

    private Fragment createFragment(int index) {
        // Any index other than 0 gives the bookstore fragment.
        return index == 0 ? new BookshelfFragment() : new BookstoreFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without a tab extra the current tab is passed, which selectTab then ignores.
        selectTab(intent.getIntExtra("tab", currentTab));
        // 首页已在运行时到达的推送链接同样排在弹窗队列最前
        Bundle bundle = intent.getBundleExtra("home_bundle_key");
        if (bundle != null) {
            PopupManager.getInstance().setRoute(bundle.getString("scheme"), "A5");
            // Marked ready again so the queue takes up the route just set.
            PopupManager.getInstance().setReady(true);
        }
    }

    @Override
    public void onBackPressed() {
        // 书架编辑模式下返回键先交给书架（删除选中的书并退出编辑模式）
        if (currentTab == 0 && ((BookshelfFragment) fragments[0]).handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCoachMark() {
        // PopupManager 每次启动都交来引导标记，只在第一次启动时显示
        if (!FlagPrefs.getBoolean("KEY_HAS_SHOWN_COACH_MARK", false)) {
            // The flag is written before the layer shows, so any later call, even while this layer
            // is still open, adds nothing.
            FlagPrefs.putBoolean("KEY_HAS_SHOWN_COACH_MARK", true);
            showGuide(R.string.home_guide_coach_mark);
        }
    }

    @Override
    public void onBookshelfGuide() {
        // No flag is checked here, so each call queues one more guide.
        showGuide(R.string.home_guide_bookshelf);
    }

    @Override
    public void onBookstoreGuide() {
        showGuide(R.string.home_guide_bookstore);
    }

    private void showGuide(int textRes) {
        guides.add(textRes);
        // Only the first guide opens a layer; later ones wait. For example, a bookshelf guide that
        // arrives while the coach mark is open makes the size 2, so it waits until the close click
        // removes index 0 and shows it.
        if (guides.size() == 1) {
            showGuideLayer();
        }
    }

    /** 引导层盖在首页上，点按钮关闭，再显示排在后面的引导 */
    private void showGuideLayer() {
        // The activity's content frame, so the layer covers both tabs.
        final ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // Inflated with content as parent only for its layout params; addView below attaches it
        // once its text and click handler are set.
        final View layer = getLayoutInflater().inflate(R.layout.bk_home_guide_layer, content, false);
        ((TextView) layer.findViewById(R.id.home_guide_text)).setText(guides.get(0));
        layer.findViewById(R.id.home_guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(layer);
                // Index 0 is always the guide on screen, because only showGuideLayer reads the
                // list and it always reads the head.
                guides.remove(0);
                if (!guides.isEmpty()) {
                    // The next guide, in arrival order, gets a freshly inflated layer.
                    showGuideLayer();
                }
            }
        });
        content.addView(layer);
    }
}
