/*
 * A title-bar screen that hosts three investment-card pages as child fragments in a ViewPager,
 * with a TabLayout bound to the pager. The status bar view is handed to the base class for
 * immersion with dark status-bar text, and the back button pops this fragment.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.MyInvestPagerFragmentAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;

import org.xutils.view.annotation.ViewInject;

public class MyInvestFragment extends BaseBackFragment implements View.OnClickListener{
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tab)
    private TabLayout mTab;
    @ViewInject(R.id.viewPager)
    private ViewPager mViewPager;

    public static MyInvestFragment newInstance() {

        Bundle args = new Bundle();

        MyInvestFragment fragment = new MyInvestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_titlebar;
    }

    @Override
    protected View setStatusBarView() {
        // The injected status bar view is returned so the base class can pad it under the
        // immersive status bar.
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
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("我的投资");
        mTab.addTab(mTab.newTab());
        // The strings passed to the pager adapter are used as the titles of its pages.
        mViewPager.setAdapter(new MyInvestPagerFragmentAdapter(getChildFragmentManager(), "零钱卡", "定存卡", "魔卡直投"));
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps the selected
        // tab and the page in step.
        mTab.setupWithViewPager(mViewPager);
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
            default:
                break;
        }
    }
}
