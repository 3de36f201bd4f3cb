/*
 * Shows the logged-in user's invite bonus screen: a paged list of invite bonus bills under a
 * header with four totals (current balance, total invite bonus, yesterday's invite bonus and
 * amount used). Entering the screen and each pull-to-refresh start five independent requests: page
 * 1 of the list, getBonusBalance, and three getOtherMoney sums. The first OK list reply builds the
 * adapter, layout manager, header and listeners, and later replies replace or append rows. Further
 * pages come from the adapter's load-more listener, which reads paging fields from bean. The money
 * replies are cached in fields and written to the header views only once those views exist, and
 * addHeaderView copies any cached values, so the totals appear whichever reply arrives first.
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
import com.dalvevel.MagicCard.adapter.HomeBonusAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BonusMoneyBean;
import com.dalvevel.MagicCard.bean.HomeBonusBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.DateUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class HomeOldBonusFragment extends BaseBackFragment implements View.OnClickListener {

    // getOtherMoney 的查询类型：邀请奖金总和、昨日邀请奖金、已用奖金
    private static final int TYPE_ALL_MONEY_INVITE = 1;
    private static final int TYPE_ALL_MONEY_INVITE_YESTERDAY = 2;
    private static final int TYPE_ALL_MONEY_USE = 3;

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

    private HomeBonusAdapter adapter;
    /**
     * Header text views. They stay null until addHeaderView inflates the header after the first OK
     * list reply, so every money callback checks them before setting text.
     */
    private TextView tv_allMoney, tv_useMoney;
    private TextView tv_inviteMoney, tv_yesterdayInviteMoney;

    /**
     * Latest list reply whose code was OK. setData reads its rows, and the load-more listener
     * reads curPage and maxPage from it.
     */
    private HomeBonusBean bean;
    /**
     * The money replies are kept so that addHeaderView can show totals that arrived before the
     * header existed.
     */
    private BonusMoneyBean moneyBean, inviteMoneyBean, yesterdayInviteMoneyBean, useMoneyBean;//当前余额，邀请奖金，昨日邀请奖金，已用奖金

    /**
     * Creates the fragment with an empty argument bundle, since no arguments are read.
     */
    public static HomeOldBonusFragment newInstance() {
        Bundle args = new Bundle();

        HomeOldBonusFragment fragment = new HomeOldBonusFragment();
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
        title.setText("邀请奖金");
        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        // Pull-to-refresh repeats the same five requests as onEnterAnimationEnd. It always
        // restarts the list at page 1, so setData replaces the rows instead of appending them.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getData(false, 1);
                getBonusBalance();
                getOtherMoney(TYPE_ALL_MONEY_INVITE);
                getOtherMoney(TYPE_ALL_MONEY_INVITE_YESTERDAY);
                getOtherMoney(TYPE_ALL_MONEY_USE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the title bar back button and the invite button inside the list header, which
        // addHeaderView registers with this same listener.
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
            case R.id.tv_invite:
                // Opens InviteFragment by posting a StartBrotherEvent on the event bus scoped to
                // the host activity.
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(InviteFragment.newInstance()));
                break;
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Loading starts once the enter animation has ended. The five requests are independent and
        // may complete in any order.
        getData(false, 1);
        getBonusBalance();
        getOtherMoney(TYPE_ALL_MONEY_INVITE);
        getOtherMoney(TYPE_ALL_MONEY_INVITE_YESTERDAY);
        getOtherMoney(TYPE_ALL_MONEY_USE);
    }

    /**
     * 获取列表数据
     *
     * @param isLoad     是否为上拉加载更多
     * @param pageNumber 请求的页码
     */
    private void getData(boolean isLoad, int pageNumber) {
        // Requests page pageNumber with a fixed page size of 20, filtered by type TI_BALANCE and
        // typeInfo INVITE, the same filter the invite total uses. isLoad is only passed on to
        // setData to choose between appending and replacing.
        try {
            JSONObject object = new JSONObject();
            object.put("type", "TI_BALANCE");
            object.put("typeInfo", "INVITE");
            HttpUtils.postRequest(_mActivity, "bonusBills/listLoggedBonusBill?pageSize=20&pageNum=" + pageNumber, object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {

                    HomeBonusBean reply = GsonUtils.json2Bean(data, HomeBonusBean.class);
                    // A non-OK reply shows its message and leaves bean and the list unchanged.
                    if (reply.code.equals("OK")) {
                        bean = reply;
                        setData(isLoad);
                    } else {
                        ToastUtils.showShort(reply.message);
                    }
                    // The refresh header and the adapter's load-more footer are both released
                    // whatever the code was. adapter is null until the first OK reply builds it.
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
                    // On a failed request the load-more footer is ended, so it stops requesting
                    // further pages.
                    refreshLayout.finishRefreshing();
                    if (adapter != null) {
                        adapter.loadMoreEnd();
                    }
                }

                @Override
                public void onLogin() {
                    // A request that ends in the login path gets the same cleanup as a failure.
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
     * 获取当前资金余额
     */
    private void getBonusBalance() {
        // Fetches the current balance. The result is stored in moneyBean even when the header does
        // not exist yet, and addHeaderView applies it later.
        HttpUtils.getRequest(_mActivity, "bonusBills/getLoggedBalance", new LoadHandler() {
            @Override
            public void onSuccess(String data) {

                moneyBean = GsonUtils.json2Bean(data, BonusMoneyBean.class);
                if (moneyBean.code.equals("OK")) {
                    if (tv_allMoney != null) {
                        tv_allMoney.setText(NumberUtils.round(moneyBean.data) + "");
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

            @Override
            public void onLogin() {

            }
        });
    }

    /**
     * 获取总的各项金钱之和
     *
     * @param type 查询类型
     */
    private void getOtherMoney(final int type) {
        try {
            JSONObject object = new JSONObject();
            // Selects the filter. Type 1 sums all invite bonus; type 2 adds yesterday's start and
            // end times to that same filter; any other value sums TO_BALANCE bills for the amount
            // used.
            if (type == TYPE_ALL_MONEY_INVITE) {
                object.put("type", "TI_BALANCE");
                object.put("typeInfo", "INVITE");
            } else if (type == TYPE_ALL_MONEY_INVITE_YESTERDAY) {
                String yesterday = DateUtils.getYesterdayDate();

                object.put("type", "TI_BALANCE");
                object.put("typeInfo", "INVITE");
                // The date from DateUtils.getYesterdayDate is given the times 00:00:00 and
                // 23:59:59, so the range spans that whole day.
                object.put("startTime", yesterday + " 00:00:00");
                object.put("endTime", yesterday + " 23:59:59");
            } else {
                object.put("type", "TO_BALANCE");
            }


            // All three sums use one endpoint and differ only in the body. The captured type
            // routes each reply to its own field and view.
            HttpUtils.postRequest(_mActivity, "bonusBills/sumLoggedBonusMoney", object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {

                    if (type == TYPE_ALL_MONEY_INVITE) {
                        inviteMoneyBean = GsonUtils.json2Bean(data, BonusMoneyBean.class);
                        if (tv_inviteMoney != null) {
                            tv_inviteMoney.setText(NumberUtils.round(inviteMoneyBean.data) + "");
                        }
                    } else if (type == TYPE_ALL_MONEY_INVITE_YESTERDAY) {
                        yesterdayInviteMoneyBean = GsonUtils.json2Bean(data, BonusMoneyBean.class);
                        if (tv_yesterdayInviteMoney != null) {
                            tv_yesterdayInviteMoney.setText(NumberUtils.round(yesterdayInviteMoneyBean.data) + "");
                        }
                    } else {
                        useMoneyBean = GsonUtils.json2Bean(data, BonusMoneyBean.class);
                        if (tv_useMoney != null) {
                            tv_useMoney.setText(NumberUtils.round(useMoneyBean.data) + "");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (t != null) {
                        ToastUtils.showShort(t.getMessage());
                    }
                }

                @Override
                public void onLogin() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置刷新的样式
     */
    private void setRefreshStyle() {
        // The layout's own load-more is off because paging is driven by the adapter's load-more
        // footer. This layout only provides pull-to-refresh.
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout headerView = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(headerView);

        // The header floats over the list and overscroll is off. The header height is 140, and
        // dragging is limited to 240.
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setTargetView(recyclerView);

    }

    /**
     * 给RecyclerView设置数据，新建或刷新
     *
     * @param isLoad 是否为上拉加载更多
     */
    private void setData(boolean isLoad) {
        // Returns without touching the list if the reply has no rows, so an empty or malformed
        // page leaves the current rows shown.
        if (bean == null || bean.data == null || bean.data.rows == null) {
            return;
        }

        if (isLoad) {//上拉加载更多
            // Appends the next page. This path is reached only from the load-more listener, which
            // is registered only after the adapter has been built.
            adapter.addData(bean.data.rows);
        } else {//如果是首次请求
            // The first OK reply builds the list once. Later refreshes go to setNewData, which
            // swaps in the page 1 rows while reusing the adapter, its header and its listeners.
            if (adapter == null) {

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                adapter = new HomeBonusAdapter(R.layout.item_home_bonus_layout, bean.data.rows);
                adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
                // Load-more is requested when the list is one item from its end.
                adapter.setPreLoadNumber(1);
                recyclerView.setAdapter(adapter);
                addHeaderView();//给RecyclerView添加头部
                addListener();
            } else {
                adapter.setNewData(bean.data.rows);
            }
        }

    }

    /**
     * 添加RecyclerView的headView
     */
    private void addHeaderView() {
        int headerCount = adapter.getHeaderLayoutCount();
        // The count check keeps the header from being added twice to the same adapter.
        if (headerCount == 0) {
            View headView = View.inflate(_mActivity, R.layout.header_home_bonus_layout, null);
            TextView tv_invite = headView.findViewById(R.id.tv_invite);
            tv_allMoney = headView.findViewById(R.id.tv_allMoney);
            tv_useMoney = headView.findViewById(R.id.tv_useMoney);
            tv_inviteMoney = headView.findViewById(R.id.tv_inviteMoney);
            tv_yesterdayInviteMoney = headView.findViewById(R.id.tv_yesterdayInviteMoney);

            tv_invite.setOnClickListener(this);

            // Money replies that arrived before the header existed are applied here from their
            // cached beans. Replies that arrive later write to these views directly.
            if (moneyBean != null) {
                tv_allMoney.setText(NumberUtils.round(moneyBean.data) + "");
            }

            if (inviteMoneyBean != null) {
                tv_inviteMoney.setText(NumberUtils.round(inviteMoneyBean.data) + "");
            }

            if (yesterdayInviteMoneyBean != null) {
                tv_yesterdayInviteMoney.setText(NumberUtils.round(yesterdayInviteMoneyBean.data) + "");
            }

            if (useMoneyBean != null) {
                tv_useMoney.setText(NumberUtils.round(useMoneyBean.data) + "");
            }


            adapter.addHeaderView(headView);
        }
    }

    /**
     * 给RecyclerView设置加载更多和条目点击监听
     */
    private void addListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

                // curPage and maxPage come from the latest successful page response, because bean
                // is overwritten only by an OK list reply. For example, with curPage 2 and maxPage 3,
                // page 3 is requested; with curPage 3 and maxPage 3, loading ends.
                int pageNumber = bean.data.curPage;
                if (pageNumber < bean.data.maxPage) {
                    getData(true, pageNumber + 1);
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
