/*
 * Titled screen with a TabLayout bound to a ViewPager. The pager's adapter builds one page per
 * title it is given, and the tabs mirror the pager. The back icon pops the fragment.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.CapitalPagerFragmentAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;

import org.xutils.view.annotation.ViewInject;

/**
 * 资金明细: the current product's flows in four tabs (all flows, money put in, daily income,
 * redeem orders), each a BillFragment page.
 */
public class CapitalFragment extends BaseBackFragment implements View.OnClickListener {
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

    public static CapitalFragment newInstance() {

        // Left empty; this fragment reads no arguments.
        Bundle args = new Bundle();

        CapitalFragment fragment = new CapitalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_titlebar;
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
        title.setText("资金明细");
        // The titles' order is BillFragment's position order.
        mViewPager.setAdapter(new CapitalPagerFragmentAdapter(getChildFragmentManager(), "资金流水", "转入记录", "每日收益", "赎回记录"));
        // With four pages, a limit of 3 keeps every page that has been created alive from any tab,
        // so switching tabs does not rebuild a page and reload its list.
        mViewPager.setOffscreenPageLimit(3);
        // Tab labels and their order come from the adapter's page titles, so changing the four
        // strings above changes the tabs.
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
            // Only the back icon has this fragment as its listener.
            default:
                break;
        }
    }
}
