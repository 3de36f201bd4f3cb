/*
 * Shows one of four bill lists, chosen by the position passed to newInstance, in a pull-to-refresh
 * RecyclerView that pages through results. Page 1 is loaded when the enter animation ends and
 * again on each pull-down; the first OK reply builds the adapter and load-more listener, later
 * page-1 replies replace the rows, and load-more replies append. The position affects only the
 * request URL; parsing, adapter and item layout are the same for all four lists.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.BillAdapter;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.BillBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * 账单
 */
public class BillFragment extends BaseMainFragment {

    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    private BillAdapter adapter;
    private BillBean bean;
    /**
     * Read from the arguments in initData. Values 0, 1 and 2 select their own endpoints, and any
     * other value falls through to the redeem list.
     */
    private int position;

    public static BillFragment newInstance(int position) {
        Bundle args = new Bundle();
        // Stored under the key "data", which initData reads back.
        args.putInt("data", position);
        BillFragment fragment = new BillFragment();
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
        // getData depends on this value to pick the endpoint.
        position = getArguments().getInt("data");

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
                getData(false, 1);
            }
        });
    }


    /**
     * Returning false leaves the back press unhandled by this fragment, so it passes on to the
     * host.
     */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The first load waits for the enter animation to finish, and it is not repeated on later
        // visibility.
        getData(false, 1);
    }

    private void getData(final boolean isLoad, int pageNum) {
        String url;
        // Example: position 2 with pageNum 1 requests
        // mkCurrentIncomes/listLoggedCurrentIncome?sortField=time&sortOrder=-1&pageSize=20&pageNum=1.
        if (position == 0) {//收益流水
            url = "mkCurrentIncomes/getCurrentFlow?sortField=create_time&sortOrder=-1";
        } else if (position == 1) {
            url = "mkCurrentRecords/listLoggedCurrentRecord?sortField=create_time&sortOrder=-1";
        } else if (position == 2) {//日收益
            url = "mkCurrentIncomes/listLoggedCurrentIncome?sortField=time&sortOrder=-1";
        } else {
            url = "mkOrderRedeems/listLoggedOrderRedeem?sortField=create_time&sortOrder=-1";
        }
        // Each base URL already carries a query string, so the paging parameters are appended with
        // an ampersand.
        HttpUtils.postRequest(_mActivity, url + "&pageSize=20&pageNum=" + pageNum, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                BillBean reply = GsonUtils.json2Bean(data, BillBean.class);
                // A reply that is not OK shows its message and leaves bean at the last good page,
                // so paging continues from there.
                if (reply.code.equals("OK")) {
                    bean = reply;
                    setData(isLoad);
                } else {
                    ToastUtils.showShort(reply.message);
                }
                // Refresh and load-more states are closed on every reply; the adapter check covers
                // the time before the first OK reply creates it.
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
                // A failure or a login callback marks load-more as ended instead of complete.
                refreshLayout.finishRefreshing();
                if (adapter != null) {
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

    /**
     * With isLoad true the rows are appended; with false the adapter is built once and its rows
     * replaced on later refreshes. Null data or rows leaves the list as it is.
     */
    private void setData(boolean isLoad) {
        if (bean != null) {
            if (bean.data != null && bean.data.rows != null) {
                if (isLoad) {
                    // Only the load-more listener passes true, and it is attached after the
                    // adapter is built, so adapter is set here.
                    adapter.addData(bean.data.rows);
                } else {
                    if (adapter == null) {
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        adapter = new BillAdapter(R.layout.item_bill_layout, bean.data.rows);
                        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
                        adapter.setPreLoadNumber(1);
                        recyclerView.setAdapter(adapter);
                        // Attached once, when the adapter is first created.
                        addListener();
                    } else {
                        adapter.setNewData(bean.data.rows);
                    }
                }
            }

        }
    }

    private void setRefreshStyle() {
        // The layout's own load-more is off; paging goes through the adapter's load-more listener
        // instead.
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setTargetView(recyclerView); //设置你想监听滑动的View
    }

    private void addListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page numbers come from the last OK response, so the next request is curPage
                // plus one; with maxPage 0 the first check already stops paging.
                int curPage = bean.data.curPage;
                // Example: curPage 2 with maxPage 5 requests page 3; curPage 5 with maxPage 5 ends
                // load-more.
                if (curPage >= bean.data.maxPage) {
                    adapter.loadMoreEnd();
                } else {
                    getData(true, curPage + 1);
                }
            }
        }, recyclerView);
        // The item click handler is empty, so tapping a row does nothing.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }
}
