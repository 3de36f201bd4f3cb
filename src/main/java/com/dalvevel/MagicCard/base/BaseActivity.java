package com.dalvevel.MagicCard.base;

import android.os.Bundle;

import org.xutils.x;

import me.yokeyword.fragmentation_swipeback.SwipeBackActivity;

/**
 * Sets the content view from setLayoutId(), injects the @ViewInject fields, then runs initData(),
 * initView() and setListener() in that order.
 */
public abstract class BaseActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayoutId());
        // Injection comes after setContentView so the @ViewInject views exist, and before initData
        // so the hooks can use them.
        x.view().inject(this);
        initData();
        initView();
        setListener();
    }

    protected abstract int setLayoutId();

    /**
     * These hooks are empty by default; subclasses override only what they need.
     */
    protected void initData() {
    }

    protected void initView() {
    }

    protected void setListener() {
    }
}
