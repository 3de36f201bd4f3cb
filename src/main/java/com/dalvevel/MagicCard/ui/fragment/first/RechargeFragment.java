/*
 * Recharge screen that loads four independent server replies each time it becomes visible, and
 * again on pull-to-refresh: the minimum recharge amount, the bound card list (whose first card's
 * bank limits are then fetched), an account card number, and the account balance. The replies land
 * in the fields or views in whatever order they arrive. Tapping confirm fetches the card list
 * again before anything is validated. A bound first card leads to the amount checks and a recharge
 * post, whose returned URL opens in a web view. Without one, the user is sent to the card-binding
 * screen.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BankBean;
import com.dalvevel.MagicCard.bean.BankQuotaBean;
import com.dalvevel.MagicCard.bean.BindingBean;
import com.dalvevel.MagicCard.bean.DZBankBean;
import com.dalvevel.MagicCard.bean.HomeBean;
import com.dalvevel.MagicCard.bean.RechargeMinMoneyBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.fragment.WebViewFragment;
import com.dalvevel.MagicCard.ui.fragment.third.BankCardFragment;
import com.dalvevel.MagicCard.utils.CashierInputFilter;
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

/**
 * @名称：充值
 **/
public class RechargeFragment extends BaseBackFragment implements View.OnClickListener {
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.tv_user)
    private TextView tv_user;
    @ViewInject(R.id.tv_bank)
    private TextView tv_bank;
    @ViewInject(R.id.tv_bank_number)
    private TextView tv_bank_number;
    @ViewInject(R.id.tv_bankInfo)
    private TextView tv_bankInfo;
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    /**
     * Latest card-list reply, replaced on every successful getBankData; only the first entry of
     * its data is ever read.
     */
    private BankBean bean;
    /**
     * Assigned from every getBankQuota reply, even a non-OK one, which is why ok checks its code
     * before using the single limit.
     */
    private BankQuotaBean quotaBean;
    /**
     * Assigned from every getData reply whatever its code; ok only tests that data is present, not
     * the code.
     */
    private RechargeMinMoneyBean minMoneyBean;
    private String smsCode;

    /**
     * Result code handed to setFragmentResult once a recharge reply carries a payment URL.
     */
    public static final int RESULT_CODE = 120;

    public static RechargeFragment newInstance() {
        Bundle args = new Bundle();
        RechargeFragment fragment = new RechargeFragment();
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
        return R.layout.fragment_recharge;
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("充值");
        et_content.setFilters(new InputFilter[]{new CashierInputFilter()});
        setRefreshStyle();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        // Reruns the same four requests as onSupportVisible. Only getBalance calls
        // finishRefreshing, so the refresh header stays open until the balance reply or failure
        // arrives, or closes at once when no phone or password is stored.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getBankData(true);
                getData();
                getDZBankData();
                getBalance();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
            case R.id.tv_ok:
                // Confirm does not validate here. It refetches the card list with flag false, and
                // only that callback decides between ok and the binding screen.
                getBankData(false);
                break;
        }
    }

    /**
     * Checks run in order and the first failure stops with a toast. Example: with a minimum of
     * 100, an entry of 50 stops at the second branch; with an OK quota whose single limit is 5000,
     * an entry of 6000 stops at the third; 200 reaches recharge. A check is skipped while its bean
     * has not arrived, so an early tap can pass with fewer limits applied.
     */
    private void ok() {
        String money = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            ToastUtils.showShort(R.string.money);
        } else if (minMoneyBean != null && minMoneyBean.data != null && Double.valueOf(money) < Double.valueOf(minMoneyBean.data.value)) {
            ToastUtils.showShort("单笔充值不能小于" + minMoneyBean.data.value + "元");
        } else if (quotaBean != null && quotaBean.code.equals("OK") && quotaBean.data != null && Double.valueOf(money) > quotaBean.data.singleLimit) {
            ToastUtils.showShort("单笔充值不能大于" + quotaBean.data.singleLimit + "元");
        } else {
            recharge();
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Clearing the entry on every show means an amount typed before opening the web view or
        // binding screen is gone on return.
        et_content.setText("");
        getData();
        // flag true only fills the display and never leads to a recharge.
        getBankData(true);
        getDZBankData();
        getBalance();
    }

    //设置刷新头样式
    private void setRefreshStyle() {
        // Load-more is off and the floating progress header drives a pull on the scroll view only;
        // the header is 140 tall and can be dragged to 240.
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setTargetView(scrollView);
    }

    /**
     * Only the first card is shown. An empty or missing list leaves the views as they were and
     * requests no quota, so quotaBean keeps any earlier reply, or stays null and ok then applies
     * no upper limit.
     */
    private void setData() {
        if (bean != null && bean.data != null) {
            if (bean.data.size() > 0) {
                tv_user.setText("开户人：" + bean.data.get(0).user.realname);
                String bankNo = bean.data.get(0).bankNo;
                getBankQuota(bankNo);
            }
        }
    }

    private void getBalance() {
        String phone = SPUtils.getInstance().getString("phone");
        String password = SPUtils.getInstance().getString("password");
        // Without both stored values no request is made, but the refresh is still finished so the
        // header does not hang.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            refreshLayout.finishRefreshing();
            return;
        }
        HttpUtils.postRequest(_mActivity, "indexControl/index", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                HomeBean bean = GsonUtils.json2Bean(data, HomeBean.class);
                if (bean.code.equals("OK")) {
                    if (bean.data != null) {
                        tv_money.setText("账户余额：" + NumberUtils.round(bean.data.accountBalance) + "元");
                    }
                }
                // Runs after any reply, OK or not, so the refresh header always closes here.
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null) {
                    ToastUtils.showShort(t.getMessage());
                }
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onLogin() {
                refreshLayout.finishRefreshing();
            }
        });
    }

    private void getBankQuota(String bankNo) {
        // The bank number becomes part of the path. The failure and login handlers are empty, so
        // the limits text keeps whatever it showed before.
        HttpUtils.getRequest(_mActivity, "bankCodes/" + bankNo, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                quotaBean = GsonUtils.json2Bean(data, BankQuotaBean.class);
                if (quotaBean.code.equals("OK")) {
                    if (quotaBean.data != null) {
                        // Example: a bank with single limit 5000 and daily limit 20000 gives the
                        // name followed by those two figures in one sentence. Only the single
                        // limit is enforced in ok; the daily limit is shown only.
                        String bankInfo = quotaBean.data.name + "单笔限额为：" + quotaBean.data.singleLimit + "元，" + "单日限额为：" + quotaBean.data.todayLimit + "元。";
                        tv_bankInfo.setText(bankInfo);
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

    private void recharge() {
        // Read again here, but ok calls this synchronously, so it is the same trimmed text that
        // passed validation.
        String money = et_content.getText().toString().trim();
        try {
            JSONObject object = new JSONObject();
            object.put("money", money);
            // The amount is sent as the entered string. The success_url query parameter goes with
            // the request.
            object.put("rechargeWay", "BANKCARD");
            HttpUtils.postRequest(_mActivity, "recharges/recharge?success_url=/user/accountOverview.html", object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {
                    BindingBean bean = GsonUtils.json2Bean(data, BindingBean.class);
                    if (bean.code.equals("OK")) {
                        if (bean.data != null) {
                            // An OK reply without a URL does nothing visible; only a non-empty URL
                            // sets the result and opens the web view.
                            if (!TextUtils.isEmpty(bean.data.url)) {
                                setFragmentResult(RESULT_CODE, null);
                                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebViewFragment.newInstance("", bean.data.url)));
                            }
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

    //获取绑定银行卡列表
    private void getBankData(final boolean flag) {
        // flag true is the display path used on show and refresh; flag false is the confirm path
        // that gates a recharge.
        HttpUtils.getRequest(_mActivity, "bankCards/getMyBankCard", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                bean = GsonUtils.json2Bean(data, BankBean.class);
                if (bean.code.equals("OK")) {
                    if (flag) {
                        setData();
                    } else {
                        // A recharge needs a non-empty list whose first card has a card number.
                        // Anything else shows the binding toast and opens the card screen with
                        // false.
                        if (bean.data != null && bean.data.size() > 0 && !TextUtils.isEmpty(bean.data.get(0).cardNo)) {
                            ok();
                        } else {
                            ToastUtils.showShort(R.string.binding_card);
                            EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(BankCardFragment.newInstance(false)));
                        }
                    }
                } else {
                    // A non-OK reply shows the server message in both modes, and nothing else
                    // happens.
                    ToastUtils.showShort(bean.message);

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

    //获取充值最低金额
    private void getData() {
        HttpUtils.getRequest(_mActivity, "configs/recharge_min_money", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                minMoneyBean = GsonUtils.json2Bean(data, RechargeMinMoneyBean.class);
                if (minMoneyBean.code.equals("OK")) {
                    if (minMoneyBean.data != null) {
                        // The hint shows the minimum that ok enforces.
                        et_content.setHint("最低充值金额" + minMoneyBean.data.value + "元");
                    }
                } else {
                    ToastUtils.showShort(minMoneyBean.message);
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

    //获取代充银行卡
    private void getDZBankData() {
        HttpUtils.getRequest(_mActivity, "mkUserAccounts/getByUserId", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                // Used only to fill the card-number text and not kept in a field.
                DZBankBean bean = GsonUtils.json2Bean(data, DZBankBean.class);
                if (bean.code.equals("OK")) {
                    if (bean.data != null) {
                        tv_bank_number.setText(bean.data.cardNo);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard the amount field may have opened as the view is torn down.
        hideSoftInput();
    }

}
