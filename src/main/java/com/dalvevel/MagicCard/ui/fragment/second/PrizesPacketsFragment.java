/*
 * Lists unused packets from the fixed path userCoupons/listLoggedUserCoupon, filtered by loan days
 * and a minimum invest amount, and posts a PackageEvent when a row that is valid right now is
 * tapped. initData copies the newInstance arguments into fields. The first page is fetched on lazy
 * init and on pull-to-refresh, and the adapter's load-more listener fetches later pages. The
 * shared bean field holds the latest OK reply; setData renders it and the load-more listener reads
 * its paging numbers. The adapter and its listeners are created once, on the first successful
 * replace-mode reply.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.PrizesPacketsAdapter;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.WalletListBean;
import com.dalvevel.MagicCard.event.PackageEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class PrizesPacketsFragment extends BaseMainFragment {

    /**
     * type decides how term is converted to days; investMoney is passed unchanged as the
     * minimum-money filter.
     */
    private String type, investMoney;
    private int term;

    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Null until the first good reply reaches setData, which is why the response callbacks check
     * it before use.
     */
    private PrizesPacketsAdapter adapter;
    /**
     * Only an OK reply replaces this, so after an error, paging continues from the last page that
     * loaded.
     */
    private WalletListBean bean;

    /**
     * Keys "data", "id" and "investMoney" must match those read in initData. The parameter order
     * here is type, term, investMoney, with no url.
     */
    public static PrizesPacketsFragment newInstance(String type, int term, String investMoney) {
        Bundle args = new Bundle();
        args.putString("data", type);
        args.putInt("id", term);
        args.putString("investMoney", investMoney);
        PrizesPacketsFragment fragment = new PrizesPacketsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.recyclerview_layout;
    }

    @Nullable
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
        // Arguments must come from newInstance, since getArguments() is null otherwise.
        type = getArguments().getString("data");
        // A missing "id" reads as 0, which becomes a loan-day filter of 0.
        term = getArguments().getInt("id");
        // A missing key gives null here, which JSONObject.put treats as removing lower_limit_money
        // from the body.
        investMoney = getArguments().getString("investMoney");
    }

    @Override
    protected void initView() {
        super.initView();
        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Each pull restarts at page 1 and replaces the list, discarding appended pages.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getData(false, 1);
            }
        });
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Lazy init makes the first request; registering the refresh listener does not load
        // anything by itself.
        getData(false, 1);
    }

    /**
     * Append mode (isLoad true) comes only from load-more; replace mode comes from the first load
     * and from refresh. pageNum starts at 1.
     */
    private void getData(final boolean isLoad, final int pageNum) {
        JSONObject obj = new JSONObject();
        try {
            // With a null or empty type, term is sent as days unchanged.
            if (TextUtils.isEmpty(type)) {
                obj.put("coupon_loanDays", term);
            } else {
                // Monthly terms are sent as a number of days
                if (type.equals("MONTH")) {
                    // For example, term 6 with "MONTH" becomes 180 days, using a flat 30 days per
                    // month.
                    obj.put("coupon_loanDays", term * 30);
                } else {
                    obj.put("coupon_loanDays", term);
                }
            }
            // Added after the loan-day filter together with the status flags; this field is the
            // one body difference from the coupon list request.
            obj.put("lower_limit_money", investMoney);
            obj.put("isUse", "N");
            obj.put("is_invest", true);
            // The relative path is fixed. For pageNum 3 it reads
            // "userCoupons/listLoggedUserCoupon?pageSize=20&pageNum=3&sortField=is_use&sortOrder=1".
            String pageUrl = "userCoupons/listLoggedUserCoupon?pageSize=20&pageNum=" + pageNum + "&sortField=is_use&sortOrder=1";
            HttpUtils.postRequest(_mActivity, pageUrl, obj, new LoadHandler() {
                @Override
                public void onSuccess(String result) {
                    WalletListBean reply = GsonUtils.json2Bean(result, WalletListBean.class);
                    // Any code other than "OK" keeps the old bean and list and shows reply.message
                    // instead.
                    if (reply.code.equals("OK")) {
                        bean = reply;
                        setData(isLoad);
                    } else {
                        ToastUtils.showShort(reply.message);
                    }
                    // The indicators are cleared on both OK and non-OK replies, so the refresh
                    // header and load-more footer never stay stuck after a response.
                    refreshLayout.finishRefreshing();
                    if (adapter != null) {
                        adapter.loadMoreComplete();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    // A null throwable gives no toast, but refreshing still stops and paging still
                    // ends.
                    if (throwable != null) {
                        ToastUtils.showShort(throwable.getMessage());
                    }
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setRefreshStyle() {
        // Paging is left to the adapter's load-more, so the refresh layout's own load-more is
        // turned off.
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout headerView = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);

        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);

        // The pull gesture is tied to the injected RecyclerView, which must exist by the time
        // initView calls this.
        refreshLayout.setTargetView(recyclerView);
    }

    private void setData(boolean isLoad) {
        // A reply missing data or rows is ignored and the list on screen is kept.
        if (bean != null && bean.data != null && bean.data.rows != null) {
            if (isLoad) {
                // adapter is not null-checked here because load-more, the only source of isLoad
                // true, is registered only after the adapter is built.
                adapter.addData(bean.data.rows);
            } else {
                // The layout manager and adapter are built on the first replace-mode reply; later
                // refreshes call setNewData on the same adapter.
                if (adapter == null) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    adapter = new PrizesPacketsAdapter(R.layout.item_prizes_packets_layout, bean.data.rows);
                    // With 1, load-more fires as the last item comes into view rather than after
                    // the list has reached its end.
                    adapter.setPreLoadNumber(1);
                    recyclerView.setAdapter(adapter);
                    // Called only alongside adapter creation, so refreshes never register the
                    // listeners twice.
                    addListener();
                } else {
                    adapter.setNewData(bean.data.rows);
                }
            }
        }
    }

    private void addListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // curPage comes from the latest OK response. With curPage 1 and maxPage 1,
                // load-more ends at once.
                int curPage = bean.data.curPage;
                if (curPage < bean.data.maxPage) {
                    getData(true, curPage + 1);
                } else {
                    adapter.loadMoreEnd();
                }
            }
        }, recyclerView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The local bean is the tapped row and hides the page-reply field of the same
                // name.
                WalletListBean.DataBean.RowsBean bean = (WalletListBean.DataBean.RowsBean) adapter.getItem(position);
                if (bean.isUse != null) {
                    // Rows that are used, lack a date or fall outside their validity window are
                    // ignored silently.
                    if (!TextUtils.isEmpty(bean.isUse.name) && bean.isUse.name.equals("N")) {
                        if (!TextUtils.isEmpty(bean.generateTime) && !TextUtils.isEmpty(bean.endDate)) {
                            long startTime = TimeUtils.string2Millis(bean.generateTime);
                            long endTime = TimeUtils.string2Millis(bean.endDate);
                            long nowTime = TimeUtils.getNowMills();
                            // The window is inclusive at both ends. A packet valid from 09:00 to
                            // 21:00 posts the event when tapped at 21:00 but not at 21:01.
                            if (startTime <= nowTime && nowTime <= endTime) {
                                // Any subscriber to PackageEvent receives RESULT_CODE together
                                // with the tapped row.
                                EventBus.getDefault().post(new PackageEvent(RESULT_CODE, bean));
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        // false means this fragment does not consume the back press.
        return false;
    }

    /**
     * Code sent with each PackageEvent, kept distinct from the coupon fragment's 100.
     */
    public static final int RESULT_CODE = 80;
}
