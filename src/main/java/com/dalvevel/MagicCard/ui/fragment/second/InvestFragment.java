/*
 * Builds the invest screen's tab strip from InvestPagerFragmentAdapter, which gets the icon array
 * and the three titles. It also recolours the selected-tab indicator based on the tab's title.
 * initData must run before initView, because mIcons is handed to the adapter there. The offscreen
 * limit keeps all pages alive, so each tab's state survives switching.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.InvestPagerFragmentAdapter;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.utils.UIUtils;

import org.xutils.view.annotation.ViewInject;

/**
 * Top-level invest screen holding a ViewPager with three tabs: 零钱卡, 定存卡 and 直投.
 */
public class InvestFragment extends BaseMainFragment {

    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.tab)
    private TabLayout mTab;
    @ViewInject(R.id.viewPager)
    private ViewPager mViewPager;

    public static InvestFragment newInstance() {
        Bundle args = new Bundle();
        InvestFragment fragment = new InvestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_invest;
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

    /**
     * Three icon resources, one per page in the same order as the titles given to the adapter.
     */
    int[] mIcons;

    @Override
    protected void initData() {
        super.initData();
        mIcons = new int[]{R.mipmap.ic_invest_tab1, R.mipmap.ic_invest_tab2, R.mipmap.ic_invest_tab3};
    }

    @Override
    protected void initView() {
        super.initView();
        // The tab added here is replaced by setupWithViewPager with the adapter's pages.
        mTab.addTab(mTab.newTab());

        // A limit of 2 keeps all three pages in memory, so switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(2);
        adapter = new InvestPagerFragmentAdapter(getChildFragmentManager(), mIcons, "零钱卡", "定存卡", "直投");
        mViewPager.setAdapter(adapter);
        mTab.setupWithViewPager(mViewPager);
    }

    /**
     * Kept as a field so the pager adapter stays reachable after initView.
     */
    InvestPagerFragmentAdapter adapter;

    @Override
    protected void setListener() {
        super.setListener();
        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The "零钱卡" tabs get one indicator colour and all others another. getText()
                // returning null would throw.
                if (tab.getText().toString().contains("零钱卡")) {
                    mTab.setSelectedTabIndicatorColor(UIUtils.getColor(R.color._5A78FF));
                } else {
                    // Every tab whose title lacks "零钱卡" gets the _FFAA32 colour.
                    mTab.setSelectedTabIndicatorColor(UIUtils.getColor(R.color._FFAA32));
                }
            }

            // Unselect and reselect need no action, because the next selection sets the colour
            // again.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
