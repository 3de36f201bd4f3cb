/*
 * Titled screen whose TabLayout follows a ViewPager. The adapter gets the two tab titles. The back
 * icon pops the fragment.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.CouponPagerFragmentAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;

import org.xutils.view.annotation.ViewInject;

/**
 * 我的加息券: two tabs, the current-product coupons (流动券, tapped to activate) and the regular
 * investment coupons (定期理财我的券). Each tab loads its own list.
 */
public class CouponFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tab)
    private TabLayout mTab;
    @ViewInject(R.id.viewPager)
    private ViewPager mViewPager;

    public static CouponFragment newInstance() {
        Bundle args = new Bundle();
        CouponFragment fragment = new CouponFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        // A layout of its own, unlike CapitalFragment, which uses fragment_titlebar.
        return R.layout.fragment_coupon;
    }

    @Override
    protected View setStatusBarView() {
        return statusBar;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected boolean statusBarDarkFont() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("加息券");
        mTab.addTab(mTab.newTab());
        mTab.addTab(mTab.newTab());
        // Titles in this order: the first page is the current-product coupons and the second is
        // the regular ones.
        mViewPager.setAdapter(new CouponPagerFragmentAdapter(getChildFragmentManager(), "流动券", "定期理财我的券"));
        // Binding rebuilds the tab row from the adapter's titles. With only two pages, the pager's
        // default offscreen limit of 1 already keeps both pages alive.
        mTab.setupWithViewPager(mViewPager);
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other view id does nothing.
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
        }
    }
}
