/*
 * Shows an income calculator for one investment plan, whose id comes from the arguments. When the
 * enter animation ends, getData fetches the plan's annual rate and shows it as a percentage.
 * Tapping OK (or a refresh) runs startCaculator, which sends that rate with the typed amount and
 * days to the calculator endpoint. setData then puts the returned rows into a RecyclerView under a
 * fixed column header. The rate response (rateBean) must be loaded before any calculation can run,
 * and the latest calculator response (bean) drives both the list contents and load-more paging.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.CalculatorAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.CalculationRateBean;
import com.dalvevel.MagicCard.bean.CalculationRateListBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.utils.UIUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class CalculatorFragment extends BaseBackFragment implements View.OnClickListener{

    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;

    @ViewInject(R.id.et_money)
    private EditText et_money;
    @ViewInject(R.id.et_day)
    private EditText et_day;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    @ViewInject(R.id.tv_rate)
    private TextView tv_rate;

    /**
     * Plan id read back from the arguments in initData; getData appends it to the rate endpoint
     * path.
     */
    private String id;

    private CalculatorAdapter adapter;

    /**
     * Set by getData on every successful response; startCaculator refuses to run while it or its
     * data is null, so tapping OK before the rate arrives only shows a toast.
     */
    private CalculationRateBean rateBean;

    /**
     * Replaced by each calculator response; setData reads its rows and the load-more listener
     * reads its curPage and maxPage, so the paging state always comes from the most recent reply.
     */
    private CalculationRateListBean bean;

    /**
     * The id travels in the arguments Bundle rather than a field, so it is still available when
     * initData reads it later.
     */
    public static CalculatorFragment newInstance(String id) {

        Bundle args = new Bundle();
        args.putString("id",id);
        CalculatorFragment fragment = new CalculatorFragment();
        fragment.setArguments(args);
        return fragment;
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
    protected int setLayoutId() {
        return R.layout.fragment_calculator;
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("收益计算器");
        // The column captions are attached as a fixed extra header of the refresh layout rather
        // than as a list row, so they stay out of the adapter's data and its positions.
        addheadView();
        setRefreshStyle();
    }

    @Override
    protected void initData() {
        super.initData();
        id = getArguments().getString("id");
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        // A refresh recomputes with isLoad false, which makes setData replace the list instead of
        // appending to it.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                startCaculator(false,1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                pop();
                break;
            case R.id.tv_ok:
                startCaculator(false,1);
                break;
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The rate request is started only after the enter animation finishes rather than in
        // initData.
        getData();
    }

    private void addheadView(){
        View view = View.inflate(UIUtils.getContext(), R.layout.item_common_layout,null);
        TextView tv_day = view.findViewById(R.id.tv_left);
        TextView tv_cost = view.findViewById(R.id.tv_center);
        TextView tv_profit = view.findViewById(R.id.tv_right);
        View line = view.findViewById(R.id.line);
        tv_day.setTextColor(UIUtils.getColor(R.color._999999));
        tv_cost.setTextColor(UIUtils.getColor(R.color._999999));
        tv_profit.setTextColor(UIUtils.getColor(R.color._999999));
        tv_day.setText("投资天数");
        tv_cost.setText("应收本息和(元)");
        tv_profit.setText("累计收益(元)");
        line.setVisibility(View.GONE);
        refreshLayout.addFixedExHeader(view);
    }
    private void setRefreshStyle() {
        // Both the layout's own load-more and its pull-to-refresh are turned off here; paging is
        // driven by the adapter's load-more listener registered in addListener.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        // 头部layout
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setTargetView(recyclerView);
    }

    private void getData(){
        HttpUtils.postRequest(_mActivity, "currentIncomeCaculator/"+id, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                rateBean = GsonUtils.json2Bean(data,CalculationRateBean.class);
                if(rateBean.code.equals("OK")){
                    if(rateBean.data != null){
                        // The rate arrives as a fraction and is scaled before rounding, e.g. 0.035
                        // becomes 3.5 and is shown as the rounded value followed by "%".
                        tv_rate.setText(NumberUtils.round(rateBean.data.rate*100)+"%");
                    }
                }else{
                    ToastUtils.showShort(rateBean.message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(t != null){
                    ToastUtils.showShort(t.getMessage());
                }
            }

            @Override
            public void onLogin() {

            }
        });
    }

    /**
     * Checks run in order (rate loaded, amount, days), and the first one that fails shows a toast
     * and sends nothing. isLoad is final because the callback reads it to choose between appending
     * and replacing rows.
     */
    private void startCaculator(final boolean isLoad, int pageNum){
        if(rateBean == null || rateBean.data == null){
            ToastUtils.showShort("预期年化率获取失败");
            return;
        }
        final String money = et_money.getText().toString().trim();
        if(TextUtils.isEmpty(money)){
            ToastUtils.showShort(R.string.money);
            return;
        }
        String day = et_day.getText().toString().trim();
        if(TextUtils.isEmpty(day)){
            ToastUtils.showShort("请输入投资期限");
            return;
        }
        Map<String, String> object = new HashMap<>();
        // The rate is sent as the double's string form, e.g. 0.035 becomes "0.035".
        object.put("rate",rateBean.data.rate+"");
        object.put("money",money);
        object.put("days",day);
        HttpUtils.postRequest(_mActivity, "currentIncomeCaculator/caculator",object, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                bean = GsonUtils.json2Bean(data,CalculationRateListBean.class);
                if(bean.code.equals("OK")){
                    setData(isLoad);
                }else{
                    ToastUtils.showShort(bean.message);
                }
                // The refresh indicator is finished whether or not the code was OK, so a rejected
                // calculation never leaves the spinner running.
                refreshLayout.finishRefreshing();
                if(adapter != null){
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(t != null){
                    ToastUtils.showShort(t.getMessage());
                }
                refreshLayout.finishRefreshing();
                if(adapter != null){
                    // On failure or a login callback the adapter is told there is no more data, so
                    // it stops asking for further pages; a success only marks the current load as
                    // complete.
                    adapter.loadMoreEnd();
                }
            }

            @Override
            public void onLogin() {
                refreshLayout.finishRefreshing();
                if(adapter != null){
                    adapter.loadMoreEnd();
                }
            }
        });
    }
    private void setData(boolean isLoad){
        if(bean != null && bean.data != null && bean.data.rows != null){
            // Appending assumes the adapter already exists, which holds because the load-more
            // listener that passes isLoad true is registered only after the adapter is created.
            if(isLoad){
                adapter.addData(bean.data.rows);
            }else{
                List<CalculationRateListBean.DataBean.RowsBean> mData = new ArrayList<>();
                // long lists show only the first three rows and the last one
                if(bean.data.rows.size() > 4){
                    // Worked example: with 10 rows, indices 0, 1 and 2 pass the first test and
                    // index 9 passes the second, giving 4 rows; with exactly 4 rows the else
                    // branch copies all of them.
                    int length = bean.data.rows.size();
                    for(int i = 0;i< length; i++){
                        if(i <3){
                            mData.add(bean.data.rows.get(i));
                        }else if(i == length-1){
                            mData.add(bean.data.rows.get(length-1));
                        }
                    }
                }else{
                    for(CalculationRateListBean.DataBean.RowsBean rowsBean:bean.data.rows){
                        mData.add(rowsBean);
                    }
                }
                // The adapter, layout manager and listeners are created only on the first
                // successful result; later results just swap the data.
                if(adapter == null){
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    adapter = new CalculatorAdapter(R.layout.item_common_layout, mData);
                    adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
                    // Load-more fires when one item is left before the end of the list.
                    adapter.setPreLoadNumber(1);
                    recyclerView.setAdapter(adapter);
                    addListener();
                }else{
                    adapter.setNewData(mData);
                }
            }
        }
    }
    private void addListener(){
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Worked example: with curPage 1 and maxPage 3, startCaculator runs with isLoad
                // true and 2; once curPage equals maxPage, load-more is ended instead.
                int curPage = bean.data.curPage;
                if(curPage < bean.data.maxPage){
                    startCaculator(true,curPage+1);
                }else{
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
