/*
 * Shows a paged list of invite records under a titled bar, with pull-to-refresh and load-more. The
 * first request for page 1 is made once the enter animation ends. Each "OK" reply replaces bean,
 * and setData then does one of three things: it builds the adapter on the first success, replaces
 * the rows on a refresh, or appends them on load-more. Pull-down refresh is handled by the
 * TwinklingRefreshLayout header, while paging is driven by the adapter's load-more listener, which
 * reads curPage and maxPage from the latest bean.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.InviteLogAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.InviteLogBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class InviteLogFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;


    /**
     * Holds the last "OK" reply. Its data.curPage and data.maxPage decide the next page request,
     * so it must always hold the most recently loaded page.
     */
    private InviteLogBean bean;
    /**
     * Null until the first successful load creates it, which is why the network callbacks check it
     * before changing the load-more state.
     */
    private InviteLogAdapter adapter;

    public static InviteLogFragment newInstance() {

        Bundle args = new Bundle();

        InviteLogFragment fragment = new InviteLogFragment();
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
        title.setText("邀请好友");
        //设置刷新控件样式
        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        // A pull-down always asks for page 1 with isLoad false, so setData replaces the list
        // instead of appending to it.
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

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Requests page 1 as a refresh-style load; no earlier lifecycle step fetches data, so the
        // list stays empty until the enter animation has finished.
        getData(false, 1);
    }

    /**
     * isLoad is passed on to setData to choose between appending and replacing; pageNum goes into
     * the query alongside a fixed page size of 20.
     */
    private void getData(final boolean isLoad, int pageNum) {
        HttpUtils.getRequest(_mActivity, "invests/listLoggedReferrerInvestUser?pageSize=20&pageNum=" + pageNum, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                InviteLogBean reply = GsonUtils.json2Bean(data, InviteLogBean.class);
                // Only an "OK" code updates bean and the list; any other code shows the server
                // message and leaves the rows and paging state as they were.
                if (reply.code.equals("OK")) {
                    bean = reply;
                    setData(isLoad);
                } else {
                    ToastUtils.showShort(reply.message);
                }
                refreshLayout.finishRefreshing();
                // loadMoreComplete lets the adapter ask for another page later, whereas the
                // failure and login paths call loadMoreEnd and show the end-of-list state.
                if (adapter != null)
                    adapter.loadMoreComplete();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null)
                    ToastUtils.showShort(t.getMessage());
                refreshLayout.finishRefreshing();
                if (adapter != null)
                    adapter.loadMoreEnd();
            }

            @Override
            public void onLogin() {
                refreshLayout.finishRefreshing();
                if (adapter != null)
                    adapter.loadMoreEnd();
            }
        });
    }

    /**
     * 设置数据
     * */
    private void setData(boolean isLoad) {
        // An "OK" reply without rows changes nothing on screen, even though bean has already been
        // replaced by it.
        if (bean == null || bean.data == null || bean.data.rows == null)
            return;
        // isLoad is true only when the call comes from the load-more listener, which is registered
        // only after the adapter exists, so adapter is non-null in this branch.
        if (isLoad) { // 加载更多
            adapter.addData(bean.data.rows);
        } else if (adapter == null) { // 第一次加载
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter = new InviteLogAdapter(R.layout.item_invite_log_layout, bean.data.rows);
            adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
            adapter.setPreLoadNumber(1);//剩余1条时自动调用上拉加载
            recyclerView.setAdapter(adapter);
            // The header and listeners are attached once, when the adapter is first built; later
            // refreshes keep them and only swap the data.
            addHead();
            addListener();
        } else { // 下拉刷新
            adapter.setNewData(bean.data.rows);
        }
    }

    /**
     * 设置下拉刷新  上拉加载的样式
     * */
    private void setRefreshStyle() {
        // The refresh layout's own load-more is switched off because paging is handled by the
        // adapter's load-more listener registered in addListener.
        refreshLayout.setEnableLoadmore(false); //关闭上拉加载
        //设置头部样式
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setTargetView(recyclerView);
    }

    /**
     * 添加头部  可做点缀
     * */
    private void addHead() {
        View view = View.inflate(_mActivity, R.layout.header_invite_log_layout, null);
        adapter.addHeaderView(view);
    }

    /**
     * 添加事件监听器
     * */
    private void addListener() {
        //加载更多
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The paging state comes from the last OK response held in bean, so curPage is the
                // page just shown. For example, with curPage 2 and maxPage 5 the next request asks
                // for page 3.
                int curPage = bean.data.curPage;
                // When curPage has reached maxPage, for example page 5 of 5, no request is sent
                // and the adapter shows that the list has ended.
                if (curPage < bean.data.maxPage) { //当前页数小于最大页数 加载新的数据
                    getData(true, curPage + 1);
                } else { // 设置加载结束效果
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
