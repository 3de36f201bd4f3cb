/*
 * Shows a paged list of unused coupons fetched from a caller-supplied endpoint, and posts the
 * tapped coupon on the default EventBus when it is valid at that moment. initData reads the
 * arguments that newInstance packed into fields. The first page is requested on lazy init and
 * again on each pull-to-refresh, and the adapter's load-more listener requests later pages. Each
 * OK reply replaces the shared bean field, which setData renders and which the load-more listener
 * reads to choose the next page. The adapter and its listeners are created only once, on the first
 * successful replace-mode reply.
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
import com.dalvevel.MagicCard.adapter.PrizesCouponAdapter;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.RegularCouponBean;
import com.dalvevel.MagicCard.event.CouponEvent;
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

public class PrizesCouponFragment extends BaseMainFragment {

    /**
     * type decides how term is turned into days in the request body; url is the endpoint path that
     * the paging query string is appended to.
     */
    private String type, url;
    private int term;

    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Stays null until the first successful reply in setData, so every callback that can run
     * before then checks it for null.
     */
    private PrizesCouponAdapter adapter;
    /**
     * Holds the last reply whose code was "OK". A failed or non-OK response leaves the previous
     * reply here, so load-more keeps paging from the last good page.
     */
    private RegularCouponBean bean;

    /**
     * Packs the arguments under the keys "data", "id" and "url" that initData reads back, so the
     * key names must match in both places. The parameter order here is url, type, term.
     */
    public static PrizesCouponFragment newInstance(String url, String type, int term) {
        Bundle args = new Bundle();
        args.putString("data", type);
        args.putInt("id", term);
        args.putString("url", url);
        PrizesCouponFragment fragment = new PrizesCouponFragment();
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
        // Needs the arguments from newInstance; a fragment created without them gets null from
        // getArguments().
        type = getArguments().getString("data");
        url = getArguments().getString("url");
        // getInt falls back to 0 when "id" is absent, and the request then filters on 0 loan days.
        term = getArguments().getInt("id");
    }

    @Override
    protected void initView() {
        super.initView();
        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Pull-to-refresh reloads page 1 in replace mode, which drops any pages that load-more
        // appended.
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
        // The first fetch is made here; setListener only wires the refresh gesture and does not
        // start a load itself.
        getData(false, 1);
    }

    /**
     * isLoad chooses append (true, from load-more) or replace (false, from the first load or a
     * refresh). pageNum is 1-based and goes into the query string. The body filters on loan days,
     * unused status and is_invest.
     */
    private void getData(final boolean isLoad, final int pageNum) {
        JSONObject obj = new JSONObject();
        try {
            // With a null or empty type, term is taken to be in days already.
            if (TextUtils.isEmpty(type)) {
                obj.put("coupon_loanDays", term);
            } else {
                // Monthly terms are sent as a number of days
                if (type.equals("MONTH")) {
                    // For example, term 3 with type "MONTH" sends 90.
                    obj.put("coupon_loanDays", term * 30);
                } else {
                    obj.put("coupon_loanDays", term);
                }
            }
            obj.put("isUse", "N");
            obj.put("is_invest", true);
            // The page size is fixed at 20. For pageNum 2 the path becomes url +
            // "?pageSize=20&pageNum=2&sortField=is_use&sortOrder=1".
            String pageUrl = url + "?pageSize=20&pageNum=" + pageNum + "&sortField=is_use&sortOrder=1";
            HttpUtils.postRequest(_mActivity, pageUrl, obj, new LoadHandler() {
                @Override
                public void onSuccess(String result) {
                    RegularCouponBean reply = GsonUtils.json2Bean(result, RegularCouponBean.class);
                    // A non-OK code leaves bean and the list unchanged and only shows the server's
                    // message.
                    if (reply.code.equals("OK")) {
                        bean = reply;
                        setData(isLoad);
                    } else {
                        ToastUtils.showShort(reply.message);
                    }
                    // Both indicators are reset whatever the code was, so a non-OK reply does not
                    // leave the spinner or the load-more footer running.
                    refreshLayout.finishRefreshing();
                    if (adapter != null) {
                        adapter.loadMoreComplete();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    // A failure ends load-more with loadMoreEnd, so the adapter stops requesting
                    // further pages.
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

    private void setData(boolean isLoad) {
        // If any level of the reply is missing, nothing is rendered and the current list stays as
        // it is.
        if (bean != null && bean.data != null && bean.data.rows != null) {
            if (isLoad) {
                // The append path uses adapter without a null check. It is reached only through
                // load-more, which is registered after the adapter exists.
                adapter.addData(bean.data.rows);
            } else {
                // The first replace-mode reply builds the layout manager and adapter; later
                // refreshes swap in the new rows with setNewData.
                if (adapter == null) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    adapter = new PrizesCouponAdapter(R.layout.item_prizes_coupon_layout, bean.data.rows);
                    // A pre-load number of 1 triggers load-more just before the last item is
                    // reached, not after it.
                    adapter.setPreLoadNumber(1);
                    recyclerView.setAdapter(adapter);
                    // Listeners are attached only here, next to the adapter's creation, so
                    // repeated refreshes do not register them again.
                    addListener();
                } else {
                    adapter.setNewData(bean.data.rows);
                }
            }
        }
    }

    private void setRefreshStyle() {
        // The refresh layout's own load-more is switched off because paging runs through the
        // adapter's load-more footer.
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout headerView = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);

        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);

        // Binds the pull gesture to the RecyclerView, which must already be injected when initView
        // runs.
        refreshLayout.setTargetView(recyclerView);
    }

    private void addListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // bean holds the latest OK response, so curPage is the last page that loaded.
                // For curPage 2 and maxPage 3 page 3 is requested; at 3 paging ends.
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
                // This local bean shadows the field: it is the tapped row, not the page reply.
                RegularCouponBean.DataBean.RowsBean bean = (RegularCouponBean.DataBean.RowsBean) adapter.getItem(position);
                if (bean.isUse != null) {
                    // A tap passes the row on only when isUse is "N" and both dates are present
                    // and bracket the current time; any other tap does nothing.
                    if (!TextUtils.isEmpty(bean.isUse.name) && bean.isUse.name.equals("N")) {
                        if (!TextUtils.isEmpty(bean.generateTime) && !TextUtils.isEmpty(bean.endDate)) {
                            long startTime = TimeUtils.string2Millis(bean.generateTime);
                            long endTime = TimeUtils.string2Millis(bean.endDate);
                            long nowTime = TimeUtils.getNowMills();
                            // Both bounds are inclusive. For a coupon generated at 10:00 and
                            // ending at 18:00, a tap at 12:00 posts the event and a tap at 19:00
                            // does not.
                            if (startTime <= nowTime && nowTime <= endTime) {
                                // Sends RESULT_CODE and the row to any CouponEvent subscriber.
                                EventBus.getDefault().post(new CouponEvent(RESULT_CODE, bean));
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning false leaves the back press unconsumed, so the host handles it.
        return false;
    }

    /**
     * Code carried by every CouponEvent this fragment posts; the packets fragment uses 80 for its
     * own event.
     */
    public static final int RESULT_CODE = 100;
}
