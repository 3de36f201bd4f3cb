/*
 * Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter: the listener a
 * TwinklingRefreshLayout calls when a refresh or load-more starts; override what you need.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
