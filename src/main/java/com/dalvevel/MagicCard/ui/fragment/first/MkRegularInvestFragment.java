/*
 * Shows the user's regular investment orders as a paged list, under a header of four rounded money
 * totals that comes from a second request. The totals (moneyBean) and the latest list page (bean)
 * are fetched on their own, and the header views exist only once the adapter has been built. The
 * totals therefore reach the screen on one of two paths: the reply handler writes them if the
 * header is already there, or addHeaderView copies them in when it inflates the header.
 * Pull-to-refresh reloads both, and scrolling to the end appends the next page until curPage
 * reaches maxPage. Row buttons open an interest-rate dialog or post an event that starts
 * BondFragment for that order.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.MkRegularAdapter;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.InterestRateBean;
import com.dalvevel.MagicCard.bean.InvestMoneyBean;
import com.dalvevel.MagicCard.bean.MkRegularMultipleItem;
import com.dalvevel.MagicCard.bean.MyRegularInvesBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.fragment.BondFragment;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.view.CommomDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class MkRegularInvestFragment extends BaseMainFragment {

    /**
     * Header labels stay null until addHeaderView inflates the header, which happens the first
     * time a page-1 reply builds the adapter; getMoneyData checks each one for null.
     */
    private TextView tv_allMoney, tv_yesterdayIncome, tv_income, tv_unPaidIncome;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    private MkRegularAdapter adapter;
    /**
     * Latest OK list reply. Null means no page has loaded yet, which makes onSupportVisible
     * request page 1.
     */
    private MyRegularInvesBean bean;
    /**
     * Set only by an OK totals reply that carries data, so null also means an earlier request
     * failed.
     */
    private InvestMoneyBean moneyBean;

    /**
     * Arguments are an empty Bundle; the fragment takes no parameters.
     */
    public static MkRegularInvestFragment newInstance() {

        Bundle args = new Bundle();

        MkRegularInvestFragment fragment = new MkRegularInvestFragment();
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
    }

    @Override
    protected void initView() {
        super.initView();
        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // A refresh reloads the totals and page 1 together. isLoad false replaces the list instead
        // of appending to it.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getMoneyData();
                getData(false, 1);
            }
        });
    }

    /**
     * Returning false leaves the back press for the host to handle.
     */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Each fetch happens only while its result is missing. A failed request leaves the field
        // null, so the next time the fragment becomes visible it tries again; once both results
        // are loaded, visibility alone never refetches.
        if (moneyBean == null) {
            getMoneyData();
        }
        if (bean == null) {
            getData(false, 1);
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    private void getMoneyData() {
        // Requires an OK code and non-null data before it stores or shows anything. A failure or a
        // login prompt leaves the header as it is.
        HttpUtils.postRequest(_mActivity, "mkInvestRepays/getSumInvestRepay", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                InvestMoneyBean reply = GsonUtils.json2Bean(data, InvestMoneyBean.class);
                if (reply.code.equals("OK") && reply.data != null) {
                    moneyBean = reply;
                    if (tv_allMoney != null) {
                        tv_allMoney.setText("" + NumberUtils.round(moneyBean.data.regularInvestMoney));
                    }
                    if (tv_yesterdayIncome != null) {
                        tv_yesterdayIncome.setText("" + NumberUtils.round(moneyBean.data.yesterdayRegularIncome));
                    }
                    if (tv_income != null) {
                        tv_income.setText("" + NumberUtils.round(moneyBean.data.regularIncome));
                    }
                    if (tv_unPaidIncome != null) {
                        tv_unPaidIncome.setText("" + NumberUtils.round(moneyBean.data.regularUnPaidIncome));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

            @Override
            public void onLogin() {

            }
        });
    }

    /**
     * isLoad true appends the page to the adapter, and false replaces the list or creates it. The
     * request asks for 20 rows per page, with pageNum starting at 1 and the sort set to
     * sortField=time, sortOrder -1.
     */
    private void getData(final boolean isLoad, int pageNum) {
        HttpUtils.postRequest(_mActivity, "mkInvestRepays/appMyRegularList?pageSize=20&pageNum=" + pageNum + "&sortField=time&sortOrder=-1", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                // bean is replaced by every OK page, so curPage and maxPage always describe the
                // latest page fetched; the load-more check depends on this.
                MyRegularInvesBean reply = GsonUtils.json2Bean(data, MyRegularInvesBean.class);
                if (reply.code.equals("OK")) {
                    bean = reply;
                    setData(isLoad);
                } else {
                    ToastUtils.showShort(reply.message);
                }
                // Runs for both OK and non-OK replies, so the pull-to-refresh spinner always
                // stops. loadMoreComplete lets the adapter raise another load-more request.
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
                // loadMoreEnd stops further load-more requests after a failure; a later refresh
                // goes back through setData.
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
     * Reads only the shared bean field, so it must run after getData has stored the new reply.
     * Each row is wrapped in MkRegularMultipleItem for the two-layout adapter.
     */
    private void setData(boolean isLoad) {
        if (bean != null && bean.data != null && bean.data.rows != null) {
            List<MkRegularMultipleItem> mItemList = new ArrayList<>();
            List<MyRegularInvesBean.DataBean.RowsBean> data = bean.data.rows;
            for (MyRegularInvesBean.DataBean.RowsBean rowsBean : data) {
                MkRegularMultipleItem multipleItem = new MkRegularMultipleItem(rowsBean);
                mItemList.add(multipleItem);
            }
            // The append branch assumes the adapter exists. It does, because the load-more
            // listener that requests isLoad pages is only registered after the adapter is built.
            if (isLoad) {
                adapter.addData(mItemList);
            } else {
                // The first page builds the layout manager, the adapter, the header and the
                // listeners exactly once. Later refreshes only swap the data, so the header is
                // never added twice.
                if (adapter == null) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    adapter = new MkRegularAdapter(R.layout.item_regular_first_layout, R.layout.item_invest_second_layout, mItemList);
                    // A preload number of 1 makes the adapter ask for the next page when one row
                    // is left before the end.
                    adapter.setPreLoadNumber(1);
                    recyclerView.setAdapter(adapter);
                    addHeaderView();
                    addListener();
                } else {
                    adapter.setNewData(mItemList);
                }
            }
        }
    }

    /**
     * Gives the four header fields their values, so getMoneyData can write to them from now on. If
     * the totals arrived before the first page, they are copied in here.
     */
    private void addHeaderView() {
        View headView = View.inflate(_mActivity, R.layout.header_invest_layout, null);
        tv_allMoney = headView.findViewById(R.id.tv_allMoney);
        tv_yesterdayIncome = headView.findViewById(R.id.tv_yesterdayIncome);
        tv_income = headView.findViewById(R.id.tv_income);
        tv_unPaidIncome = headView.findViewById(R.id.tv_unPaidIncome);

        if (moneyBean != null && moneyBean.data != null) {
            tv_allMoney.setText("" + NumberUtils.round(moneyBean.data.regularInvestMoney));
            tv_yesterdayIncome.setText("" + NumberUtils.round(moneyBean.data.yesterdayRegularIncome));
            tv_income.setText("" + NumberUtils.round(moneyBean.data.regularIncome));
            tv_unPaidIncome.setText("" + NumberUtils.round(moneyBean.data.regularUnPaidIncome));
        }

        adapter.addHeaderView(headView);
    }

    private void setRefreshStyle() {
        // The layout's own load-more is turned off because paging is handled by the adapter's
        // load-more listener. The layout only does pull-to-refresh.
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setTargetView(recyclerView);
    }

    /**
     * The load-more check reads bean from the latest page. For example, with curPage 2 and maxPage
     * 3 it requests page 3 with isLoad true; with curPage 3 it calls loadMoreEnd.
     */
    private void addListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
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
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Both buttons act on the order id of the row that was clicked.
                MkRegularMultipleItem multipleItem = (MkRegularMultipleItem) adapter.getItem(position);
                switch (view.getId()) {
                    // The profit area fetches that order's rate breakdown before the dialog opens.
                    case R.id.rl_profit://利率
                        getInterestRate(multipleItem.rowsBean.orderId);
                        break;
                    case R.id.tv_debt:
                        // BondFragment is started through the activity-scoped event bus, given the
                        // "REGULAR" kind and the order id.
                        EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(BondFragment.newInstance("REGULAR", multipleItem.rowsBean.orderId)));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //获取利率
    private void getInterestRate(String id) {
        // Sends the order id as a form field. An OK reply opens the dialog, a non-OK reply shows
        // its message, and a failure or login prompt shows nothing.
        Map<String, String> object = new HashMap<>();
        object.put("orderId", id);
        HttpUtils.postRequest(_mActivity, "currentIncomeCaculator/incomeDetail", object, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                InterestRateBean rateBean = GsonUtils.json2Bean(data, InterestRateBean.class);
                if (rateBean.code.equals("OK")) {
                    showProfitWindow(rateBean);
                } else {
                    ToastUtils.showShort(rateBean.message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

            @Override
            public void onLogin() {

            }
        });
    }

    /**
     * Each call creates a new dialog, and the text views are looked up after show(). Every rate
     * comes as a fraction and is multiplied by 100 before rounding, so a baseRate of 0.05 becomes
     * 5.0 and then gets a "%" suffix.
     */
    private void showProfitWindow(InterestRateBean rateBean) {
        final CommomDialog dialog = new CommomDialog(_mActivity, true, R.style.dialog, R.layout.profit_dialog_layout);
        dialog.show();
        final TextView tv_rate4 = dialog.findViewById(R.id.tv_rate4);
        TextView tv_rate3 = dialog.findViewById(R.id.tv_rate3);
        TextView tv_rate2 = dialog.findViewById(R.id.tv_rate2);
        TextView tv_rate1 = dialog.findViewById(R.id.tv_rate1);
        RelativeLayout rl_layout = dialog.findViewById(R.id.rl_layout);

        rl_layout.setVisibility(View.VISIBLE);

        // With null data the dialog still opens, but the four rates stay unset.
        if (rateBean.data != null) {
            tv_rate1.setText(NumberUtils.round(rateBean.data.baseRate * 100) + "%");
            tv_rate2.setText(NumberUtils.round(rateBean.data.levelAddRate * 100) + "%");
            tv_rate3.setText(NumberUtils.round(rateBean.data.productAddRate * 100) + "%");
            tv_rate4.setText(NumberUtils.round(rateBean.data.addInterestRegularRate * 100) + "%");
        }

        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
