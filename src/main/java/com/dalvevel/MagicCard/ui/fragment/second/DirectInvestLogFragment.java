/*
 * Lists the investment records for one loan, twenty per page, and sends the server the sort
 * parameters time and -1. The loan id comes from the "id" argument and goes out as loan_id in a
 * JSON body, while the page number goes in the query string. An OK reply is stored in bean and
 * handed to setData. On the first reload setData creates the adapter, a header row and the
 * listeners; later reloads replace the rows, and load-more appends them. The load-more listener
 * compares curPage with maxPage from bean to request the next page or stop. Lists reload from page
 * 1 on pull-down and whenever the fragment becomes visible.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.LogAdapter;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.InvestmentLogBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.UIUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class DirectInvestLogFragment extends BaseMainFragment {

    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;

    /**
     * Read from the arguments in initData and sent as loan_id with every page request.
     */
    private String id;
    private LogAdapter adapter;

    public static DirectInvestLogFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("id",id);
        DirectInvestLogFragment fragment = new DirectInvestLogFragment();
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
        // Depends on the fragment being built through newInstance, which is the only place shown
        // that puts "id" into the arguments.
        id = getArguments().getString("id");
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
                // A pull-down always reloads page 1 and replaces the list.
                getData(false,1);
            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Each time the fragment is shown again, appended pages are dropped and page 1 is loaded.
        getData(false,1);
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
     * isLoad is final because the anonymous LoadHandler reads it inside onSuccess.
     */
    private void getData(final boolean isLoad, int pageNum) {
        try {
            // JSONObject.put can throw JSONException. When it does, the catch below only prints
            // the trace, so no request is sent and no callback runs.
            JSONObject object=new JSONObject();
            object.put("loan_id",id);

            // The loan id travels in the body, while the sort, page size and page number travel in
            // the query string.
            HttpUtils.postRequest(_mActivity, "invests/listInvestAndHidePhone?sortField=time&sortOrder=-1&pageSize=20&pageNum="+pageNum, object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {
                    // Only an OK response replaces bean, so curPage and maxPage come from the
                    // last OK response.
                    InvestmentLogBean reply = GsonUtils.json2Bean(data, InvestmentLogBean.class);
                    if (reply.code.equals("OK")) {
                        bean = reply;
                        setData(isLoad);
                    } else {
                        ToastUtils.showShort(reply.message);
                    }
                    // Every callback closes the refresh header. Only success calls
                    // loadMoreComplete; failure and onLogin call loadMoreEnd.
                    refreshLayout.finishRefreshing();
                    if(adapter!=null){
                        adapter.loadMoreComplete();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (t != null) {
                        ToastUtils.showShort(t.getMessage());
                    }
                    refreshLayout.finishRefreshing();
                    if(adapter!=null){
                        adapter.loadMoreEnd();
                    }
                }

                @Override
                public void onLogin() {
                    refreshLayout.finishRefreshing();
                    if(adapter!=null){
                        adapter.loadMoreEnd();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The last OK reply. The load-more listener reads its data.curPage and data.maxPage.
     */
    private InvestmentLogBean bean;

    private void setRefreshStyle(){
        // The layout's own load-more is disabled; paging runs through the adapter's load-more
        // listener.
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setTargetView(recyclerView);
    }

    private void setData(boolean isLoad) {
        // If bean, data or rows is null, the displayed list does not change.
        if (bean != null) {
            if (bean.data != null) {
                if(bean.data.rows != null){
                    if(isLoad){
                        // Reached only from the load-more listener, which is registered after the
                        // adapter is created, so adapter is set.
                        adapter.addData(bean.data.rows);
                    } else {
                        if(adapter==null){
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            adapter = new LogAdapter(R.layout.item_common_layout, bean.data.rows);
                            // The next page is requested when one row is left before the end of
                            // the list.
                            adapter.setPreLoadNumber(1);
                            recyclerView.setAdapter(adapter);
                            // The header and the listeners are set up only when the adapter is
                            // created, so they are added once.
                            addHeaderView();
                            addListener();
                        } else {
                            adapter.setNewData(bean.data.rows);
                        }
                    }
                }
            }
        }
    }

    private void addHeaderView() {
        View view = View.inflate(_mActivity,R.layout.header_log_layout,null);
        // Gives the inflated header its own background colour from the _fafafa resource.
        view.setBackgroundColor(UIUtils.getColor(R.color._fafafa));
        adapter.addHeaderView(view);
    }

    private void addListener(){
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: curPage 1 and maxPage 4 request page 2, while curPage 4 and maxPage 4
                // call loadMoreEnd.
                int curPage = bean.data.curPage;
                if(curPage<bean.data.maxPage){
                    getData(true,curPage+1);
                }else {
                    adapter.loadMoreEnd();
                }
            }
        },recyclerView);
        // A click listener is registered, but its handler does nothing.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }
}
