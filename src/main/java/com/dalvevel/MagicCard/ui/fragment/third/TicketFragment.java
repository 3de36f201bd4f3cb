/*
 * Lists the user's withdrawal tickets in a pull-to-refresh RecyclerView whose header row carries
 * the title bar, back button, available count and total count. Entering the screen and every pull
 * fire two independent requests, one for the ticket list and one for the total count, and each
 * ends the refresh spinner on its own whatever the outcome. The list reply builds the adapter and
 * header on its first success with data and only swaps rows afterward. The count reply can arrive
 * before or after the header exists, so it is kept in baseBean and written either directly to
 * tv_depict or later when the header is built.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.TicketAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BaseBean;
import com.dalvevel.MagicCard.bean.TicketBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.UIUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * The click listener serves only the back arrow inside the list header, which is wired in
 * addHeaderView.
 */
public class TicketFragment extends BaseBackFragment implements View.OnClickListener{

    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;

    private TicketAdapter adapter;
    /**
     * Latest list reply; setData and addHeaderView read its data list.
     */
    private TicketBean bean;
    /**
     * Total-count text in the header. It stays null until the first list reply with data builds
     * the header.
     */
    TextView tv_depict;
    /**
     * Latest count reply, kept so the header can show it if it arrived first.
     */
    private BaseBean baseBean;

    public static TicketFragment newInstance() {
        Bundle args = new Bundle();
        TicketFragment fragment = new TicketFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.recyclerview_layout;
    }

    @Override
    protected View setStatusBarView() {
        // No separate status bar view or immersion here; the title bar lives inside the list
        // header instead.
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
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Both requests run again on every pull, and the spinner stops when the first of
                // them answers.
                getData();
                getTicketNumber();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                pop();
                break;
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        getData();
        getTicketNumber();
    }

    private void getData() {
        HttpUtils.postRequest(_mActivity, "withdrawTickets/getTicketByUserId", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                bean = GsonUtils.json2Bean(data, TicketBean.class);
                // Only an OK code updates the list. Other codes toast the message and keep the old
                // rows.
                if (bean.code.equals("OK")) {
                    setData();
                } else ToastUtils.showShort(bean.message);
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onLogin() {

                refreshLayout.finishRefreshing();
                // On a login-required reply the spinner stops before moving on to login.
                gotoLogin(false);
            }
        });
    }

    private void getTicketNumber() {
        HttpUtils.postRequest(_mActivity, "withdrawTickets/countUserTicket", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                baseBean = GsonUtils.json2Bean(data, BaseBean.class);
                // Before the header exists tv_depict is null, so the text is skipped here and
                // applied from baseBean in addHeaderView.
                if (baseBean.code.equals("OK") && tv_depict != null) {
                    tv_depict.setText("共获得提现票张数"+baseBean.data+"（张）");
                }
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onLogin() {
                refreshLayout.finishRefreshing();
            }
        });
    }


    private void setData() {
        // A reply with no data changes nothing. The first one with data sets the vertical layout
        // manager, adapter and header, and later ones only replace the rows.
        if (bean != null && bean.data != null) {
            if (adapter == null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                adapter = new TicketAdapter(R.layout.item_ticket_layout, bean.data);
                adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
                adapter.setPreLoadNumber(1);
                recyclerView.setAdapter(adapter);
                // The header is added after the adapter exists, because addHeaderView attaches it
                // through the adapter.
                addHeaderView();
            } else adapter.setNewData(bean.data);
        }
    }

    private void addHeaderView() {
        View headView = View.inflate(_mActivity,R.layout.header_public_layout,null);
        LinearLayout titlebar = headView.findViewById(R.id.titlebar);
        ImageView back = headView.findViewById(R.id.back);
        TextView title = headView.findViewById(R.id.title);
        tv_depict = headView.findViewById(R.id.tv_depict);
        TextView tv_allMoney = headView.findViewById(R.id.tv_allMoney);
        View line = headView.findViewById(R.id.line);
        // The shared title bar layout is restyled here: the bar and divider become transparent,
        // and the back icon and title turn white.
        titlebar.setBackgroundColor(UIUtils.getColor(R.color.transparent));
        back.setImageDrawable(UIUtils.getDrawable(R.mipmap.ic_back_w));
        title.setTextColor(UIUtils.getColor(R.color.white));
        title.setText("提现票");
        line.setBackgroundColor(UIUtils.getColor(R.color.transparent));
        back.setOnClickListener(this);
        // The available count is the number of rows in the reply that built the header; for
        // example, a reply with 3 tickets shows 3 as available.
        tv_allMoney.setText(bean.data.size()+"张可用");
        // Uses a count reply that arrived earlier; without one the text shows no number.
        if (baseBean != null && baseBean.code.equals("OK")) {
            tv_depict.setText("共获得提现票张数"+baseBean.data+"（张）");
        }else {
            tv_depict.setText("共获得提现票张数（张）");
        }
        adapter.addHeaderView(headView);
    }

    /**
     * 设置刷新样式
     */
    private void setRefreshStyle() {
        // 只是下拉刷新
        refreshLayout.setEnableLoadmore(false);
        // 设置刷新头
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        // 沉浸式刷新
        refreshLayout.setFloatRefresh(true);
        // 不允许过度刷新
        refreshLayout.setEnableOverScroll(false);

        // The pull can stretch the header past its 140 resting height up to 240.
        refreshLayout.setHeaderHeight(140);// 刷新头高度
        refreshLayout.setMaxHeadHeight(240);// 最大高度
        // Points the refresh layout at the list so that pull detection follows the RecyclerView.
        refreshLayout.setTargetView(recyclerView);

    }


    private void addListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

    }
}
