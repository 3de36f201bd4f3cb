/*
 * Shows one tab of the bonus bill list as a pull-to-refresh RecyclerView with paged load-more. The
 * position argument selects which type/typeInfo filter is sent in every request body. Page 1 is
 * requested when the enter animation ends and on each pull-to-refresh. The adapter's load-more
 * listener requests the next page using the paging fields of the last successful response, which
 * is kept in bean. The isLoad flag routes a result either to append (load-more) or to create or
 * replace the list (first load and refresh).
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.BonusChildAdapter;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.BonusBean;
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

public class BonusChildFragment extends BaseMainFragment implements View.OnClickListener {

    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;


    private BonusBean bean;
    private BonusChildAdapter adapter;
    /**
     * Tab index from the "data" argument. 0 sends empty filters, 1 and 2 send TI_BALANCE with
     * different typeInfo values, and any other value sends TO_BALANCE.
     */
    private int position;

    public static BonusChildFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("data", position);
        BonusChildFragment fragment = new BonusChildFragment();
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
                // A pull-to-refresh always reloads page 1 with isLoad=false, so the list is
                // replaced, not appended.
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
        getData(false, 1);

    }

    /**
     * isLoad true appends the page to the adapter, and false creates or replaces the list. The
     * query fixes 20 rows per page, sorted on the time field with sortOrder -1.
     */
    private void getData(final boolean isLoad, int pageNum) {
        try {
            JSONObject object = new JSONObject();
            // Example: position 2 sends {"type":"TI_BALANCE","typeInfo":"INVITE"}.
            if (position==0){
                object.put("type", "");
                object.put("typeInfo", "");
            }else if (position==1){
                object.put("type", "TI_BALANCE");
                object.put("typeInfo", "INTEREST_COUPONS");
            }else if (position==2){
               object.put("type", "TI_BALANCE");
                object.put("typeInfo", "INVITE");
            }else {
                object.put("type", "TO_BALANCE");
                object.put("typeInfo", "");
            }

            HttpUtils.postRequest(_mActivity, "bonusBills/listLoggedBonusBill?pageSize=20&pageNum=" + pageNum + "&sortField=time&sortOrder=-1", object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {
                    BonusBean reply = GsonUtils.json2Bean(data, BonusBean.class);
                    if (reply.code.equals("OK")) {
                        // bean is replaced only on "OK", so after an error the load-more listener
                        // still uses the previous page numbers.
                        bean = reply;
                        setData(isLoad);
                    } else {
                        ToastUtils.showShort(reply.message);
                    }
                    // The refresh spinner and the load-more state are closed whether or not the
                    // code was "OK". onLogin and onFailure instead call loadMoreEnd, which marks
                    // the list as having no more pages.
                    refreshLayout.finishRefreshing();
                    if (adapter != null) {
                        adapter.loadMoreComplete();
                    }
                }

                @Override
                public void onLogin() {
                    refreshLayout.finishRefreshing();
                    if (adapter != null) {
                        adapter.loadMoreEnd();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (t != null) {
                        ToastUtils.showShort(t.getMessage());
                    }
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
        // The refresh layout's own load-more is off because paging is driven by the adapter's
        // load-more listener.
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        // The RecyclerView is set as the refresh target so pull gestures are tied to its scroll
        // position.
        refreshLayout.setTargetView(recyclerView);

    }


    private void setData(boolean isLoad) {
        // A response without rows leaves the list unchanged.
        if (bean == null || bean.data == null || bean.data.rows == null) {
            return;
        }
        if (isLoad) {
            // The append branch assumes the adapter exists. It is only reached from the load-more
            // listener, which addListener registers right after the adapter is created.
            adapter.addData(bean.data.rows);
        } else {
            // The first non-load result builds the layout manager, adapter and listeners once;
            // later refreshes only swap the data.
            if (adapter == null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                adapter = new BonusChildAdapter(R.layout.item_home_bonus_layout, bean.data.rows);
                adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
                adapter.setPreLoadNumber(1);
                recyclerView.setAdapter(adapter);
                addListener();
            } else {
                adapter.setNewData(bean.data.rows);
            }
        }

    }

    private void addListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Uses the paging info of the last OK response; when curPage reaches maxPage no more
                // requests are made.
                int curPage = bean.data.curPage;
                if (curPage < bean.data.maxPage) {
                    // Example: curPage 2 and maxPage 5 request page 3 with isLoad=true, which is
                    // appended. At curPage 5 loadMoreEnd stops further requests.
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
        // Returning false leaves the back press unconsumed here, so it passes to the default
        // handling.
        return false;
    }
}
