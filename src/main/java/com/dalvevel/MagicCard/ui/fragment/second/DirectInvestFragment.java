/*
 * Shows a paged list of direct-invest loans from the server, twenty rows per page, reloaded from
 * page 1 on pull-down and each time the fragment becomes visible. getData posts the request, and
 * an OK reply is stored in bean and handed to setData. On a reload, setData builds the adapter the
 * first time and replaces its rows after that; on load-more it appends rows. The adapter's
 * load-more listener reads curPage and maxPage from bean to pick the next page or end paging.
 * Tapping a row posts an activity-scoped event that opens DirectInvestMainFragment for that row.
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
import com.dalvevel.MagicCard.adapter.DirectInvestAdapter;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.DirectInvestBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.util.List;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class DirectInvestFragment extends BaseMainFragment {

    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;

    public static DirectInvestFragment newInstance() {
        Bundle args = new Bundle();
        DirectInvestFragment fragment = new DirectInvestFragment();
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

        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Pull-to-refresh always asks for page 1 with isLoad false, so the list is
                // replaced rather than extended.
                getData(false,1);
            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Runs on every return to visibility, so rows appended by load-more are dropped and the
        // list starts again from page 1.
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
     * Null until the first OK reply with non-null rows reaches setData, which is why every
     * callback checks it before touching load-more state.
     */
    private DirectInvestAdapter adapter;

    /**
     * isLoad true appends rows for pageNum; false replaces the list. Each OK response replaces
     * bean, so curPage and maxPage always describe the last page received.
     */
    private void getData(boolean isLoad, int pageNum) {
        // The page size is fixed at 20 in the query string; only pageNum changes between calls.
        HttpUtils.postRequest(_mActivity, "loanInfo/listAppLoanByTypeAndStatus?pageSize=20&pageNum="+pageNum, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                // bean is written only when code is "OK", so a refused response leaves the paging
                // state used by load-more as it was.
                DirectInvestBean reply = GsonUtils.json2Bean(data, DirectInvestBean.class);
                if (reply.code.equals("OK")) {
                    bean = reply;
                    setData(isLoad);
                } else {
                    ToastUtils.showShort(reply.message);
                }
                // All three callbacks close the refresh header. Success calls loadMoreComplete,
                // while failure and onLogin call loadMoreEnd instead.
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
    }

    /**
     * Holds the last OK reply; its data.curPage and data.maxPage are what the load-more listener
     * compares.
     */
    private DirectInvestBean bean;

    private void setRefreshStyle(){
        // The refresh layout's own load-more is turned off, so paging comes only from the
        // adapter's load-more listener set in addListener.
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
        // A null at any level (bean, data or rows) leaves the list as it was.
        if (bean != null) {
            if (bean.data != null) {
                if(bean.data.rows != null){
                    if(isLoad){
                        // isLoad is true only from the load-more listener, which exists only after
                        // the adapter was created, so adapter is not null here.
                        adapter.addData(bean.data.rows);
                    } else {
                        if(adapter==null){
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            adapter = new DirectInvestAdapter(R.layout.item_direct_invest_layout, bean.data.rows);
                            // Asks the adapter to request the next page when one row is left
                            // before the end.
                            adapter.setPreLoadNumber(1);
                            recyclerView.setAdapter(adapter);
                            // Listeners are attached once, at the moment the adapter is created;
                            // later reloads reuse them.
                            addListener();
                        } else {
                            adapter.setNewData(bean.data.rows);
                        }
                    }
                }
            }
        }
    }

    private void addListener(){
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // bean is non-null here because the adapter only exists after an OK reply.
                // Example: curPage 2 and maxPage 3 request page 3, while curPage 3 and maxPage 3
                // end loading.
                int curPage = bean.data.curPage;
                if(curPage<bean.data.maxPage){
                    getData(true,curPage+1);
                }else {
                    adapter.loadMoreEnd();
                }
            }
        },recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<DirectInvestBean.DataBean.RowsBean> data = adapter.getData();
                // The clicked row goes to the detail fragment as its argument. The start request
                // is posted on the activity-scoped bus, so the host handles it rather than this
                // fragment.
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(DirectInvestMainFragment.newInstance(data.get(position))));
            }
        });
    }
}
