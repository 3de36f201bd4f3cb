/*
 * Stand-in for TwinklingRefreshLayout's IHeaderView: the refresh header a TwinklingRefreshLayout
 * shows while pulled down and while refreshing.
 */
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    /** Being pulled: fraction = pulled distance / header height (may exceed 1). */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    /** A refresh is running. */
    void startAnim(float maxHeadHeight, float headHeight);

    /** Back to rest (refresh finished or pull cancelled). */
    void reset();
}
