/*
 * Shows the logged-in user's coupon list as a paged, pull-to-refresh RecyclerView, with a header
 * showing their summed coupon value. Two independent requests start together, once after the enter
 * animation and again on each pull-to-refresh: a page-1 list fetch and a sum fetch. An OK list
 * reply is stored in bean and handed to setData. On the first OK reply, setData builds the
 * adapter, header and load-more listener; later replies replace or append rows. Load-more reads
 * bean's curPage and maxPage to pick the next page.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.PacketAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BonusMoneyBean;
import com.dalvevel.MagicCard.bean.WalletListBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.utils.UIUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * <p>红包
 */

public class PacketFragment extends BaseBackFragment implements View.OnClickListener {
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    /**
     * Null until the first OK list reply with non-null rows arrives, so every callback checks it
     * before use.
     */
    private PacketAdapter adapter;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Last OK list reply; the load-more listener reads its curPage and maxPage, so paging advances
     * only when a reply is OK.
     */
    private WalletListBean bean;
    /**
     * Assigned before its code is checked, so it holds the latest sum reply even when that reply
     * is not OK.
     */
    private BonusMoneyBean moneyBean;
    /**
     * Set only in addHeaderView, so it stays null until the adapter and header exist.
     */
    private TextView tv_allMoney;

    public static PacketFragment newInstance() {
        Bundle args = new Bundle();
        PacketFragment fragment = new PacketFragment();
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
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // A refresh always asks for page 1 with isLoad false, so setData replaces the rows
                // rather than appending them.
                getData(false, 1);
                getMoneyData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The first load waits for the enter animation to end rather than starting in initData.
        getData(false, 1);
        getMoneyData();
    }

    private void getData(final boolean isLoad, int pageNum) {
        // Only pageNum varies in this request; the page size is fixed at 20.
        HttpUtils.postRequest(_mActivity, "userCoupons/listLoggedUserCoupon?pageSize=20&pageNum=" + pageNum + "&sortField=is_use&sortOrder=1", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                // The shared bean is replaced only when the code is "OK", so later paging reads
                // the last OK response.
                WalletListBean reply = GsonUtils.json2Bean(data, WalletListBean.class);
                if (reply.code.equals("OK")) {
                    bean = reply;
                    setData(isLoad);
                } else {
                    ToastUtils.showShort(reply.message);
                }
                // Both the refresh spinner and load-more are stopped whether the code is OK or
                // not.
                refreshLayout.finishRefreshing();
                if (adapter != null) {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null) {
                    ToastUtils.showShort(t.getMessage());
                }
                refreshLayout.finishRefreshing();
                if (adapter != null) {
                    // loadMoreEnd, unlike loadMoreComplete, marks the list as finished, so a
                    // failed or login-required page stops further paging.
                    adapter.loadMoreEnd();
                }
            }

            @Override
            public void onLogin() {
                refreshLayout.finishRefreshing();
                if (adapter != null) {
                    adapter.loadMoreEnd();
                }
            }
        });
    }

    private void getMoneyData() {
        HttpUtils.getRequest(_mActivity, "userCoupons/sumLoggedValue", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                moneyBean = GsonUtils.json2Bean(data, BonusMoneyBean.class);
                if (moneyBean.code.equals("OK")) {
                    // If the header is not built yet, addHeaderView applies this value from
                    // moneyBean later instead.
                    if (tv_allMoney != null)
                        tv_allMoney.setText(NumberUtils.round(moneyBean.data)+"");
                } else {
                    ToastUtils.showShort(moneyBean.message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null) {
                    ToastUtils.showShort(t.getMessage());
                }
            }

            @Override
            public void onLogin() {

            }
        });
    }

    private void setRefreshStyle() {
        // The refresh layout handles only pull-down; paging comes from the adapter's load-more
        // listener.
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        // The header rests at a height of 140 and can be pulled to at most 240.
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setTargetView(recyclerView);
    }

    private void setData(boolean isLoad) {
        // A reply with no data or no rows leaves the list and adapter unchanged.
        if (bean != null && bean.data != null && bean.data.rows != null) {
            if (isLoad) {
                // isLoad is true only on load-more, which is registered after the adapter is
                // created, so adapter is non-null here.
                adapter.addData(bean.data.rows);
            } else {
                if (adapter == null) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    // The adapter is created once; later refreshes go through setNewData, so the
                    // header and listeners are not added again.
                    adapter = new PacketAdapter(R.layout.item_packet_layout, bean.data.rows);
                    adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
                    // Load-more fires when the list is scrolled to within one item of its end.
                    adapter.setPreLoadNumber(1);
                    recyclerView.setAdapter(adapter);
                    // The header is added after the adapter is attached, so tv_allMoney stays null
                    // until the first list data arrives.
                    addHeaderView();
                    addListener();
                } else {
                    adapter.setNewData(bean.data.rows);
                }
            }
        }
    }

    private void addHeaderView() {
        int count = adapter.getHeaderLayoutCount();
        // Prevents a second header if this method runs again for the same adapter.
        if (count == 0) {
            View headView = View.inflate(_mActivity, R.layout.header_public_layout, null);
            LinearLayout titlebar = headView.findViewById(R.id.titlebar);
            ImageView back = headView.findViewById(R.id.back);
            TextView title = headView.findViewById(R.id.title);
            View line = headView.findViewById(R.id.line);
            titlebar.setBackgroundColor(UIUtils.getColor(R.color.transparent));
            back.setImageDrawable(UIUtils.getDrawable(R.mipmap.ic_back_w));
            title.setTextColor(UIUtils.getColor(R.color.white));
            title.setText("红包");
            line.setBackgroundColor(UIUtils.getColor(R.color.transparent));
            tv_allMoney = headView.findViewById(R.id.tv_allMoney);
            // The sum reply may have come back before the header existed; this applies it now.
            if (moneyBean != null)
                tv_allMoney.setText(NumberUtils.round(moneyBean.data)+"");
            back.setOnClickListener(this);
            adapter.addHeaderView(headView);
        }
    }

    private void addListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // For example, with curPage 2 and maxPage 3, page 3 is requested and appended.
                // With curPage 3, loadMoreEnd stops paging.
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
}
