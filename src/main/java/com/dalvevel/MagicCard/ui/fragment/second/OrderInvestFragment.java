/*
 * Shows one regular plan passed in as a parcelable bean: remaining and minimum amounts, rates,
 * cycle and repayment type, filled in once the enter animation ends. Taps open sibling screens by
 * posting a StartBrotherEvent on the activity-scoped bus. These are the investment log filtered by
 * this plan's id, the invest screen, or one of two web pages. Separately, the fragment registers
 * on the global EventBus from initData until onDestroyView, so an OrderFragmentPopEvent posted
 * there closes it.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.RegularInvestBean;
import com.dalvevel.MagicCard.event.OrderFragmentPopEvent;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.ui.fragment.WebFragment;
import com.dalvevel.MagicCard.utils.NumberUtils;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：我的定期卡投资
 */

public class OrderInvestFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.statusBar)
    private View statusBar;

    @ViewInject(R.id.tv_repayment)
    private TextView tv_repayment;
    @ViewInject(R.id.tv_startMoney)
    private TextView tv_startMoney;
    @ViewInject(R.id.tv_useMoney)
    private TextView tv_useMoney;
    @ViewInject(R.id.tv_ratio)
    private TextView tv_ratio;
    @ViewInject(R.id.tv_day)
    private TextView tv_day;
    @ViewInject(R.id.rl_debt)
    private RelativeLayout rl_debt;
    @ViewInject(R.id.rl_log)
    private RelativeLayout rl_log;
    @ViewInject(R.id.rl_investRule)
    private RelativeLayout rl_investRule;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    @ViewInject(R.id.tv_add_ratio)
    private TextView tv_add_ratio;
    @ViewInject(R.id.tv_depict)
    private TextView tv_depict;
    private RegularInvestBean.DataBean.REGULARBean bean;

    /**
     * The bean is kept in the arguments under "data" and read back with the same key in initData.
     */
    public static OrderInvestFragment newInstance(RegularInvestBean.DataBean.REGULARBean data) {
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        OrderInvestFragment fragment = new OrderInvestFragment();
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
        return R.layout.fragment_order_invest;
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("定存卡");
    }

    @Override
    protected void initData() {
        super.initData();
        // This registration is paired with the unregister in onDestroyView, and popFragment only
        // receives events in between.
        EventBus.getDefault().register(this);
        bean = getArguments().getParcelable("data");
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        rl_debt.setOnClickListener(this);
        rl_log.setOnClickListener(this);
        rl_investRule.setOnClickListener(this);
        tv_ratio.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
            case R.id.rl_log:
                // Passes "REGULAR" as the log type together with this plan's id, so the log
                // request carries plan_id and lists only this plan's records.
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(InvestLogFragment.newInstance("REGULAR", bean.id)));
                break;
            case R.id.tv_ok: {
                // Logged-out users are sent to login instead. A logged-in user whose bean has no
                // product gets no response, because the invest screen needs the product cycle.
                if (App.getIsLogin()) {
                    if (bean.product != null) {
                        EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(StartInvestFragment.newInstance("定存卡", bean.id, "DAY", bean.planType, bean.product.cycle)));
                    }
                } else {
                    gotoLogin(false);
                }
            }
            break;
            case R.id.rl_debt:
                // The two web pages differ only in the code string passed as the third argument.
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebFragment.newInstance(null, null, "600")));
                break;
            case R.id.rl_investRule:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebFragment.newInstance(null, null,"800")));
                break;
            case R.id.tv_ratio:
                // Tapping the rate reveals the extra-interest views, and nothing in this class
                // hides them again.
                tv_add_ratio.setVisibility(View.VISIBLE);
                tv_depict.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        setData();
    }

    private void setData() {
        // The remaining amount is multiplied by 10000 before rounding. For example, a redisMoney
        // of 1.5 is passed to NumberUtils.round as 15000.
        tv_useMoney.setText("剩余金额 " + NumberUtils.round(bean.redisMoney * 10000) + "元");
        if (bean.product != null) {
            tv_startMoney.setText("起投金额 " + NumberUtils.round(bean.product.minInvestAmount) + "元");
            // Rates are fractions scaled to percent. For example, a compositeRate of 0.085 reaches
            // round as 8.5 before "%" is appended. The extra rate is scaled the same way and shown
            // in two views.
            tv_ratio.setText(NumberUtils.round(bean.product.compositeRate * 100) + "%");
            tv_add_ratio.setText("+" + NumberUtils.round(bean.product.addInterestRate * 100) + "%");
            tv_depict.setText("平台加息" + NumberUtils.round(bean.product.addInterestRate * 100) + "%");
            // Concatenating an empty string turns the cycle into text, so a numeric value is not
            // taken by setText as a resource id.
            tv_day.setText(bean.product.cycle + "");
            if (bean.product.repayType != null) {
                tv_repayment.setText("还款方式 " + bean.product.repayType.value);
            }
        }
    }

    /**
     * Any OrderFragmentPopEvent posted on the default bus while this fragment is registered closes
     * it.
     */
    @Subscribe
    public void popFragment(OrderFragmentPopEvent event) {
        pop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);//反注册EventBus
    }
}
