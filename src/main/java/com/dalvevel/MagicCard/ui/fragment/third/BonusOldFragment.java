/*
 * Shows a paged list of bonus bills together with the summed bonus total inside a pull-to-refresh
 * list. Entering the screen and each pull both request page 1 of the bills and the total as two
 * separate requests. An OK bills reply is stored in bean and passed to setData. On the first such
 * reply setData builds the adapter and a list header with the title bar, the total text and an
 * invite button. Later replies replace or append rows, and the total is written whichever of the
 * header or the total arrives first. Load-more asks for the page after bean's curPage until
 * maxPage is reached.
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
import com.dalvevel.MagicCard.adapter.BonusAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BonusBean;
import com.dalvevel.MagicCard.bean.BonusMoneyBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.fragment.first.InviteFragment;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.utils.UIUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/*
 *旧版奖金明细
*/
public class BonusOldFragment extends BaseBackFragment implements View.OnClickListener {
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;

    /**
     * Last bills reply whose code was OK; its data.curPage and data.maxPage drive load-more, so a
     * failed or non-OK reply leaves the paging position where it was.
     */
    private BonusBean bean;
    /**
     * Null until the first OK bills reply reaches setData, which is why every request callback
     * checks it before touching load-more state.
     */
    private BonusAdapter adapter;
    /**
     * Last total reply, stored before its code is checked; addHeaderView reads its data whenever
     * the field is non-null.
     */
    private BonusMoneyBean moneyBean;

    public BonusOldFragment() {
    }

    public static BonusOldFragment newInstance() {

        Bundle args = new Bundle();

        BonusOldFragment fragment = new BonusOldFragment();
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

        // A pull always restarts at page 1 with isLoad false, so setData replaces the rows instead
        // of appending them, and the total is fetched again.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getData(false,1);
                getMoneyData();
            }
        });


    }

    /**
     * Only the back arrow inside the list header is wired to this listener, in addHeaderView, so
     * this runs only after the first OK bills reply.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
        }

    }


    /**
     * The first load waits for the enter animation to finish rather than starting in initView.
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        getData(false,1);
        getMoneyData();
    }

    /**
     * pageNum is one-based with 20 rows per page. isLoad true comes only from load-more and
     * appends the page. isLoad false comes from entry or a pull and replaces the list.
     */
    private void getData(final boolean isLoad,int pageNum) {
        HttpUtils.postRequest(_mActivity, "bonusBills/listLoggedBonusBill?pageSize=20&pageNum=" + pageNum + "&sortField=time&sortOrder=-1", new LoadHandler() {

            @Override
            public void onSuccess(String data) {
                BonusBean reply = GsonUtils.json2Bean(data, BonusBean.class);
                if (reply.code.equals("OK")) {
                    bean = reply;
                    setData(isLoad);
                } else {
                    ToastUtils.showShort(reply.message);
                }
                // The refresh spinner and the adapter's load-more state are closed on every reply,
                // OK or not, so neither is left running after a server-side error.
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

    private void getMoneyData() {
        HttpUtils.postRequest(_mActivity, "bonusBills/sumLoggedBonusMoney", new LoadHandler() {

            @Override
            public void onSuccess(String data) {
                moneyBean = GsonUtils.json2Bean(data, BonusMoneyBean.class);
                if (moneyBean.code.equals("OK")) {
                    // tv_allMoney stays null until addHeaderView runs after the first OK bills
                    // reply; if the total arrives earlier, addHeaderView writes it from moneyBean
                    // instead.
                    if (tv_allMoney != null) {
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

            @Override
            public void onLogin() {

            }
        });
    }

    /**
     * Paging is done by the adapter's load-more, so the refresh layout's own load-more is switched
     * off and it only handles pull-down refresh.
     */
    private void setRefreshStyle() {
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
     * There are three cases. isLoad appends the new page to the existing adapter. The first
     * non-load reply builds the layout manager, adapter, header and listeners once. Later non-load
     * replies swap the rows in place. Example: with pages 1 and 2 shown, loading page 3 appends
     * its rows, while a pull replaces all rows with the new page 1.
     */
    private void setData(boolean isLoad) {
        // A reply without data or rows leaves the list as it is.
        if (bean == null || bean.data == null || bean.data.rows == null) {
            return;
        }

        if (isLoad) {
            // The adapter is non-null here because isLoad is true only from the load-more
            // listener, and addListener registers that listener after the adapter is created.
            adapter.addData(bean.data.rows);
        } else if (adapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter = new BonusAdapter(R.layout.item_bonus_layout, bean.data.rows);
            adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
            // Load-more fires when the list is scrolled to within one item of its end.
            adapter.setPreLoadNumber(1);
            recyclerView.setAdapter(adapter);
            // The header and listeners are attached only on this first build, which runs once per
            // adapter.
            addHeaderView();
            addListener();
        } else {
            adapter.setNewData(bean.data.rows);

        }
    }

    /**
     * Total-bonus text inside the list header; null until addHeaderView has run.
     */
    private TextView tv_allMoney;

    private void addHeaderView() {
        // The header-count check keeps a second header from being added if this method is ever
        // called again.
        int count = adapter.getHeaderLayoutCount();
        if (count == 0) {
            View headView = View.inflate(_mActivity, R.layout.header_bonus_layout, null);
            LinearLayout titlebar = headView.findViewById(R.id.titlebar);
            ImageView back = headView.findViewById(R.id.back);
            TextView title = headView.findViewById(R.id.title);
            View line = headView.findViewById(R.id.line);
            titlebar.setBackgroundColor(UIUtils.getColor(R.color.transparent));
            back.setImageDrawable(UIUtils.getDrawable(R.mipmap.ic_back_w));
            title.setTextColor(UIUtils.getColor(R.color.white));
            title.setText("奖金");
            line.setBackgroundColor(UIUtils.getColor(R.color.transparent));
            tv_allMoney = headView.findViewById(R.id.tv_allMoney);
            TextView tv_invite = headView.findViewById(R.id.tv_invite);
            tv_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The invite screen is opened by posting an activity-scoped event that carries
                    // the new fragment.
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(InviteFragment.newInstance()));
                }
            });
            // Covers a total reply that arrived before this header existed.
            if (moneyBean != null) {
                tv_allMoney.setText("" + NumberUtils.round(moneyBean.data));
            }
            // The header's back arrow uses this fragment's onClick, which pops the fragment.
            back.setOnClickListener(this);
            adapter.addHeaderView(headView);
        }
    }

    private void addListener() {

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // curPage and maxPage come from the last OK page received. For example, with curPage
                // 2 and maxPage 3, page 3 is requested, and on page 3 paging ends.
                int curPage = bean.data.curPage;
                if (curPage < bean.data.maxPage) {
                    getData(true,curPage + 1);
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
