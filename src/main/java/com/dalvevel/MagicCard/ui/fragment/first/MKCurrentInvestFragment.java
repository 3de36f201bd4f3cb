/*
 * Shows the user's current-investment totals (held amount, yesterday's income and total income)
 * and opens related screens from three rows. The totals are requested when the fragment becomes
 * visible, and moneyBean acts as the loaded flag, so requests stop after the first success. Row
 * taps post a StartBrotherEvent on the activity-scoped event bus, leaving the host to start the
 * target fragment.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.InvestMoneyBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.fragment.BondFragment;
import com.dalvevel.MagicCard.ui.fragment.WebFragment;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class MKCurrentInvestFragment extends BaseMainFragment implements View.OnClickListener {

    @ViewInject(R.id.rl_capital)
    private RelativeLayout rl_capital;
    @ViewInject(R.id.rl_bond)
    private RelativeLayout rl_bond;
    @ViewInject(R.id.rl_service)
    private RelativeLayout rl_service;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_yesterdayMoney)
    private TextView tv_yesterdayMoney;
    @ViewInject(R.id.tv_allMoney)
    private TextView tv_allMoney;

    /**
     * Non-null only after a successful fetch; onSupportVisible checks it to decide whether to
     * request again.
     */
    private InvestMoneyBean moneyBean;

    public static MKCurrentInvestFragment newInstance() {

        Bundle args = new Bundle();

        MKCurrentInvestFragment fragment = new MKCurrentInvestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_mkcurrent_invest;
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
    }

    @Override
    protected void setListener() {
        super.setListener();
        rl_bond.setOnClickListener(this);
        rl_capital.setOnClickListener(this);
        rl_service.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bond:
                // Navigation is not done directly; the event carries a new fragment instance for
                // whichever subscriber on this activity's bus handles StartBrotherEvent.
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(BondFragment.newInstance("CURRENT","")));
                break;
            case R.id.rl_capital:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(CapitalFragment.newInstance()));
                break;
            case R.id.rl_service:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebFragment.newInstance(null,null,"300")));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // A loaded result is kept for the fragment's lifetime, so the totals are not refreshed on
        // later visits once one fetch has succeeded.
        if (moneyBean == null)
            getData();
    }

    /**
     * 获取用户累计相关等数据
     * */
    private void getData() {
        HttpUtils.postRequest(_mActivity, "mkInvestRepays/getSumInvestRepay", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                // moneyBean is set only by an "OK" reply with data, so after any other reply the
                // next time the card becomes visible it tries again.
                InvestMoneyBean reply = GsonUtils.json2Bean(data, InvestMoneyBean.class);
                if (reply.code.equals("OK") && reply.data != null) {
                    moneyBean = reply;
                    // Each amount is passed through NumberUtils.round and then turned into text by
                    // concatenating it with an empty string.
                    tv_money.setText(NumberUtils.round(moneyBean.data.currentInvestMoney) + "");
                    tv_yesterdayMoney.setText(NumberUtils.round(moneyBean.data.yesterdayCurrentIncome) + "");
                    tv_allMoney.setText(NumberUtils.round(moneyBean.data.currentIncome) + "");
                }
            }

            // A failed request leaves the views and moneyBean unchanged, so the request is made
            // again on the next onSupportVisible.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

            @Override
            public void onLogin() {

            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }
}
