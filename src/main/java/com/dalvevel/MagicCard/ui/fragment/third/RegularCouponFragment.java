/*
 * Shows the logged-in user's regular-interest coupons as a paged list with pull-to-refresh and
 * scroll-to-load-more. getData posts for one page of 20 sorted by is_use. On an OK reply it stores
 * the page in bean and calls setData, which either appends the rows or replaces the list. bean
 * holds the last OK page, and its curPage and maxPage decide whether load-more asks for another
 * page. The first page is fetched only while bean is still null, when the fragment becomes visible
 * or at lazy init.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.RegularCouponAdapter;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.RegularCouponBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class RegularCouponFragment extends BaseMainFragment {

    //定期理财我的券
    public static RegularCouponFragment newInstance() {
        Bundle args = new Bundle();
        RegularCouponFragment fragment = new RegularCouponFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    private RegularCouponAdapter adapter;
    /**
     * Last successful page reply, or null until the first OK reply; the visibility hooks use that
     * null to tell whether the first page still needs loading.
     */
    private RegularCouponBean bean;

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
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull-to-refresh reloads page 1 with isLoad false, so setData replaces the rows
                // rather than appending them.
                getData(false, 1);
            }

        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (null == bean) {
            getData(false, 1);
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        if (null == bean) {
            getData(false, 1);
        }
    }

    /**
     * isLoad selects append (true) or replace (false) in setData, and num is the page number,
     * starting at 1. Each outcome ends the refresh spinner and settles the adapter's load-more
     * footer: complete on a reply, fail on a transport error, ended when onLogin fires.
     */
    private void getData(boolean isLoad, int num) {
        HttpUtils.postRequest(_mActivity, "userRegularInterestCoupons/listLoggedUserRegularInterestCoupon?pageSize=20&pageNum=" + num + "&sortField=is_use&sortOrder=1", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                RegularCouponBean reply = GsonUtils.json2Bean(data, RegularCouponBean.class);
                if (reply.code.equals("OK")) {
                    bean = reply;
                    setData(isLoad);
                } else {
                    ToastUtils.showShort(reply.message);
                }
                // Runs for OK and non-OK replies alike, so a rejected request still clears the
                // spinner; a non-OK reply leaves bean unchanged.
                refreshLayout.finishRefreshing();
                if (null != adapter) adapter.loadMoreComplete();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null) {
                    ToastUtils.showShort(t.getMessage());
                }
                refreshLayout.finishRefreshing();
                if (null != adapter) adapter.loadMoreFail();
            }

            @Override
            public void onLogin() {
                refreshLayout.finishRefreshing();
                if (null != adapter) adapter.loadMoreEnd();
            }
        });
    }

    private void setData(boolean isLoad) {
        // Rows are used only when data and rows are both present; otherwise the list is left as it
        // is.
        if (null != bean && bean.data != null && bean.data.rows != null) {
            if (isLoad) {
                adapter.addData(bean.data.rows);
            } else {
                // The layout manager, adapter and listeners are set up once, on the first replace;
                // later replaces call setNewData on the same adapter.
                if (null == adapter) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    adapter = new RegularCouponAdapter(R.layout.item_regular_coupon_layout, bean.data.rows);
                    adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
                    // setPreLoadNumber(1) makes the adapter ask for the next page when the list is
                    // one item from its end rather than at the very end.
                    adapter.setPreLoadNumber(1);
                    recyclerView.setAdapter(adapter);
                    addListener();
                } else {
                    adapter.setNewData(bean.data.rows);
                }
            }
        }
    }

    //设置刷新样式
    private void setRefreshStyle() {
        // Paging comes from the adapter's load-more, so the refresh layout's own load-more is
        // turned off and it handles only pull-down refresh.
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout headerView = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);
        //不允许下拉到底部回弹的效果
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setTargetView(recyclerView);
    }

    private void addListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // curPage and maxPage come from the last page stored in bean. With curPage 2 and
                // maxPage 3, page 3 is requested and appended; with curPage 3 the footer is marked
                // ended and no request is made.
                int curPage = bean.data.curPage;
                if (curPage < bean.data.maxPage) {
                    getData(true, curPage + 1);
                } else {
                    adapter.loadMoreEnd();
                }
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }


}
