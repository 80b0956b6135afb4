// Stand-in for the company library com.colossus.common: the pull-to-refresh listener.
package com.colossus.common.view.PullRefresh;

public interface PullRefreshListener {

    /** The user pulled the content down past the threshold and let go. */
    void onPullRefresh();

    /** refreshComplete() ended the refresh. */
    void onPullRefreshComplete();
}
