/*
 * Stand-in for TwinklingRefreshLayout's ProgressLayout header: a round spinner that grows in while
 * the list is pulled down, spins while refreshing and disappears when reset.
 */
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lcodecore.tkrefreshlayout.IHeaderView;

/**
 * Built on the platform's indeterminate ProgressBar, which keeps spinning even while only pulled,
 * unlike the library's header, which draws a material progress ring whose arc follows the pull.
 */
public class ProgressLayout extends FrameLayout implements IHeaderView {
    private final ProgressBar spinner;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        addView(spinner, new LayoutParams(size, size, Gravity.CENTER));
        reset();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        float scale = Math.min(1f, fraction);
        spinner.setVisibility(VISIBLE);
        spinner.setScaleX(scale);
        spinner.setScaleY(scale);
        spinner.setRotation(360f * fraction);
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        spinner.setVisibility(VISIBLE);
        spinner.setScaleX(1f);
        spinner.setScaleY(1f);
    }

    @Override
    public void reset() {
        spinner.setVisibility(INVISIBLE);
    }
}
