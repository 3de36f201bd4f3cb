/*
 * Shows the logged-in user's bill list in a pull-to-refresh RecyclerView, with a header holding
 * the balance and buttons for recharge and withdrawal. Each time the fragment becomes visible, and
 * on each pull-down, it requests page 1 of the bills and, separately, the balance, and the two
 * replies may arrive in either order. The first OK bill reply builds the adapter, header and
 * paging listener; later page-1 replies replace the rows, and load-more replies append. The fields
 * bean, moneyBean and tv_allMoney are shared between these callbacks, so the balance text is
 * filled by whichever comes second: header creation or the balance reply.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.BalanceAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BalanceBean;
import com.dalvevel.MagicCard.bean.BonusMoneyBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.utils.UIUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * 账户余额
 */

public class BalanceFragment extends BaseBackFragment implements View.OnClickListener {
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    private BalanceAdapter adapter;
    /**
     * Holds the most recent OK bill reply; the load-more listener reads its curPage and maxPage to
     * pick the next page.
     */
    private BalanceBean bean;
    /**
     * Last parsed balance reply, stored even when its code is not OK; addHeaderView reads it when
     * the header is built after the balance has arrived.
     */
    private BonusMoneyBean moneyBean;
    /**
     * Stays null until addHeaderView inflates the header, and getMoneyData skips updating the text
     * while it is null.
     */
    private TextView tv_allMoney;

    /**
     * The bundle is left empty; this fragment reads no arguments.
     */
    public static BalanceFragment newInstance() {
        Bundle args = new Bundle();
        BalanceFragment fragment = new BalanceFragment();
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
        // A pull-down reloads both the first page and the balance, the same pair of calls made in
        // onSupportVisible.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getData(false, 1);
                getMoneyData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
            case R.id.rl_recharge:
                start(RechargeFragment.newInstance());
                break;
            case R.id.rl_withdrawals:
                start(WithdrawFragment.newInstance());
                break;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Runs on every visibility, not once, so the list restarts at page 1 and the balance is
        // fetched again each time the fragment is shown.
        getData(false, 1);
        getMoneyData();
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    private void getData(final boolean isLoad, int pageNum) {
        // Only pageNum varies between calls; page size and sort are fixed in the query string.
        String url = "userBills/listLoggedUserBill?pageSize=20&pageNum=" + pageNum + "&sortField=time&sortOrder=-1";
        HttpUtils.postRequest(_mActivity, url, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                BalanceBean reply = GsonUtils.json2Bean(data, BalanceBean.class);
                // Only an OK reply replaces bean; any other reply shows the server message and
                // keeps the previous bean, so paging continues from the last good page.
                if (reply.code.equals("OK")) {
                    bean = reply;
                    setData(isLoad);
                } else {
                    ToastUtils.showShort(reply.message);
                }
                // The refresh indicator and load-more state are closed whatever the reply code;
                // the null check is needed because no adapter exists until the first OK reply.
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
                // Unlike onSuccess, a failure marks load-more as ended rather than complete.
                refreshLayout.finishRefreshing();
                if (adapter != null) {
                    adapter.loadMoreEnd();
                }
            }

            // A login callback ends refreshing and load-more the same way as a failure.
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
     * 获取账户余额
     */
    private void getMoneyData() {
        String url = "userBills/getLoggedBalance";
        HttpUtils.getRequest(_mActivity, url, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                moneyBean = GsonUtils.json2Bean(data, BonusMoneyBean.class);
                if (moneyBean.code.equals("OK")) {
                    if (tv_allMoney != null) {
                        // The rounded value is joined to an empty string to give setText a String.
                        tv_allMoney.setText("" + NumberUtils.round(moneyBean.data));
                    }
                } else {
                    ToastUtils.showShort(moneyBean.message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null) {
                    ToastUtils.showShort(t.getMessage());
                }
            }

            // Nothing is done here, so no message is shown for the balance request in this case.
            @Override
            public void onLogin() {

            }
        });
    }

    /**
     * With isLoad true the new rows are appended; with false the adapter is built on the first
     * call and its rows replaced on later ones. Null data or rows leaves the list unchanged.
     */
    private void setData(boolean isLoad) {
        if (bean != null) {
            if (bean.data != null && bean.data.rows != null) {
                if (isLoad) {
                    // isLoad is true only from the load-more listener, which addListener attaches
                    // after the adapter exists, so adapter is non-null here.
                    adapter.addData(bean.data.rows);
                } else {
                    if (adapter == null) {
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        adapter = new BalanceAdapter(R.layout.item_balance_layout, bean.data.rows);
                        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
                        adapter.setPreLoadNumber(1);
                        recyclerView.setAdapter(adapter);
                        // Header and listeners are added only in the creation branch, so once per
                        // adapter.
                        addHeaderView();
                        addListener();
                    } else {
                        adapter.setNewData(bean.data.rows);
                    }
                }
            }

        }
    }

    /**
     * 添加HeaderView
     */
    private void addHeaderView() {
        // The header count guard keeps a second header from being added if this is reached again.
        int count = adapter.getHeaderLayoutCount();
        if (count == 0) {
            View headView = View.inflate(_mActivity, R.layout.header_balance_layout, null);
            LinearLayout titlebar = headView.findViewById(R.id.titlebar);
            ImageView back = headView.findViewById(R.id.back);
            TextView title = headView.findViewById(R.id.title);
            View line = headView.findViewById(R.id.line);
            RelativeLayout rl_recharge = headView.findViewById(R.id.rl_recharge);
            RelativeLayout rl_withdrawals = headView.findViewById(R.id.rl_withdrawals);

            // The header's title bar is made transparent, with a white back icon and white title
            // text.
            titlebar.setBackgroundColor(UIUtils.getColor(R.color.transparent));
            back.setImageDrawable(UIUtils.getDrawable(R.mipmap.ic_back_w));
            title.setTextColor(UIUtils.getColor(R.color.white));
            title.setText("账户余额");

            line.setBackgroundColor(UIUtils.getColor(R.color.transparent));
            tv_allMoney = headView.findViewById(R.id.tv_allMoney);
            // Covers the case where the balance reply arrived before the header existed; otherwise
            // getMoneyData fills the text later.
            if (moneyBean != null) {
                tv_allMoney.setText("" + NumberUtils.round(moneyBean.data));
            }
            // All three views use this fragment as listener, so clicks go to onClick, which
            // dispatches on the view id.
            back.setOnClickListener(this);
            rl_recharge.setOnClickListener(this);
            rl_withdrawals.setOnClickListener(this);
            adapter.addHeaderView(headView);
        }
    }

    /**
     * The layout's own load-more is switched off because paging is driven by the adapter's
     * load-more listener; only the pull-down header is used here.
     */
    private void setRefreshStyle() {
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setTargetView(recyclerView); //设置你想监听滑动的View
    }

    private void addListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Paging relies on the most recent OK response in bean, so a refresh that lands
                // between two load-more calls moves the next page back to 2.
                int curPage = bean.data.curPage;
                // Example: curPage 3 with maxPage 3 ends load-more; curPage 1 with maxPage 3
                // requests page 2 with isLoad true, whose rows are appended.
                if (curPage >= bean.data.maxPage) {
                    adapter.loadMoreEnd();
                } else {
                    getData(true, curPage + 1);
                }
            }
        }, recyclerView);
        // The item click handler is empty, so tapping a row does nothing.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

}
