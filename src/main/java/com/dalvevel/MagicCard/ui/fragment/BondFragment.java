/*
 * Shows a paged, pull-to-refresh list of matched claims for one order, fetched from
 * "invests/matchingLoanInfo" 20 rows at a time. loanType and orderId arrive through the arguments
 * that newInstance builds, are read in initData, and go into every request. The first fetch starts
 * after the enter animation. Pull-to-refresh refetches page 1 and replaces the rows, while the
 * adapter's load-more callback fetches the next page and appends it. Both paths share getData and
 * setData, and the page numbers in the latest successful response decide which page comes next.
 * Tapping a row posts an event that opens a web page for that row's id.
 */
package com.dalvevel.MagicCard.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.BondAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BondBean;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class BondFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    private BondAdapter adapter;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.statusBar)
    private View statusBar;
    private String loanType;
    private String orderId;
    private BondBean bean;

    /**
     * The keys "data" and "id" must match the ones initData reads back.
     */
    public static BondFragment newInstance(String loanType, String orderId) {

        Bundle args = new Bundle();
        args.putString("data", loanType);
        args.putString("id", orderId);
        BondFragment fragment = new BondFragment();
        fragment.setArguments(args);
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
        loanType = getArguments().getString("data");
        orderId = getArguments().getString("id");
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("已匹配债权");
        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        // Refresh always asks for page 1 with isLoad false, so setData replaces the list instead
        // of appending.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getData(false, 1);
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
        // The first load waits until the enter animation has finished.
        getData(false, 1);
    }

    /**
     * isLoad true means the rows returned are appended; false means they replace the list or
     * create the adapter. pageNum is sent as-is, with 1 used for the first page.
     */
    private void getData(final boolean isLoad, int pageNum) {
        try {
            JSONObject object = new JSONObject();
            object.put("loanType", loanType);
            object.put("orderId", orderId);
            object.put("pageSize", 20);
            object.put("pageNum", pageNum);

            HttpUtils.postRequest(_mActivity, "invests/matchingLoanInfo", object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {
                    // bean is kept in a field because the load-more listener reads curPage and
                    // maxPage from the latest OK response.
                    BondBean reply = GsonUtils.json2Bean(data, BondBean.class);
                    // A reply whose code is not "OK" leaves the previous bean in place, so paging
                    // continues from the last good page.
                    if (reply.code.equals("OK")) {
                        bean = reply;
                        setData(isLoad);
                    } else {
                        ToastUtils.showShort(reply.message);
                    }
                    // Both indicators are stopped whichever path started the request, since the
                    // same callback serves refresh and load-more.
                    refreshLayout.finishRefreshing();
                    if (adapter != null) {
                        adapter.loadMoreComplete();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // The throwable may be null, so a toast appears only when there is one.
                    // loadMoreEnd stops further load-more requests, unlike loadMoreComplete on
                    // success.
                    if (t != null) {
                        ToastUtils.showShort(t.getMessage());
                    }
                    refreshLayout.finishRefreshing();
                    if (adapter != null) {
                        adapter.loadMoreEnd();
                    }

                }

                @Override
                public void onLogin() {
                    // Ends the indicators the same way as a failure, but without a message.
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

    private void setData(boolean isLoad) {
        // A response with no data or no rows changes nothing on screen.
        if (bean != null && bean.data != null && bean.data.rows != null) {
            if (isLoad) {
                adapter.addData(bean.data.rows);
            } else {
                // The first response that replaces data builds the layout manager and adapter, and
                // addListener is called only here, once.
                if (adapter == null) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    adapter = new BondAdapter(R.layout.item_bond_layout, bean.data.rows);
                    adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
                    // Makes the adapter ask for the next page when the list comes within one item
                    // of its end.
                    adapter.setPreLoadNumber(1);
                    recyclerView.setAdapter(adapter);
                    addListener();
                } else {
                    // Later refreshes swap in page 1's rows on the existing adapter.
                    adapter.setNewData(bean.data.rows);
                }
            }
        }

    }

    private void setRefreshStyle() {
        // The refresh layout's own load-more is switched off because paging is done through the
        // adapter's load-more listener.
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout headerView = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140.0F);
        refreshLayout.setMaxHeadHeight(240.0F);
        refreshLayout.setTargetView(recyclerView);
    }

    private void addListener() {
        //  add loadMoreView
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // With curPage 2 and maxPage 5, page 3 is requested and appended; with curPage 5
                // and maxPage 5, the footer shows the end.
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
                // position indexes the adapter's current rows, including appended pages, and that
                // row's id is added as a query parameter to the detail page URL opened in
                // WebViewFragment.
                List<BondBean.DataBean.RowsBean> mData = adapter.getData();
                EventBusActivityScope.getDefault(_mActivity)
                        .post(new StartBrotherEvent(WebViewFragment.newInstance("债权详情", "http://www.lender.example/treasure.html?showHeader=0&showFooter=0&id=" + mData.get(position).id)));
            }
        });
    }

}
