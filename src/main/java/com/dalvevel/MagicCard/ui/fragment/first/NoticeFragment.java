/*
 * Shows the notice list with pull-to-refresh and paging. Page 1 loads once the enter animation
 * ends. Each reply is stored in bean, and setData either builds the adapter or swaps or appends
 * its rows. The load-more listener uses curPage and maxPage from the latest reply to fetch the
 * next page. Tapping a notice posts an event that opens WebFragment with that notice's id.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.NoticeAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.NoticeBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.fragment.WebFragment;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class NoticeFragment extends BaseBackFragment implements View.OnClickListener {
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    private NoticeAdapter adapter;
    /**
     * Latest OK reply; null until the first page arrives.
     */
    private NoticeBean bean;

    public static NoticeFragment newInstance() {

        Bundle args = new Bundle();

        NoticeFragment fragment = new NoticeFragment();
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
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("通知");
        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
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
            default:
                break;
        }
    }

    /**
     * Loading waits until the enter transition has finished, then fetches page 1 each time this
     * callback runs.
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        getData(false, 1);
    }

    /**
     * The request body filters on the "notices" category term, and the query sorts by seq_num with
     * 20 rows per page. isLoad true appends the rows and false replaces the list. If
     * JSONObject.put throws its checked JSONException, the exception is printed and no request is
     * sent.
     */
    private void getData(final boolean isLoad, int pageNum) {
        try {
            JSONObject object = new JSONObject();
            object.put("category_term_id", "notices");
            HttpUtils.postRequest(_mActivity, "nodes/list?sortField=seq_num&sortOrder=1&pageSize=20&pageNum=" + pageNum, object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {
                    // bean always holds the latest OK page fetched, which the load-more check reads
                    // for curPage and maxPage.
                    NoticeBean reply = GsonUtils.json2Bean(data, NoticeBean.class);
                    if (reply.code.equals("OK")) {
                        bean = reply;
                        setData(isLoad);
                    } else {
                        ToastUtils.showShort(reply.message);
                    }
                    // Runs for both OK and non-OK replies so the refresh spinner always stops;
                    // loadMoreComplete re-arms the adapter's load-more.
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
                    // After a failure or login prompt, loadMoreEnd stops further paging until a
                    // refresh.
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows go to the adapter as they are, without wrapping. The append branch runs only through
     * the load-more listener, which exists only after the adapter is built here.
     */
    private void setData(boolean isLoad) {
        if (bean != null && bean.data != null && bean.data.rows != null) {
            if (isLoad) {
                adapter.addData(bean.data.rows);
            } else {
                // The first page creates the layout manager, the adapter and the listeners once;
                // later refreshes call setNewData instead.
                if (adapter == null) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    adapter = new NoticeAdapter(R.layout.item_notice_layout, bean.data.rows);
                    // Sets the adapter's entry animation for new rows.
                    adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
                    // With a preload number of 1, the next page is requested when one row remains.
                    adapter.setPreLoadNumber(1);
                    recyclerView.setAdapter(adapter);
                    addListener();
                } else {
                    adapter.setNewData(bean.data.rows);
                }
            }
        }
    }

    private void setRefreshStyle() {
        // The layout's own load-more is turned off because the adapter does the paging; the layout
        // only handles pull-to-refresh with a floating progress header.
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
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // For example, curPage 1 with maxPage 4 requests page 2 with isLoad true, while
                // curPage 4 calls loadMoreEnd.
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
                NoticeBean.DataBean.RowsBean rowsBean = (NoticeBean.DataBean.RowsBean) adapter.getItem(position);
                // WebFragment gets a fixed title, null as its second argument and the notice id.
                // It is started through the activity-scoped event bus.
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebFragment.newInstance("通知详情", null, rowsBean.id)));
            }
        });
    }
}
