/*
 * Receives the refresh and load-more events of a PullToRefreshLayout, which passes itself to each
 * callback.
 */
package fr.landato.sleep.listener;

import fr.landato.sleep.customview.PullToRefreshLayout;

public interface OnRefreshListener {
    /**
     * 下拉刷新
     */
    void onRefresh(PullToRefreshLayout pullToRefreshLayout);
    /**
     * 上拉加载
     */
    void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
}
