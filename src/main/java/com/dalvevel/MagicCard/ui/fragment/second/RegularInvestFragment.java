/*
 * Shows a vertical list of enabled regular investment plans from "mkPlans/listEnablePlan" with a
 * page size of 20, and pull-to-refresh reloads page 1. Each parsed response is kept in the bean
 * field. The first visible callback fetches only while bean is still null. setData builds the
 * RecyclerView adapter on the first usable response and replaces its rows after that. A click on a
 * row's child view posts an activity-scoped event carrying that plan, so the host opens the order
 * screen. Every network callback stops the refresh header.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.RegularInvestAdapter;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.RegularInvestBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class RegularInvestFragment extends BaseMainFragment {

    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;

    /**
     * Stays null until the first non-append response with a REGULAR list; setData uses that null
     * to choose between building the adapter and replacing its data.
     */
    private RegularInvestAdapter adapter;
    /**
     * Overwritten on every successful callback, even when the server code is not "OK", so
     * onSupportVisible stops fetching once any response has been parsed.
     */
    private RegularInvestBean bean;

    /**
     * The arguments Bundle is empty; no parameters are passed to this fragment.
     */
    public static RegularInvestFragment newInstance() {
        // 可以定义一些参数
        Bundle args = new Bundle();

        RegularInvestFragment fragment = new RegularInvestFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int setLayoutId() {
        return R.layout.recyclerview_layout;
    }

    @Override
    protected View setStatusBarView() {
        return null;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    protected boolean statusBarDarkFont() {
        return false;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // A pull-down always asks for page 1 with isLoad false, so setData replaces the list
        // instead of appending to it.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getData(false, 1);
            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Only fetches while nothing has been parsed yet, so coming back to this screen keeps the
        // current list until the user pulls to refresh.
        if (bean == null)
            getData(false, 1);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public boolean onBackPressedSupport() {
       return false;
    }

    /**
     * isLoad chooses between appending and replacing rows; pageNum goes into the query, so 2 gives
     * "mkPlans/listEnablePlan?pageSize=20&pageNum=2". Every call in this file passes false and 1.
     */
    private void getData(final boolean isLoad, int pageNum) {
        HttpUtils.postRequest(_mActivity, "mkPlans/listEnablePlan?pageSize=20&pageNum=" + pageNum, new LoadHandler() {

            @Override
            public void onSuccess(String data) {
                bean = GsonUtils.json2Bean(data, RegularInvestBean.class);
                // Only a code of "OK" updates the list; any other code shows the server message as
                // a toast.
                if (bean.code.equals("OK"))
                    setData(isLoad);
                else
                    ToastUtils.showShort(bean.message);
                // The refresh is finished after handling in all three callbacks, so the header
                // spinner stops on success, failure and login alike.
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null)
                    ToastUtils.showShort(t.getMessage());
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onLogin() {
                refreshLayout.finishRefreshing();
            }
        });
    }

    private void setData(boolean isLoad) {
        // This single if covers the whole if/else below, so a response without a REGULAR list
        // leaves the adapter and the screen unchanged.
        if (bean != null && bean.data != null && bean.data.REGULAR != null)
            if (isLoad) {
                // The append branch assumes the adapter already exists from an earlier replace
                // load.
                adapter.addData(bean.data.REGULAR);
            } else {
                if (adapter == null) {
                    // The first usable response sets up the layout manager, adapter and click
                    // listener, so addListener runs only once.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    adapter = new RegularInvestAdapter(R.layout.item_regular_invest_layout, bean.data.REGULAR);
                    // Sets BaseQuickAdapter's load-more pre-load threshold to one item from the
                    // end of the list.
                    adapter.setPreLoadNumber(1);
                    recyclerView.setAdapter(adapter);
                    addListener();
                } else {
                    // Later refreshes swap the whole data set into the existing adapter.
                    adapter.setNewData(bean.data.REGULAR);
                }
            }
    }

    private void setRefreshStyle() {
        // Load-more on the refresh layout is off, so pull-down refresh is the only gesture; the
        // floating header is 140 high and can be dragged to 240.
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setTargetView(recyclerView);
    }

    private void addListener() {
        // Child clicks cast the tapped item to REGULARBean and post a StartBrotherEvent on the
        // activity-scoped bus, so the activity that owns this fragment handles navigation to
        // OrderInvestFragment.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // This local bean hides the field of the same name; it holds only the tapped plan.
                RegularInvestBean.DataBean.REGULARBean bean = (RegularInvestBean.DataBean.REGULARBean) adapter.getItem(position);
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(OrderInvestFragment.newInstance(bean)));
            }
        });
    }
}
