/*
 * Backs a main tab that shows the current investment plan, the user-level table and the summed
 * interest rate, and opens related screens. Every time the tab becomes visible it refetches the
 * plan and the rate; it fetches the level list only until an OK list is held, and the logged-in
 * user's level only while logged in. The level list and the user's level arrive independently, so
 * whichever lands second links them. Either the adapter is built with the already-known level id,
 * or the id is pushed into an existing adapter. Navigation posts StartBrotherEvent on the
 * activity-scoped EventBus, after null checks on the loaded plan and, for some actions, a login
 * check.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.UserLevelAdapter;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.CurrentInvestBean;
import com.dalvevel.MagicCard.bean.InterestRateBean;
import com.dalvevel.MagicCard.bean.LevelBean;
import com.dalvevel.MagicCard.bean.UserLevelListBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.fragment.WebFragment;
import com.dalvevel.MagicCard.ui.fragment.WebViewFragment;
import com.dalvevel.MagicCard.ui.fragment.third.UpgradeFragment;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.view.CommomDialog;

import java.util.HashMap;
import java.util.Map;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class CurrentInvestFragment extends BaseMainFragment implements View.OnClickListener {

    @ViewInject(R.id.rl_head)
    private RelativeLayout rl_head;
    @ViewInject(R.id.tv_startMoney)
    private TextView tv_startMoney;
    @ViewInject(R.id.tv_voteMoney)
    private TextView tv_voteMoney;
    @ViewInject(R.id.tv_invest)
    private TextView tv_invest;
    @ViewInject(R.id.tv_profit)
    private TextView tv_profit;

    @ViewInject(R.id.rl_log)
    private RelativeLayout rl_log;
    @ViewInject(R.id.rl_calculator)
    private RelativeLayout rl_calculator;
    @ViewInject(R.id.tv_redeem)
    private TextView tv_redeem;
    @ViewInject(R.id.rl_debt)
    private RelativeLayout rl_debt;
    @ViewInject(R.id.rl_invest_rules)
    private RelativeLayout rl_invest_rules;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.tv_upgrade)
    private TextView tv_upgrade;
    @ViewInject(R.id.tv_rate)
    private TextView tv_rate;

    /**
     * Latest plan response from getData; the click handlers read CURRENT and its product from it,
     * so they do nothing until a response with those parts has arrived.
     */
    private CurrentInvestBean currentInvestBean;

    /**
     * Kept across visits so onSupportVisible can skip refetching the list once a response with
     * code OK is held.
     */
    private UserLevelListBean levelListBean;

    /**
     * Logged-in user's level; used to mark the matching row when the adapter is created after it.
     */
    private LevelBean levelBean;

    private UserLevelAdapter adapter;

    /**
     * Shared by getInterestRate and showProfitWindow; the dialog reads whatever response was
     * stored last.
     */
    private InterestRateBean rateBean;

    public static CurrentInvestFragment newInstance() {

        Bundle args = new Bundle();

        CurrentInvestFragment fragment = new CurrentInvestFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int setLayoutId() {
        return R.layout.fragment_current_invest;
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
        return true;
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
        tv_invest.setOnClickListener(this);
        tv_profit.setOnClickListener(this);
        tv_upgrade.setOnClickListener(this);
        rl_log.setOnClickListener(this);
        rl_calculator.setOnClickListener(this);
        tv_redeem.setOnClickListener(this);
        rl_debt.setOnClickListener(this);
        rl_invest_rules.setOnClickListener(this);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // These four requests run independently on each visit, so returning to the tab refreshes
        // the plan figures and the rate.
        getData();

        // Refetches while no list has been loaded or the last reply was not OK, and not otherwise.
        if(levelListBean == null || !levelListBean.code.equals("OK")){
            getUserLevelData();
        }
        // The user's level is requested only while logged in; when logged out, the header
        // background and the adapter's level id keep their previous values.
        if(App.getIsLogin()){
            getUserLevel();
        }
        getInterestRate(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_invest:
                if(App.getIsLogin()){
                    // Investing needs login and a plan with its product loaded; the plan id,
                    // planType and the product's cycle are passed on along with the fixed "DAY"
                    // argument.
                    if(currentInvestBean != null && currentInvestBean.data != null && currentInvestBean.data.CURRENT != null && currentInvestBean.data.CURRENT.product != null){
                        EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(StartInvestFragment.newInstance("零钱卡",currentInvestBean.data.CURRENT.id,"DAY",currentInvestBean.data.CURRENT.planType,currentInvestBean.data.CURRENT.product.cycle)));
                    }
                }else{
                    gotoLogin(false);
                }
                break;
            case R.id.rl_calculator:
                // The calculator needs no login, only the plan id, which CalculatorFragment then
                // uses to fetch that plan's rate.
                if(currentInvestBean != null && currentInvestBean.data != null && currentInvestBean.data.CURRENT != null){
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(CalculatorFragment.newInstance(currentInvestBean.data.CURRENT.id)));
                }
                break;
            case R.id.tv_redeem:
                if(App.getIsLogin()){
                    if(currentInvestBean != null && currentInvestBean.data != null && currentInvestBean.data.CURRENT != null){
                        EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(RedeemFragment.newInstance(currentInvestBean.data.CURRENT.id)));
                    }
                }else{
                    gotoLogin(false);
                }
                break;
            case R.id.tv_upgrade:
                if(App.getIsLogin()){
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(UpgradeFragment.newInstance()));
                }else{
                    gotoLogin(false);
                }
                break;
            case R.id.rl_log:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(InvestLogFragment.newInstance("CURRENT",null)));
                break;
            case R.id.rl_debt:
                // Opens a fixed web page with empty first argument, independent of the loaded
                // plan.
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebViewFragment.newInstance("","http://www.lending-site.example/creditorsDetails.html?id=560&showHeader=0&showFooter=0")));
                break;
            case R.id.tv_profit:
                // Tapping the profit label refetches the rate and opens the breakdown dialog only
                // when that request returns OK.
                getInterestRate(true);
                break;
            case R.id.rl_invest_rules:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebFragment.newInstance("",null,"700")));
                break;
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning false leaves the back press unconsumed, so the enclosing container handles it.
        return false;
    }

    /**
     * openDialog true opens the breakdown dialog, and false only updates the summed rate label. Failures
     * are silent in both cases.
     */
    private void getInterestRate(final boolean openDialog){
        Map<String, String> object = new HashMap<>();
        // The request body always names the same fixed productId, independent of the plan loaded
        // by getData.
        object.put("productId","2");
        HttpUtils.postRequest(_mActivity, "currentIncomeCaculator/incomeDetail", object,new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                rateBean = GsonUtils.json2Bean(data,InterestRateBean.class);
                if(rateBean.code.equals("OK")){
                    if(openDialog){
                        showProfitWindow();
                    }else{
                        if(rateBean.data != null){
                            tv_rate.setText(NumberUtils.round(rateBean.data.sum*100)+"%");
                        }
                    }
                }else{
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
     * Called only from the OK branch of getInterestRate, so rateBean is non-null here; its data
     * can still be null, in which case the three labels keep their layout text.
     */
    private void showProfitWindow(){
        final CommomDialog dialog = new CommomDialog(_mActivity, true, R.style.dialog, R.layout.profit_dialog_layout);
        dialog.show();
        TextView tv_rate3 = dialog.findViewById(R.id.tv_rate3);
        TextView tv_rate2 = dialog.findViewById(R.id.tv_rate2);
        TextView tv_rate1 = dialog.findViewById(R.id.tv_rate1);
        if(rateBean.data != null){
            // Each part is a fraction scaled to a percentage the same way as the summed rate, e.g.
            // a baseRate of 0.02 gives 2 before rounding.
            tv_rate1.setText(NumberUtils.round(rateBean.data.baseRate*100)+"%");
            tv_rate2.setText(NumberUtils.round(rateBean.data.levelAddRate*100)+"%");
            tv_rate3.setText(NumberUtils.round(rateBean.data.productAddRate*100)+"%");
        }
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Plan data is shown only on code OK; any other code shows the server's message instead.
     */
    private void getData(){
        HttpUtils.postRequest(_mActivity, "mkPlans/listEnablePlan", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                currentInvestBean = GsonUtils.json2Bean(data,CurrentInvestBean.class);
                if(currentInvestBean.code.equals("OK")){
                    setData();
                }else{
                    ToastUtils.showShort(currentInvestBean.message);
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
    private void getUserLevelData(){
        HttpUtils.postRequest(_mActivity, "userLevel/appUserLevelList", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                levelListBean = GsonUtils.json2Bean(data,UserLevelListBean.class);
                if(levelListBean.code.equals("OK")){
                    if(levelListBean.data != null){
                        // If the user's level arrived first, its id marks the matching row;
                        // otherwise an empty id is used, and getUserLevel sets the real id later
                        // through setLevelId.
                        if(levelBean != null && levelBean.data != null && levelBean.data.userLevel != null){
                            adapter = new UserLevelAdapter(levelListBean.data,levelBean.data.userLevel.id);
                        }else{
                            adapter = new UserLevelAdapter(levelListBean.data,"");
                        }
                        listview.setAdapter(adapter);
                    }
                }else{
                    ToastUtils.showShort(levelListBean.message);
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

    private void getUserLevel(){
        HttpUtils.getRequest(_mActivity, "users/getLoginUser", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                // Nothing happens unless code is OK and both data and userLevel are present.
                levelBean = GsonUtils.json2Bean(data,LevelBean.class);
                if(levelBean.code.equals("OK")){
                    if(levelBean.data != null && levelBean.data.userLevel != null){
                        if(adapter != null){
                            adapter.setLevelId(levelBean.data.userLevel.id);
                        }
                        // The header background follows the level name: each of the two named
                        // levels has its own image, and any other name gets the third one.
                        if(levelBean.data.userLevel.name.equals("普通用户")){
                            rl_head.setBackgroundResource(R.mipmap.ic_card_bg);
                        }else if(levelBean.data.userLevel.name.equals("黄金用户")){
                            rl_head.setBackgroundResource(R.mipmap.ic_card_bg2);
                        }else {
                            rl_head.setBackgroundResource(R.mipmap.ic_card_bg1);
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

    private void setData(){
        // Both amounts come from the same CURRENT plan and are rounded by NumberUtils before "元"
        // is appended; nothing is updated unless the product is present.
        if(currentInvestBean != null && currentInvestBean.data != null && currentInvestBean.data.CURRENT != null && currentInvestBean.data.CURRENT.product != null){
            tv_startMoney.setText("起投金额"+ NumberUtils.round(currentInvestBean.data.CURRENT.product.minInvestAmount)+"元");
            tv_voteMoney.setText("剩余金额"+NumberUtils.round(currentInvestBean.data.CURRENT.redisMoney)+"元");
        }
    }
}
