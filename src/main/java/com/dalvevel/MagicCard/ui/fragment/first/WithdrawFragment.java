/*
 * Lets the user withdraw their account balance to a bound bank card, showing the fee and the
 * amount that will arrive. Each time the screen is shown, and on pull-to-refresh, it starts four
 * independent requests: the bound card and then its bank limits, the user's withdrawal tickets for
 * the spinner, the wallet card number, and the balance. Typing an amount asks the server for the
 * fee unless a ticket is chosen, in which case the fee is shown as zero. Confirming first
 * re-fetches the bound card and only then checks and submits the amount. The field ticketId links
 * the spinner, the fee display and the submit URL.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.dalvevel.MagicCard.bean.TicketBean;
import com.dalvevel.MagicCard.bean.WithdrawalsCostBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.service.RetrofitHelper;
import com.dalvevel.MagicCard.ui.fragment.WebViewFragment;
import com.dalvevel.MagicCard.ui.fragment.third.BankCardFragment;
import com.dalvevel.MagicCard.utils.CashierInputFilter;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for the back and confirm views itself, so both share one switch in onClick.
 */
public class WithdrawFragment extends BaseBackFragment implements View.OnClickListener {
    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    @ViewInject(R.id.tv_user)
    private TextView tv_user;
    @ViewInject(R.id.tv_bankInfo)
    private TextView tv_bankInfo;
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.spinner)
    private Spinner spinner;
    @ViewInject(R.id.tv_withdrawalsMoney)
    private TextView tv_withdrawalsMoney;
    @ViewInject(R.id.tv_arrivalMoney)
    private TextView tv_arrivalMoney;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_bank_number)
    private TextView tv_bank_number;
    @ViewInject(R.id.tv_bank)
    private TextView tv_bank;
    /**
     * Last bank-limit response, used only to fill the limit text.
     */
    private BankQuotaBean quotaBean;
    /**
     * Last bound-card response; withdraw reads the first card's id from it, so it must hold the
     * response just checked by getBankData(false).
     */
    private BankBean bean;
    /**
     * Last ticket list; spinner position pos maps to data.get(pos-1) because position 0 is the
     * placeholder entry.
     */
    private TicketBean ticketBean;
    private String smsCode;
    /**
     * Last balance response; withdraw caps the amount with it, and the cap is skipped while it is
     * null or has no data.
     */
    HomeBean homebean;
    /**
     * An empty string means no ticket is chosen; a non-empty id makes the fee show as zero and is
     * sent as cashTicket when submitting.
     */
    private String ticketId="";//优惠券id

    /**
     * Arguments are an empty bundle; the screen takes no input.
     */
    public static WithdrawFragment newInstance() {
        Bundle args = new Bundle();
        WithdrawFragment fragment = new WithdrawFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilt with each ticket list in setSpinner.
     */
    private ArrayAdapter<String> adapter;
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
        return R.layout.fragment_withdraw;
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("提现");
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
        // Only onTextChanged acts; the other two watcher methods are empty.
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //没有选折优惠券时
                if(TextUtils.isEmpty(ticketId)){
                    // With no ticket chosen, every keystroke starts a fee request for the current
                    // text. Responses can arrive out of order, so a reply for an amount no longer
                    // typed, or one landing after a ticket was chosen, is dropped.
                    getWithdrawalsInfo(s.toString());
                }else {
                    // With a ticket no request is made: typing "50" shows a fee of 0.00 and an
                    // arrival of the raw text "50".
                    tv_withdrawalsMoney.setText("提现费用：0.00元");
                    tv_arrivalMoney.setText("实际到账费用：" + s.toString() + "元");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Position 0 clears the ticket and restores the real fee; position 2, for example, selects
        // ticketBean.data.get(1).
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Read before branching so both branches use the amount currently typed.
                    String money=et_content.getText().toString();
                if(pos-1>=0){
                    ticketId=ticketBean.data.get(pos-1).id;
                    tv_withdrawalsMoney.setText("提现费用：0.00元");
                    tv_arrivalMoney.setText("实际到账费用：" + money + "元");
                }else {
                    ticketId="";
                    // The fee is requested only when an amount is present.
                    if(!TextUtils.isEmpty(money)){
                        getWithdrawalsInfo(money);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Repeats the loads of onSupportVisible without clearing the amount; only getBalance ends
        // the refresh animation, in every one of its paths.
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
                // Confirm does not submit directly: it re-fetches the card, and withdraw runs only
                // if a card with a card number comes back.
                getBankData(false);
                break;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Clearing the field fires onTextChanged; with no ticket chosen, getWithdrawalsInfo("")
        // resets both labels to 0.00 without a request.
        et_content.setText("");
        getData();
        getBankData(true);
        getDZBankData();
        getBalance();
    }

    private void setRefreshStyle() {
        // Only pull-down refresh is used; the header heights are passed as given and the pull
        // gesture is tied to the scroll view.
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
     * 设置优惠券Spinner数据
     */
    private void setSpinner() {
        // Called from all three getData outcomes; after a failure ticketBean keeps its earlier
        // value, so the spinner is rebuilt from the last list that loaded.
        if (ticketBean!=null&& ticketBean.data!=null&&ticketBean.data.size()>0) {
            spinner.setVisibility(View.VISIBLE);
            List<String> mData = new ArrayList<>();
            // Placeholder at index 0 shifts each ticket's spinner position up by one.
            mData.add("请选择");
            for (TicketBean.DataBean bean : ticketBean.data) {
                // Every ticket gets the same label; entries differ only by position.
                mData.add("提现票");
            }
            adapter = new ArrayAdapter<String>(_mActivity, android.R.layout.simple_spinner_item, mData);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        } else {
            spinner.setVisibility(View.GONE);
            // A ticket chosen from an earlier list is gone with it, so the real fee applies again.
            if (!TextUtils.isEmpty(ticketId)) {
                ticketId = "";
                getWithdrawalsInfo(et_content.getText().toString());
            }
        }
    }

    private void getBalance() {
        // Balance is requested only when both phone and password are stored; otherwise the refresh
        // is simply ended.
        String phone = SPUtils.getInstance().getString("phone");
        String password = SPUtils.getInstance().getString("password");
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            HttpUtils.postRequest(_mActivity, "indexControl/index", new LoadHandler() {
                @Override
                public void onSuccess(String data) {
                    homebean = GsonUtils.json2Bean(data, HomeBean.class);
                    if (homebean.code.equals("OK")&&homebean.data!=null) {
                        tv_money.setText("账户余额：" + NumberUtils.round(homebean.data.accountBalance) + "元");
                    }
                    // Each callback ends the refresh so the pull header never stays open.
                    refreshLayout.finishRefreshing();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (t != null)
                        ToastUtils.showShort(t.getMessage());
                    refreshLayout.finishRefreshing();
                }

                @Override
                public void onLogin() {
                    refreshLayout.finishRefreshing();
                }
            });
        } else {
            refreshLayout.finishRefreshing();
        }
    }

    private void getData() {
        HttpUtils.postRequest(_mActivity, "withdrawTickets/getTicketByUserId", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                // The parsed list replaces the previous one before the spinner is rebuilt from it.
                ticketBean = GsonUtils.json2Bean(data, TicketBean.class);
                setSpinner();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setSpinner();
            }

            @Override
            public void onLogin() {
                setSpinner();
            }
        });
    }

    /**
     * 获取钱包中银行卡卡号
     */
    private void getDZBankData() {
        // Shows the wallet's card number; failures and login prompts leave the text unchanged.
        HttpUtils.getRequest(_mActivity, "mkUserAccounts/getByUserId", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                DZBankBean bean = GsonUtils.json2Bean(data, DZBankBean.class);
                if (bean.code.equals("OK") && bean.data != null) {
                    tv_bank_number.setText(bean.data.cardNo);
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

    private void setData() {
        // Only the first bound card is shown, and its bankNo drives the limit lookup.
        if (bean != null) {
            if (bean.data != null && bean.data.size() > 0) {
                tv_user.setText("开户人：" + bean.data.get(0).user.realname);
                String bankNo = bean.data.get(0).bankNo;
                getBankQuota(bankNo);
            }
        }
    }

    private void getBankQuota(String bankNo) {
        // The bank number is placed directly in the request path.
        HttpUtils.getRequest(_mActivity, "bankCodes/" + bankNo, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                quotaBean = GsonUtils.json2Bean(data, BankQuotaBean.class);
                if (quotaBean.code.equals("OK")) {
                    if (quotaBean.data != null) {
                        // Built only when the response code is OK and data is present; otherwise
                        // the previous text stays.
                        tv_bankInfo.setText(quotaBean.data.name + "单笔限额为：" + quotaBean.data.singleLimit + "元，单日限额为：" + quotaBean.data.todayLimit + "元。");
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

    private void withdraw() {
        // Checks run in order: empty, below 2, above balance. "1.5" gets the minimum message;
        // "300" with a balance of 200 gets the balance message; with no balance loaded that check
        // is skipped.
        String money = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            ToastUtils.showShort(R.string.money);
        } else if (Double.valueOf(money) < 2) {
            ToastUtils.showShort("单笔提现不能小于2元");
        } else if (homebean != null && homebean.data != null && Double.valueOf(money) > homebean.data.accountBalance) {
            ToastUtils.showShort("提现金额不能大于账户余额");
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("money", money);

                JSONObject jsonObject = new JSONObject();
                // The card id comes from the first card in the response getBankData(false) checked
                // just before calling this method.
                jsonObject.put("id", bean.data.get(0).id);

                object.put("bankCard", jsonObject);

                // The chosen ticket id is appended to the URL; with no ticket, cashTicket is sent
                // with an empty value.
                HttpUtils.postRequest(_mActivity, "withDrawCashs/creatWithDrawCash?success_url=/user/accountOverview.html&cashTicket="+ticketId, object, new LoadHandler() {
                    @Override
                    public void onSuccess(String data) {
                        BindingBean bean = GsonUtils.json2Bean(data, BindingBean.class);
                        if (bean.code.equals("OK") && bean.data != null && !TextUtils.isEmpty(bean.data.url)) {
                            // On success the returned URL opens in a web view; any other reply
                            // shows nothing.
                            EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebViewFragment.newInstance("", bean.data.url)));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (t != null)
                            ToastUtils.showShort(t.getMessage());
                    }

                    @Override
                    public void onLogin() {

                    }
                });
            } catch (JSONException e) {
                // Only the put calls can throw here; the error is printed and nothing is sent.
                e.printStackTrace();
            }

        }

    }


    /**
     * flag true only refreshes the display; flag false is the submit path. A non-OK code shows the
     * server message in both modes.
     */
    private void getBankData(boolean flag) {
        HttpUtils.getRequest(_mActivity, "bankCards/getMyBankCard", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                bean = GsonUtils.json2Bean(data, BankBean.class);
                if (bean.code.equals("OK")) {
                    if (flag) {
                        setData();
                    } else {
                        // With no card, or a first card without a card number, the user is sent to
                        // bind a card instead of submitting.
                        if (bean != null && bean.data != null && bean.data.size() > 0 && !TextUtils.isEmpty(bean.data.get(0).cardNo)) {
                            withdraw();
                        } else {
                            ToastUtils.showShort(R.string.binding_card);
                            EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(BankCardFragment.newInstance(false)));
                        }
                    }
                } else {
                    ToastUtils.showShort(bean.message);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null)
                    ToastUtils.showShort(t.getMessage());
            }

            @Override
            public void onLogin() {
            }
        });
    }

    /**
     * @param money:提现金额
     */
    private void getWithdrawalsInfo(String money) {
        // An empty amount resets both labels to 0.00 without a request.
        if (TextUtils.isEmpty(money)) {
            tv_withdrawalsMoney.setText("提现费用：0.00元");
            tv_arrivalMoney.setText("实际到账费用：0.00元");
            return;
        }
        // Enqueued asynchronously; the callback runs later and checks its result against the
        // current state before showing it.
        Call<WithdrawalsCostBean> call = RetrofitHelper.getInstance().getServer().getWithdrawalsCost
                (money);
        call.enqueue(new Callback<WithdrawalsCostBean>() {
            @Override
            public void onResponse(Call<WithdrawalsCostBean> call, Response<WithdrawalsCostBean> response) {
                WithdrawalsCostBean bean = response.body();
                if (bean != null && bean.code.equals("OK") && TextUtils.isEmpty(ticketId) && money.equals(et_content.getText().toString())) {
                    tv_withdrawalsMoney.setText("提现费用：" + NumberUtils.round(bean.data) + "元");
                    // Arrival is the amount minus the fee, clamped at zero: "10" with a fee of 2.5
                    // gives 7.5, while "1" with a fee of 2 gives 0.
                    double moneys = Double.valueOf(money) - bean.data;
                    if (moneys < 0) {
                        moneys = 0;
                    }
                    tv_arrivalMoney.setText("实际到账费用：" + NumberUtils.round(moneys) + "元");
                }
            }

            @Override
            public void onFailure(Call<WithdrawalsCostBean> call, Throwable t) {
                // A failed fee request only shows a toast; the labels keep their previous values.
                if (t != null)
                    ToastUtils.showShort(t.getMessage());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard as the view is torn down so it does not stay open over the next
        // screen.
        hideSoftInput();
    }
}
