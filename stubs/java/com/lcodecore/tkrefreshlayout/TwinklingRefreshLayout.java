/*
 * Stand-in for TwinklingRefreshLayout 1.0x: a RelativeLayout around a scrolling list (its children
 * stay its direct children). Pulling down while the target view is at its top, past the header
 * height, or startRefresh() from code, shows the header and calls the listener's onRefresh once,
 * until finishRefreshing(). Its load-more is never enabled by the app, so it has none; over-scroll
 * bounce is not drawn.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

/**
 * Header and content jump straight to their positions: startRefresh() and finishRefreshing() move
 * them at once, where the library slides the header in and out with an animation.
 */
public class TwinklingRefreshLayout extends RelativeLayout {
    private RefreshListenerAdapter listener;
    private IHeaderView headerView;
    private FrameLayout headerContainer;
    private View targetView;
    private View fixedExHeader;

    private boolean enableRefresh = true;
    private boolean enableOverScroll = true;
    private boolean floatRefresh;
    private float headerHeight;
    private float maxHeadHeight;

    private boolean refreshing;

    private final int touchSlop;
    private float startY;
    private int pull; // 0 none, 1 pulling down, -1 pulling up
    private float pullOffset;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(60);
        maxHeadHeight = dp(120);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    public void setHeaderView(IHeaderView header) {
        if (headerContainer == null) {
            headerContainer = new FrameLayout(getContext());
            headerContainer.setVisibility(GONE);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) headerHeight);
            lp.addRule(ALIGN_PARENT_TOP);
            addView(headerContainer, lp); // added last, so it floats over the content
        }
        headerContainer.removeAllViews();
        headerView = header;
        headerContainer.addView(header.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        header.reset();
    }

    /** A view fixed above the content; the content is laid out below it. */
    public void addFixedExHeader(View view) {
        fixedExHeader = view;
        if (view.getId() == NO_ID) {
            view.setId(View.generateViewId());
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerContainer) {
                ((LayoutParams) child.getLayoutParams()).addRule(BELOW, view.getId());
            }
        }
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_TOP);
        addView(view, 0, lp);
    }

    public void setTargetView(View view) {
        targetView = view;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    /**
     * Ignores its argument, so no load-more footer can be turned on; in the library this switches
     * load-more on or off.
     */
    public void setEnableLoadmore(boolean enable) {
    }

    public void setEnableOverScroll(boolean enable) {
        enableOverScroll = enable;
    }

    /** true: the header floats over the content; false: the content moves down with it. */
    public void setFloatRefresh(boolean isFloat) {
        floatRefresh = isFloat;
    }

    /** In dp. */
    public void setHeaderHeight(float height) {
        headerHeight = dp(height);
        if (headerContainer != null) {
            headerContainer.getLayoutParams().height = (int) headerHeight;
            headerContainer.requestLayout();
        }
    }

    /** In dp: the farthest the header can be pulled. */
    public void setMaxHeadHeight(float height) {
        maxHeadHeight = dp(height);
    }

    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        moveHeader(headerHeight);
        headerView.startAnim(maxHeadHeight, headerHeight);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /** Ends the refresh; harmless when none is running. */
    public void finishRefreshing() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        moveHeader(0);
    }

    /** Shows the header pulled down by offset px (0 hides it). */
    private void moveHeader(float offset) {
        if (headerView == null) {
            setHeaderView(new ProgressLayout(getContext()));
        }
        headerContainer.setVisibility(offset > 0 ? VISIBLE : GONE);
        float top = fixedExHeader == null ? 0 : fixedExHeader.getHeight();
        headerContainer.setTranslationY(top + offset - headerHeight);
        View content = content();
        if (!floatRefresh && content != null) {
            content.setTranslationY(offset);
        }
        if (offset <= 0) {
            headerView.reset();
        }
    }

    private View content() {
        if (targetView != null) {
            return targetView;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerContainer && child != fixedExHeader) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == 0 && !refreshing) {
            float dy = ev.getY() - startY;
            View content = content();
            if (dy > touchSlop && enableRefresh && (content == null || !content.canScrollVertically(-1))) {
                pull = 1;
            }
            if (pull != 0) {
                startY = ev.getY(); // the pull is measured from here
            }
        }
        return pull != 0 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pull = 0;
                return enableRefresh;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) {
                    onInterceptTouchEvent(ev);
                } else if (pull == 1) {
                    // The header follows the finger one to one, up to maxHeadHeight, where the
                    // library damps the pull so that the header moves less than the finger.
                    pullOffset = Math.max(0, Math.min(maxHeadHeight, ev.getY() - startY));
                    moveHeader(pullOffset);
                    headerView.onPullingDown(pullOffset / headerHeight, maxHeadHeight, headerHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP && pullOffset >= headerHeight;
                if (pull == 1) {
                    if (released) {
                        startRefresh();
                    } else {
                        moveHeader(0);
                    }
                }
                pull = 0;
                pullOffset = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
