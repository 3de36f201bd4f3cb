/*
 * Shows a paged, pull-to-refresh list of investment records from the
 * invests/listInvestAndHidePhone endpoint, with a fixed header row above the items. The type and
 * the optional plan id given to newInstance are read into fields in initData and sent with every
 * request. The end of the enter animation and each pull-down request page 1, which replaces the
 * list. The adapter's load-more callback requests the next page, which is appended. Each
 * successful reply replaces the bean field, so its curPage and maxPage always describe the page
 * loaded most recently.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.LogAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.InvestmentLogBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * 功能：投资记录
 */

public class InvestLogFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.statusBar)
    private View statusBar;
    private String id;//定期宝投资记录需要传ID
    private String type;
    /**
     * Last successful reply. setData reads it to fill the list, and the load-more listener reads
     * it to pick the next page number.
     */
    private InvestmentLogBean bean;
    private LogAdapter adapter;

    /**
     * The type is stored under the "data" key and the id under "id", and initData reads them back
     * with those same keys. A null or empty id means no plan_id is sent.
     */
    public static InvestLogFragment newInstance(String type, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("data", type);
        InvestLogFragment fragment = new InvestLogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.titlebar_recyclerview_layout;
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
        id = getArguments().getString("id");
        type = getArguments().getString("data");
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("投资记录");
        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        // Pull-down refresh always restarts from page 1 with isLoad false, so the result replaces
        // the current rows instead of appending to them.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getData(false, 1);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                pop();
                break;
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        getData(false, 1);
    }

    /**
     * isLoad selects append (true) or replace (false) in setData. pageNum goes into the query
     * string, which also fixes the page size at 20.
     */
    private void getData(final boolean isLoad, int pageNum) {
        try {
            JSONObject object = new JSONObject();
            // plan_id is only added for a non-empty id, so a call without an id lists records by
            // loan_type alone.
            if (!TextUtils.isEmpty(id)) {
                object.put("plan_id", id);
            }
            object.put("loan_type", type);
            HttpUtils.postRequest(_mActivity, "invests/listInvestAndHidePhone?sortField=time&sortOrder=-1&pageSize=20&pageNum=" + pageNum, object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {
                    InvestmentLogBean reply = GsonUtils.json2Bean(data, InvestmentLogBean.class);
                    // A reply whose code is not "OK" leaves bean and the list untouched and only
                    // shows the server message.
                    if (reply.code.equals("OK")) {
                        bean = reply;
                        setData(isLoad);
                    } else {
                        ToastUtils.showShort(reply.message);
                    }
                    // The refresh header and the adapter's load-more footer are both reset on
                    // every outcome, otherwise they would stay in their loading state. The null
                    // check covers a reply that arrives before the first list has been built.
                    refreshLayout.finishRefreshing();
                    if (adapter != null) {
                        adapter.loadMoreComplete();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable e) {
                    if (e != null)
                        ToastUtils.showShort(e.getMessage());
                    refreshLayout.finishRefreshing();
                    if (adapter != null) {
                        // On failure or a login callback the footer is set to its end state,
                        // rather than being marked as a failed load.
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setRefreshStyle() {
        // The layout's own load-more is turned off because paging is driven by the adapter's
        // load-more listener instead.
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
        if (bean != null && bean.data != null && bean.data.rows != null) {
            // Appending assumes the adapter exists. That holds because load-more requests only
            // come from the listener attached when the adapter is created below.
            if (isLoad) {
                adapter.addData(bean.data.rows);
            } else {
                // The first successful replace builds the layout manager, adapter, header and
                // listeners once. Later refreshes only swap the rows, so the header and listeners
                // are never added twice.
                if (adapter == null) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    adapter = new LogAdapter(R.layout.item_common_layout, bean.data.rows);
                    adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
                    adapter.setPreLoadNumber(1);
                    recyclerView.setAdapter(adapter);
                    addHeaderView();
                    addListener();
                } else {
                    adapter.setNewData(bean.data.rows);
                }
            }
        }
    }

    private void addHeaderView() {
        View headerView = View.inflate(_mActivity, R.layout.header_log_layout, null);
        adapter.addHeaderView(headerView);
    }

    private void addListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: after page 2 of 3 has loaded, curPage 2 < maxPage 3, so page 3 is
                // requested for appending. Once page 3 is in, curPage equals maxPage and the
                // footer is set to its end state.
                int curPage = bean.data.curPage;
                int maxPage = bean.data.maxPage;
                if (curPage < maxPage) {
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
