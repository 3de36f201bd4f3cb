/*
 * Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter: the listener a
 * TwinklingRefreshLayout calls when a refresh starts.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }
}
