/*
 * Detail screen for one direct-invest row, which arrives as the Parcelable "data" argument and is
 * passed on to DirectInvestMainFragmentAdapter. The adapter fills a ViewPager with three tabs:
 * project details, picture material and investment records. The fragment registers with the
 * default EventBus in initData and unregisters in onDestroyView. Between those calls it pops
 * itself on the back button or whenever a DirectFragmentPopEvent is posted.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.DirectInvestMainFragmentAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.DirectInvestBean;
import com.dalvevel.MagicCard.event.DirectFragmentPopEvent;
import com.dalvevel.MagicCard.utils.TabLayoutUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

public class DirectInvestMainFragment extends BaseBackFragment implements View.OnClickListener {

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

    public static DirectInvestMainFragment newInstance(DirectInvestBean.DataBean.RowsBean data) {
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        DirectInvestMainFragment fragment = new DirectInvestMainFragment();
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
    protected void initData() {
        super.initData();
        // Paired with the unregister in onDestroyView, so popFragment receives events only while
        // the view exists.
        EventBus.getDefault().register(this);
        // Must run before initView, because the row is handed to the pager adapter there.
        rowsBean = (DirectInvestBean.DataBean.RowsBean) getArguments().get("data");
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("魔卡直投");
        // These three blank tabs are removed by setupWithViewPager below, which rebuilds the tabs
        // from the adapter's titles.
        mTab.addTab(mTab.newTab());
        mTab.addTab(mTab.newTab());
        mTab.addTab(mTab.newTab());

        // A limit of 2 keeps all three pages alive, so switching tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new DirectInvestMainFragmentAdapter(getChildFragmentManager(), rowsBean, "项目详情", "图片资料", "投资记录"));
        mTab.setupWithViewPager(mViewPager);

        // Deferred with post so the indicator is adjusted after setupWithViewPager has created the
        // real tabs and the strip has been through a layout pass.
        mTab.post(new Runnable() {
            @Override
            public void run() {
                TabLayoutUtils.setIndicator(mTab, 20, 20);
            }
        });
    }

    private DirectInvestBean.DataBean.RowsBean rowsBean;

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
     * Lets other code close this screen by posting a DirectFragmentPopEvent on the default bus.
     */
    @Subscribe
    public void popFragment(DirectFragmentPopEvent event) {
        pop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
