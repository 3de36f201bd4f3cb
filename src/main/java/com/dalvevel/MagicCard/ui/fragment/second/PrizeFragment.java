/*
 * Lets the user pick a reward from two tabs, red packets and interest coupons, hosted in a
 * ViewPager. The pager's adapter receives the url, type, term and invest amount passed to
 * newInstance. A selection arrives as a PackageEvent or CouponEvent on the global EventBus, which
 * this fragment listens to from initData until onDestroyView. The matching handler returns the
 * chosen bean as the fragment result under "data", using the event's result code, and then closes
 * this screen.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.PrizePagerFragmentAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.event.CouponEvent;
import com.dalvevel.MagicCard.event.PackageEvent;
import com.dalvevel.MagicCard.utils.TabLayoutUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：使用奖励
 */

public class PrizeFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.tab)
    private TabLayout mTab;
    @ViewInject(R.id.viewPager)
    private ViewPager mViewPager;
    private String type;
    private String url;
    private int term;
    private String investMoney;

    /**
     * term is stored under the key "id" and type under "data", and initData reads them back with
     * those same keys.
     */
    public static PrizeFragment newInstance(String url, String type, int term, String investMoney) {
        Bundle bundle = new Bundle();
        bundle.putString("data", type);
        bundle.putString("url", url);
        bundle.putInt("id", term);
        bundle.putString("investMoney", investMoney);
        PrizeFragment fragment = new PrizeFragment();
        fragment.setArguments(bundle);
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
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);//注册EventBus，必须和Subscribe成对出现，否则会崩溃。同时接收事件的方法必须是public
        type = getArguments().getString("data");
        url = getArguments().getString("url");
        term = getArguments().getInt("id");
        investMoney = getArguments().getString("investMoney");
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("使用奖励");
        mTab.addTab(mTab.newTab());
        mTab.addTab(mTab.newTab());
        // setupWithViewPager replaces the two tabs added above with tabs built from the adapter's
        // pages.
        mViewPager.setAdapter(new PrizePagerFragmentAdapter(getChildFragmentManager(), url, type, term, investMoney, "红包", "加息券"));
        mTab.setupWithViewPager(mViewPager);
        // Posted so the indicator is adjusted only after the tab layout has been measured and laid
        // out.
        mTab.post(new Runnable() {
            @Override
            public void run() {
                TabLayoutUtils.setIndicator(mTab, 45, 45);
            }
        });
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
        }
    }

    /**
     * Any PackageEvent on the default bus while this fragment is registered returns its bean to
     * the caller and pops. setCouponResult does the same for CouponEvent.
     */
    @Subscribe
    public void setPackageResult(PackageEvent event) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", event.bean);
        setFragmentResult(event.resultCode, bundle);
        pop();
    }

    @Subscribe
    public void setCouponResult(CouponEvent event) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", event.bean);
        setFragmentResult(event.resultCode, bundle);
        pop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
