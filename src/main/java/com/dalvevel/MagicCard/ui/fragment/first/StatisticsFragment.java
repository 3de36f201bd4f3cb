/*
 * Asset statistics screen that shows the account total, a four-slice pie chart and a list-based
 * legend. Colors and names are set once in initData and shared by the legend adapter and the pie
 * data set. Each show rebuilds the legend and chart style, then posts for the sums. An OK reply is
 * stored in bean, pushed into the current adapter, turned into pie slices and used for the total.
 * The recharge and withdraw rows open those screens.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.LegendAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.AssetsBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class StatisticsFragment extends BaseBackFragment implements View.OnClickListener {
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.line)
    private View line;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.mPieChart)
    private PieChart mPieChart;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.rl_recharge)
    private RelativeLayout rl_recharge;
    @ViewInject(R.id.rl_withdrawals)
    private RelativeLayout rl_withdrawals;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.titlebar)
    private LinearLayout titlebar;

    /**
     * Loaded from the money string array and paired with colors in the legend adapter.
     */
    private String[] names;
    /**
     * Four colors whose order matches the slice order in getPieData: balance, direct money, unpaid
     * income, bonus. initColor appends, so each call adds another four.
     */
    private List<Integer> colors = new ArrayList<>();
    private LegendAdapter adapter;
    private AssetsBean bean;

    public static StatisticsFragment newInstance() {
        Bundle args = new Bundle();
        StatisticsFragment fragment = new StatisticsFragment();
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
        return false;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_statistics;
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("资产统计");
        // White text and back icon over a transparent bar with the divider hidden;
        // statusBarDarkFont returns false to keep status bar text light to match.
        title.setTextColor(UIUtils.getColor(R.color.white));
        titlebar.setBackgroundColor(UIUtils.getColor(R.color.transparent));
        back.setImageDrawable(UIUtils.getDrawable(R.mipmap.ic_back_w));
        line.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        initColor();
        names = getResources().getStringArray(R.array.money);
        // An empty no-data text keeps the chart blank instead of showing a message until data is
        // set.
        mPieChart.setNoDataText("");
    }

    private void initColor() {
        colors.add(UIUtils.getColor(R.color._6EB9E8));
        colors.add(UIUtils.getColor(R.color._FFAA32));
        colors.add(UIUtils.getColor(R.color._8B8BFF));
        colors.add(UIUtils.getColor(R.color._F9A6DD));
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        rl_recharge.setOnClickListener(this);
        rl_withdrawals.setOnClickListener(this);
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
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The legend and chart style are rebuilt on every show. Any bean kept from an earlier load
        // is applied at once, and an OK answer from getData then replaces it.
        setLegend();
        setPieChart();
        getData();
    }

    private void setLegend() {
        adapter = new LegendAdapter(colors, names);
        if (bean != null) {
            adapter.setBean(bean);
        }
        // getData updates this adapter in place through the adapter field, so the field must hold
        // the adapter set on the list.
        listview.setAdapter(adapter);
    }

    private void setPieChart() {
        mPieChart.setUsePercentValues(true);
        mPieChart.getDescription().setEnabled(false);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColor(Color.WHITE);
        mPieChart.setTransparentCircleColor(Color.WHITE);
        mPieChart.setTransparentCircleAlpha(110);
        // The translucent ring is the band between hole radius 40 and circle radius 43, both
        // percentages of the chart radius.
        mPieChart.setHoleRadius(40f);
        mPieChart.setTransparentCircleRadius(43f);
        // A 270-degree rotation starts the first slice at the top, and disabling rotation keeps it
        // there.
        mPieChart.setRotationAngle(270);
        mPieChart.setRotationEnabled(false);
        mPieChart.setHighlightPerTapEnabled(true);
        //图例
        Legend mLegend = mPieChart.getLegend();
        // The chart's own legend is off because the list view with LegendAdapter serves as the
        // legend.
        mLegend.setEnabled(false);
        // Runs on every show, before the reply, so an earlier bean's slices animate in again.
        mPieChart.animateXY(1000, 1000);
    }

    /**
     * Without a bean or its data, the entry list is empty and the chart is given a data set with
     * no slices.
     */
    private PieData getPieData() {
        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
        if (bean != null && bean.data != null) {
            yValues.add(new PieEntry((float) bean.data.balance));
            yValues.add(new PieEntry((float) bean.data.directMoney));
            yValues.add(new PieEntry((float) bean.data.unPaidIncome));
            yValues.add(new PieEntry((float) bean.data.bonus));
        }
        PieDataSet dataSet = new PieDataSet(yValues, "");
        // No gap is drawn between slices, and a tapped slice is pushed out by 10.
        dataSet.setSliceSpace(0f);
        //设置颜色
        dataSet.setColors(colors);
        dataSet.setSelectionShift(10f);
        dataSet.setDrawValues(false);

        return new PieData(dataSet);
    }

    private void getData() {
        // Only an OK reply replaces bean. Failures and non-OK replies keep the previous chart,
        // legend and total.
        HttpUtils.postRequest(_mActivity, "mkUserAccounts/appSumAccount", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                AssetsBean reply = GsonUtils.json2Bean(data, AssetsBean.class);
                if (reply.code.equals("OK")) {
                    bean = reply;
                    if (adapter != null) {
                        adapter.setBean(bean);
                        adapter.notifyDataSetChanged();
                    }
                    // With percent values on, balance 300, direct money 100, unpaid income 0 and
                    // bonus 100 give slices of 60, 20, 0 and 20 percent.
                    mPieChart.setData(getPieData());
                    if (bean.data != null) {
                        // Appending an empty string makes setText take a String.
                        tv_money.setText(NumberUtils.round(bean.data.sum) + "");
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
}
