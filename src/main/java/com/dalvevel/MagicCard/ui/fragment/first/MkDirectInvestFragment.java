/*
 * Shows the user's direct-investment records as a paged list under a header of summary totals, and
 * opens rate or debt details from each row. On the first visible pass and on pull-to-refresh,
 * getMoneyData fetches the totals into moneyBean and getData fetches page 1 into bean. setData
 * builds the adapter, header and listeners from the first page, and later replaces or appends
 * rows. The header text views exist only once the adapter is built, so totals that arrive earlier
 * wait in moneyBean for addHeaderView, while totals that arrive later are written straight to the
 * views. Load-more reads curPage and maxPage from bean to pick the next page, and row taps either
 * fetch rates for a dialog or post an event that opens a web page.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.MkDirectAdapter;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.DirectInterestRateBean;
import com.dalvevel.MagicCard.bean.InvestMoneyBean;
import com.dalvevel.MagicCard.bean.MkDirectMultipleItem;
import com.dalvevel.MagicCard.bean.MyDirectInvestBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.fragment.WebViewFragment;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.utils.UIUtils;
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

/**
 * 集合投资直投界面
 */

public class MkDirectInvestFragment extends BaseMainFragment{

    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Stays null until the first non-load page with non-null rows reaches setData; whether it is
     * null decides if setData builds the list or only swaps its rows.
     */
    private MkDirectAdapter adapter;
    /**
     * Holds the last OK page reply; while it is null, onSupportVisible asks for page 1 again.
     */
    private MyDirectInvestBean bean;
    /**
     * The four header text views stay null until addHeaderView inflates the header, which is why
     * getMoneyData checks each one before writing.
     */
    private TextView tv_allMoney;
    private TextView tv_yesterdayIncome;
    private TextView tv_income;
    private TextView tv_unPaidIncome;
    /**
     * Holds the last OK totals reply so that a header built after the totals arrive can still be
     * filled in.
     */
    private InvestMoneyBean moneyBean;

    /**
     * The arguments Bundle is empty; the fragment needs no input to start.
     */
    public static MkDirectInvestFragment newInstance(){

        Bundle args = new Bundle();

        MkDirectInvestFragment fragment = new MkDirectInvestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        // The views bound to the two @ViewInject fields are looked up in this layout.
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
        // setRefreshStyle uses both refreshLayout and recyclerView, so they must already be bound
        // when initView runs.
        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh reloads the totals and page 1; passing false makes setData replace the
                // rows with setNewData instead of appending them.
                getMoneyData();
                getData(false , 1);
            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Data is fetched only on the first visible pass or after a reply that was not OK; later
        // visits keep what is already loaded. A pull-to-refresh always reloads both.
        if (moneyBean==null){
            getMoneyData();
        }
        if (bean==null){
            getData(false ,1);
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    private void getMoneyData(){

        // On failure or a login callback nothing is stored, so moneyBean stays null and the next
        // visible pass retries.
        HttpUtils.postRequest(_mActivity, "mkInvestRepays/getSumInvestRepay", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                InvestMoneyBean reply = GsonUtils.json2Bean(data, InvestMoneyBean.class);

                // A reply that is not OK is dropped without a toast, unlike getData, and leaves
                // the earlier totals in place.
                if (reply.code.equals("OK")) {

                    moneyBean = reply;

                    // Each value goes through NumberUtils.round and is joined to an empty string
                    // to form the text; views not yet inflated are skipped and filled later by
                    // addHeaderView.
                    if (null!=moneyBean.data) {
                        if (tv_allMoney!=null){

                            tv_allMoney.setText(""+NumberUtils.round(moneyBean.data.directInvestMoney));
                        }

                        if (tv_yesterdayIncome!=null){

                            tv_yesterdayIncome.setText(""+NumberUtils.round(moneyBean.data.yesterdayDirectIncome));
                        }

                        if (tv_income!=null){

                            tv_income.setText(""+NumberUtils.round(moneyBean.data.directIncome));
                        }

                        if (tv_unPaidIncome!=null){

                            tv_unPaidIncome.setText(""+NumberUtils.round(moneyBean.data.directUnPaidIncome));
                        }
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

    private void getData(final boolean isLoad , int pageNum){

        // The page size is fixed at 20 and the sort field and order are fixed in the query, so
        // only pageNum changes between requests.
        HttpUtils.postRequest(_mActivity, "mkInvestRepays/appMyDirectList?pageSize=20&pageNum="+pageNum+"&sortField=time&sortOrder=-1", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                // An OK page replaces bean even for load-more, which is what the curPage
                // check in addListener relies on.
                MyDirectInvestBean reply = GsonUtils.json2Bean(data, MyDirectInvestBean.class);

                if (reply.code.equals("OK")) {

                    // A load-more page that no longer follows the shown page (a refresh landed
                    // first) is dropped, so no rows are doubled.
                    if (!isLoad || reply.data == null || reply.data.curPage == bean.data.curPage + 1) {
                        bean = reply;
                        setData(isLoad);
                    }
                } else {

                    ToastUtils.showShort(reply.message);
                }

                // Both spinners are stopped for OK and non-OK replies alike, so a failed page
                // never leaves the refresh or load-more indicator running.
                refreshLayout.finishRefreshing();

                if (adapter!=null) {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // The throwable is null-checked before its message is shown; the list is then
                // marked as at its end, so scrolling asks for no further pages until the data is
                // reset.
                if (t!=null) {
                    ToastUtils.showShort(t.getMessage());
                }

                refreshLayout.finishRefreshing();

                if (adapter!=null){
                    adapter.loadMoreEnd();
                }
            }

            @Override
            public void onLogin() {
                // A login callback is handled like a failure: the refresh stops and load-more
                // ends.
                refreshLayout.finishRefreshing();

                if (adapter!=null){
                    adapter.loadMoreEnd();
                }
            }
        });
    }

    /**
     * Wraps each row of bean.data.rows in an MkDirectMultipleItem; a null bean, data or rows
     * leaves the list exactly as it was.
     */
    private void setData(boolean isLoad){

        if (bean!=null){

            if (bean.data!=null){

                if (bean.data.rows!=null){

                    List<MkDirectMultipleItem> mItemList = new ArrayList<>();
                    List<MyDirectInvestBean.DataBean.RowsBean> data = bean.data.rows;

                    for (MyDirectInvestBean.DataBean.RowsBean rowsBean : data) {
                        MkDirectMultipleItem multipleItem = new MkDirectMultipleItem(rowsBean);
                        mItemList.add(multipleItem);
                    }

                    if (isLoad){
                        // isLoad is true only from the load-more listener, which addListener
                        // attaches after the adapter exists, so adapter is not null here.
                        adapter.addData(mItemList);
                    }else {
                        // The layout manager, adapter, header and listeners are set up once, on
                        // the first page; later refreshes only swap the data, so the header and
                        // listeners are never added twice.
                        if (adapter==null){

                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity() , LinearLayoutManager.VERTICAL ,false);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            adapter = new MkDirectAdapter(R.layout.item_direct_first_layout ,R.layout.item_invest_second_layout,mItemList);
                            // A preload number of 1 starts the next-page request one item before
                            // the very end of the list.
                            adapter.setPreLoadNumber(1);
                            recyclerView.setAdapter(adapter);
                            // addHeaderView calls adapter.addHeaderView, so it must run after the
                            // adapter is created, and addListener likewise needs the adapter.
                            addHeaderView();
                            addListener();
                        }else {
                            adapter.setNewData(mItemList);
                        }
                    }
                }
            }
        }
    }

    /**
     * 给RecyclerView 添加头部局
     */
    private void addHeaderView(){

        // The header is inflated with no parent; the adapter adds it as its header view.
        View headView = View.inflate(_mActivity, R.layout.header_invest_layout, null);
        ImageView icon = headView.findViewById(R.id.icon);
        icon.setImageDrawable(UIUtils.getDrawable(R.mipmap.ic_invest_tab6));
        tv_allMoney = headView.findViewById(R.id.tv_allMoney);
        tv_yesterdayIncome = headView.findViewById(R.id.tv_yesterdayIncome);
        tv_income = headView.findViewById(R.id.tv_income);
        tv_unPaidIncome = headView.findViewById(R.id.tv_unPaidIncome);

        // If the totals came back before the first page, they are written now; otherwise
        // getMoneyData writes them when they arrive.
        if (moneyBean!=null){
            if (moneyBean.data!=null){
                tv_allMoney.setText(""+NumberUtils.round(moneyBean.data.directInvestMoney));
                tv_yesterdayIncome.setText(""+NumberUtils.round(moneyBean.data.yesterdayDirectIncome));
                tv_income.setText(""+NumberUtils.round(moneyBean.data.directIncome));
                tv_unPaidIncome.setText(""+NumberUtils.round(moneyBean.data.directUnPaidIncome));
            }
        }

        adapter.addHeaderView(headView);
    }

    /**
     * 设置刷新样式
     */
    private void setRefreshStyle(){

        // The refresh layout's own load-more is turned off because paging is driven by the
        // adapter's load-more listener.
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        // The refresh gesture is tied to the RecyclerView, which is why initView must run after
        // the views are bound.
        refreshLayout.setTargetView(recyclerView);
    }

    private void addListener(){

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

                // bean always holds the most recently loaded OK page, so curPage is the last page
                // fetched. With curPage 2 and maxPage 3 this requests page 3; at curPage 3 paging
                // ends.
                int curPage = bean.data.curPage;
                if (curPage < bean.data.maxPage){
                    getData(true,curPage+1);
                }else {
                    adapter.loadMoreEnd();
                }
            }
        }, recyclerView);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // Every row is an MkDirectMultipleItem because setData wraps each one, so the cast
                // holds for the rows this adapter shows.
                final MkDirectMultipleItem multipleItem = (MkDirectMultipleItem) adapter.getItem(position);

                switch (view.getId()){

                    case R.id.rl_profit:
                        //获取加息利率
                        getInterestRate(multipleItem.bean.investId);
                        break;

                    case R.id.tv_debt:
                        //查看债权
                        EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebViewFragment.newInstance("债权详情","http://www.investsite.example/directCreditorDetails.html?loanId="+multipleItem.bean.loanId+"&showHeader=0&showFooter=0")));
                        break;

                        default:break;

                }
            }
        });
    }

    /**
     * Sends investId as a request parameter; a failure shows the throwable's message if there is
     * one, and a login callback does nothing.
     */
    private void getInterestRate(String id){

        Map<String,String> params = new HashMap<>();
        params.put("investId", id);

        HttpUtils.getRequest(_mActivity, "mkInvestRepays/getDirectDetail", params, new LoadHandler() {
            @Override
            public void onSuccess(String data) {

                DirectInterestRateBean rateBean = GsonUtils.json2Bean(data, DirectInterestRateBean.class);

                // Only an OK reply opens the dialog; otherwise the server's message is shown as a
                // toast.
                if (rateBean.code.equals("OK")){

                    showProfitWindow(rateBean);
                }else {

                    ToastUtils.showShort(rateBean.message);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                if (t!=null) {
                    ToastUtils.showShort(t.getMessage());
                }
            }

            @Override
            public void onLogin() {

            }
        });
    }

    /**
     * 展示Dialog
     */
    private void showProfitWindow(DirectInterestRateBean rateBean){

        final CommomDialog dialog = new CommomDialog(_mActivity, true, R.style.dialog, R.layout.profit_dialog_layout);
        // show() comes before the view lookups; for an Android Dialog, onCreate, where a layout is
        // normally set, runs on the first show.
        dialog.show();
        RelativeLayout rl3 = dialog.findViewById(R.id.rl3);
        // The third row of the shared dialog layout is hidden and the second label is relabelled,
        // so the dialog shows just the base rate and the extra rate.
        rl3.setVisibility(View.GONE);
        TextView tv2 = dialog.findViewById(R.id.tv2);
        tv2.setText("加息利率");
        TextView tv_rate1 = dialog.findViewById(R.id.tv_rate1);
        TextView tv_rate2 = dialog.findViewById(R.id.tv_rate2);

        if (rateBean.data!=null){
            // The rates come as fractions and are scaled to percent: a rate of 0.08 becomes 8.0
            // before NumberUtils.round, and a % sign is then appended. With null data the two text
            // views keep their layout text.
            tv_rate1.setText(NumberUtils.round(rateBean.data.rate*100)+"%");
            tv_rate2.setText(NumberUtils.round(rateBean.data.extraRate*100)+"%");
        }

        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The OK button only closes the dialog; nothing else is done with the rates.
                dialog.dismiss();
            }
        });
    }
}
