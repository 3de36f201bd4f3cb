/*
 * Runs the invest screen for one of three products, chosen by comparing the title argument with
 * "零钱卡", "定存卡" or, for any other title, the "魔卡直投" path. When the enter animation ends and after a
 * recharge result, it fetches the user's balance, the amount the project can still take and the
 * minimum amount, caching each parsed bean in a field. The user enters an amount and either types
 * a reward amount or picks a red packet or an interest coupon in a picker. Submitting checks the
 * agreement box and builds the request body. The server's code in the reply decides whether inputs
 * are cleared, data reloaded, the page popped or another page opened.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BaseBean;
import com.dalvevel.MagicCard.bean.BindingBean;
import com.dalvevel.MagicCard.bean.BonusMoneyBean;
import com.dalvevel.MagicCard.bean.DirectInvestInfoBean;
import com.dalvevel.MagicCard.bean.DirectInvestMinMoneyBean;
import com.dalvevel.MagicCard.bean.DirectInvestbBalanceBean;
import com.dalvevel.MagicCard.bean.RegularCouponBean;
import com.dalvevel.MagicCard.bean.RegularProjectBalanceBean;
import com.dalvevel.MagicCard.bean.WalletListBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.fragment.WebFragment;
import com.dalvevel.MagicCard.ui.fragment.WebViewFragment;
import com.dalvevel.MagicCard.ui.fragment.first.RechargeFragment;
import com.dalvevel.MagicCard.ui.fragment.third.BankCardFragment;
import com.dalvevel.MagicCard.ui.fragment.third.StartExamFragment;
import com.dalvevel.MagicCard.utils.DialogUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.HashMap;
import java.util.Map;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * The lifecycle hooks below share state through fields: initView and every click branch compare
 * mTitle, which initData reads from the arguments, so initData has to run before initView.
 */
public class StartInvestFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.cb)
    private CheckBox cb;
    @ViewInject(R.id.tv_invest)
    private TextView tv_invest;
    @ViewInject(R.id.et_investMoney)
    private EditText et_investMoney;
    @ViewInject(R.id.et_rewardMoney)
    private EditText et_rewardMoney;
    @ViewInject(R.id.tv_reward)
    private TextView tv_reward;
    @ViewInject(R.id.tv_balance)
    private TextView tv_balance;
    @ViewInject(R.id.tv_Projectbalance)
    private TextView tv_Projectbalance;

    @ViewInject(R.id.ll_recharge)
    private LinearLayout ll_recharge;
    @ViewInject(R.id.rl_prize)
    private RelativeLayout rl_prize;
    @ViewInject(R.id.tv_web)
    private TextView tv_web;
    /**
     * Title passed to newInstance; its exact text selects the product branch in initView, onClick,
     * onEnterAnimationEnd, onFragmentResult and currentRegularInvest.
     */
    private String mTitle;
    /**
     * Loan id on the direct path and plan id on the other two; it goes into the request path and
     * the request body.
     */
    private String id;
    /**
     * Stored under the "data" argument key, not "type", and passed unchanged to PrizeFragment.
     */
    private String type;
    /**
     * Sent only in the plan order body as "planType".
     */
    private String planType;
    /**
     * Passed to PrizeFragment so the picker can use the term.
     */
    private int term;
    /**
     * One request code serves both the recharge page and the reward picker; the result code alone
     * tells their results apart.
     */
    private final int REQUEST_CODE = 100;
    /**
     * Red packet picked in the picker; onFragmentResult sets this to null whenever a coupon is
     * picked, so at most one of the two is non-null.
     */
    WalletListBean.DataBean.RowsBean walletListBean;
    /**
     * Interest coupon picked in the picker; cleared when a red packet is picked, keeping the two
     * choices exclusive.
     */
    RegularCouponBean.DataBean.RowsBean regularCouponBean;
    /**
     * Last parsed reply for the plan balance; read by getRegularProjectBalance to compare the
     * balance with the minimum amount.
     */
    private BonusMoneyBean bonusMoneyBean;
    private DirectInvestInfoBean directInvestInfoBean;
    /**
     * Cached direct balance reply, read by getDirectMinInvestMoney when its own reply arrives
     * second.
     */
    private DirectInvestbBalanceBean directInvestbBalanceBean;
    private RegularProjectBalanceBean regularProjectBalanceBean;
    /**
     * Cached minimum-amount reply, read by getDirectUserBalance when its own reply arrives second.
     */
    private DirectInvestMinMoneyBean directInvestMinMoneyBean;

    /**
     * The type is stored under the key "data", so initData must read it back under that key and
     * not under "type".
     */
    public static StartInvestFragment newInstance(String title, String id, String type, String planType, int term) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("id", id);
        args.putString("data", type);
        args.putString("planType", planType);
        args.putInt("term", term);
        StartInvestFragment fragment = new StartInvestFragment();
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
        return R.layout.fragment_start_regular_invest;
    }

    @Override
    protected void initData() {
        super.initData();
        // getArguments is only filled by newInstance, so the fragment must be created through it.
        mTitle = getArguments().getString("title");
        id = getArguments().getString("id");
        type = getArguments().getString("data");
        planType = getArguments().getString("planType");
        term = getArguments().getInt("term");
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText(mTitle);
        // Only the 零钱卡 plan hides the reward row; both other titles show it and differ only in the
        // agreement label.
        if (mTitle.equals("零钱卡")) {//零钱卡计划
            rl_prize.setVisibility(View.GONE);
            tv_web.setText("零钱卡计划服务协议");
        } else {
            rl_prize.setVisibility(View.VISIBLE);
            if (mTitle.equals("定存卡")) {//定存卡计划
                tv_web.setText("定存卡计划服务协议");
            } else {// 魔卡直投
                tv_web.setText("直投协议");
            }
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        rl_prize.setOnClickListener(this);
        tv_invest.setOnClickListener(this);
        ll_recharge.setOnClickListener(this);
        tv_web.setOnClickListener(this);
        // Keeps the typed reward and a picked reward from being used together: typing is undone
        // while the reward label shows anything other than the placeholder text.
        et_rewardMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A label other than the placeholder means a reward was picked, or a picked item
                // had no coupon and the label was set to "". Calling setText("") fires this method
                // again with empty text, which the isEmpty check skips, so it does not loop.
                if (!TextUtils.isEmpty(s.toString()) && !tv_reward.getText().toString().equals("请选择投资金额查看可使用奖励")) {
                    et_rewardMoney.setText("");
                    ToastUtils.showShort(R.string.reward_money_or_coupon);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Both the picker and the recharge page report back here under the same request code.
        if (requestCode == REQUEST_CODE) {
            // Showing the red packet's value with 元 also makes the label differ from the
            // placeholder, so invest later treats it as a picked reward.
            if (resultCode == PrizesPacketsFragment.RESULT_CODE) {// 选择红包
                walletListBean = data.getParcelable("data");
                if (walletListBean.coupon != null) {
                    tv_reward.setText(NumberUtils.round(walletListBean.coupon.value) + "元");
                } else {
                    tv_reward.setText("");
                }
                regularCouponBean = null;
            } else if (resultCode == PrizesCouponFragment.RESULT_CODE) {// 选择加息券
                // An interest coupon rate is shown as a percentage, for example a value of 0.015
                // becomes 0.015 × 100.0 = 1.5, which is passed to NumberUtils.round and shown with
                // %.
                regularCouponBean = data.getParcelable("data");
                if (regularCouponBean.coupon != null) {
                    tv_reward.setText(NumberUtils.round(regularCouponBean.coupon.value * 100.0) + "%");
                } else {
                    tv_reward.setText("");
                }
                walletListBean = null;
            } else if (resultCode == RechargeFragment.RESULT_CODE) { // 刷新
                if (mTitle.equals("魔卡直投")) {// 魔卡直投余额
                    getProjectBalance();//标的剩余可投
                    getDirectUserBalance();//用户余额
                    getDirectMinInvestMoney();//最低投资金额
                } else {
                    getRegularUserBalance();
                    getRegularProjectBalance();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
            case R.id.ll_recharge:
                startForResult(RechargeFragment.newInstance(), REQUEST_CODE);
                break;
            case R.id.rl_prize:
                // A typed reward blocks the picker, keeping the rule that only one kind of reward
                // is used.
                String rewardMoney = et_rewardMoney.getText().toString().trim();//奖励
                if (!TextUtils.isEmpty(rewardMoney)) {
                    ToastUtils.showShort(R.string.reward_money_or_coupon);
                } else {
                    String url = "";
                    // 零钱卡 asks for current interest coupons; both 定存卡 and the direct product use
                    // the regular list.
                    if (mTitle.equals("零钱卡")) {
                        url = "userCurrentInterestCoupons/listLoggedUserCurrentInterestCoupon";
                    } else {
                        url = "userRegularInterestCoupons/listLoggedUserRegularInterestCoupon";
                    }
                    // The amount is passed even when empty; the picker gets it as a string,
                    // trimmed.
                    String investMoney = et_investMoney.getText().toString().trim();//投资金额
                    startForResult(PrizeFragment.newInstance(url, type, term, investMoney), REQUEST_CODE);
                }
                break;
            case R.id.tv_invest:
                if (mTitle.equals("魔卡直投")) {
                    invest();
                } else {
                    currentRegularInvest();
                }
                break;
            case R.id.tv_web:
                // This local id shadows the plan or loan id field, but only inside this case.
                String id = "";
                if (mTitle.equals("零钱卡")) {
                    id = "current_agreement";
                } else if (mTitle.equals("定存卡")) {
                    id = "regular_agreement";
                } else {
                    id = "direct_agreement";
                }
                // The agreement page is started through an activity-scoped event rather than
                // start, so whoever handles StartBrotherEvent opens it.
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebFragment.newInstance(null, null, id)));
                break;
            default:
                break;
        }
    }

    /**
     * Data loads after the enter animation ends, not in initView. The direct product needs three
     * requests; the other two products need two.
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        if (mTitle.equals("魔卡直投")) {
            getProjectBalance();//标的剩余可投
            getDirectUserBalance();//用户余额
            getDirectMinInvestMoney();//最低投资金额
        } else {
            getRegularUserBalance();
            getRegularProjectBalance();
        }
    }

    /**
     * 标的剩余可投   loan_money - already_raise
     */
    private void getProjectBalance() {
        // Remaining amount is loan money minus the amount already raised, for example 10000 − 7500
        // = 2500. Nothing is shown if data or loan is missing, and a request failure is ignored.
        HttpUtils.getRequest(_mActivity, "loanInfo/" + id, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                directInvestInfoBean = GsonUtils.json2Bean(data, DirectInvestInfoBean.class);
                if (directInvestInfoBean.code.equals("OK")) {
                    if (directInvestInfoBean.data != null && directInvestInfoBean.data.loan != null) {
                        tv_Projectbalance.setText("" + NumberUtils.round(directInvestInfoBean.data.loan.loanMoney - directInvestInfoBean.data.alreadyRaise));// 剩余可投
                    }
                } else {
                    ToastUtils.showShort(directInvestInfoBean.message);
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
     * 魔卡直投用户余额
     */
    private void getDirectUserBalance() {
        // This reply and the minimum-amount reply may arrive in either order, so each checks
        // whether the other's bean is already cached before comparing the balance with the
        // minimum.
        HttpUtils.getRequest(_mActivity, "mkUserAccounts/getByUserId", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                directInvestbBalanceBean = GsonUtils.json2Bean(data, DirectInvestbBalanceBean.class);
                if (directInvestbBalanceBean.code.equals("OK")) {
                    if (directInvestbBalanceBean.data != null) {
                        tv_balance.setText("" + NumberUtils.round(directInvestbBalanceBean.data.balance));// 用户余额
                        if (directInvestMinMoneyBean != null && directInvestMinMoneyBean.data != null) {
                            if (directInvestbBalanceBean.data.balance < directInvestMinMoneyBean.data.value) {// 用户余额小于最低投资金额
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(directInvestbBalanceBean.message);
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
     * 魔卡直投最小投资金额 direct_min_invest_money
     */
    private void getDirectMinInvestMoney() {
        // The minimum also sets the amount field's hint, which tells the user that amounts must be
        // whole multiples of it; the amount is not checked against it locally before submitting.
        HttpUtils.getRequest(_mActivity, "configs/direct_min_invest_money", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                directInvestMinMoneyBean = GsonUtils.json2Bean(data, DirectInvestMinMoneyBean.class);
                if (directInvestMinMoneyBean.code.equals("OK")) {
                    if (directInvestMinMoneyBean.data != null) {
                        et_investMoney.setHint("请输入投资金额（" + NumberUtils.round(directInvestMinMoneyBean.data.value) + "的整倍数）");
                        if (directInvestbBalanceBean != null && directInvestbBalanceBean.data != null) {
                            if (directInvestbBalanceBean.data.balance < directInvestMinMoneyBean.data.value) {// 用户余额小于最低投资金额
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(directInvestMinMoneyBean.message);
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
     * 零钱计划余额
     */
    private void getRegularUserBalance() {
        // Here data is the balance number itself, so no null check is done on it before it is
        // shown.
        HttpUtils.getRequest(_mActivity, "userBills/getLoggedBalance", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                bonusMoneyBean = GsonUtils.json2Bean(data, BonusMoneyBean.class);
                if (bonusMoneyBean.code.equals("OK")) {
                    tv_balance.setText("" + NumberUtils.round(bonusMoneyBean.data));// 用户余额
                    // The comparison with the plan's minimum runs only if the plan reply, with its
                    // product, has already been cached.
                    if (regularProjectBalanceBean != null && regularProjectBalanceBean.data != null && regularProjectBalanceBean.data.product != null) {
                        if (bonusMoneyBean.data < regularProjectBalanceBean.data.product.minInvestAmount) {// 用户余额小于最低投资金额
                        }
                    }
                } else {
                    ToastUtils.showShort(bonusMoneyBean.message);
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
     * 零钱计划标的可投
     */
    private void getRegularProjectBalance() {
        // redisMoney is shown as what the plan can still take; the hint uses the product's minimum
        // amount when product is present.
        HttpUtils.getRequest(_mActivity, "mkPlans/" + id, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                regularProjectBalanceBean = GsonUtils.json2Bean(data, RegularProjectBalanceBean.class);
                if (regularProjectBalanceBean.code.equals("OK")) {
                    if (regularProjectBalanceBean.data != null) {
                        tv_Projectbalance.setText("" + NumberUtils.round(regularProjectBalanceBean.data.redisMoney));
                        if (regularProjectBalanceBean.data.product != null) {
                            et_investMoney.setHint("请输入投资金额（" + NumberUtils.round(regularProjectBalanceBean.data.product.minInvestAmount) + "的整倍数）");
                            if (bonusMoneyBean != null) {
                                if (bonusMoneyBean.data < regularProjectBalanceBean.data.product.minInvestAmount) {// 用户余额小于最低投资金额
                                }
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(regularProjectBalanceBean.message);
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
     * 魔卡直投
     */
    private void invest() {

        // Only two checks run before sending: the agreement box and a non-empty amount; the
        // amount's value and multiple are left to the server.
        if (!cb.isChecked()) {
            ToastUtils.showShort("您必须同意相关协议才能继续投资");
            return;
        }

        String investMoney = et_investMoney.getText().toString().trim();
        if (TextUtils.isEmpty(investMoney)) {
            ToastUtils.showShort(R.string.money);
            return;
        }

        // marketType NONE with an empty value is the default, and only the two blocks below
        // replace it.
        Map<String, String> object = new HashMap<>();
        object.put("loanId", id);// loanId
        object.put("money", investMoney);// 投资金额
        object.put("marketType", "NONE");// “BONUS/COUPON/NONE”，BONUS：现金，COUPON：代金券 NONE：啥也不是。
        object.put("marketValue", "");// 现金或代金券数量；

        String rewardMoney = et_rewardMoney.getText().toString();// 奖励
        String coupon = tv_reward.getText().toString();
        // A typed reward counts only while the label still shows the placeholder, which means
        // nothing was picked; the typed text itself is sent as the value.
        if (!TextUtils.isEmpty(rewardMoney) && coupon.equals("请选择投资金额查看可使用奖励")) {
            object.put("marketType", "BONUS");
            object.put("marketValue", rewardMoney);
        }

        // A picked reward counts only when no reward is typed; the two checks inside send
        // whichever one bean is non-null, using its id as the value.
        if (TextUtils.isEmpty(rewardMoney) && !coupon.equals("请选择投资金额查看可使用奖励")) {
            if (walletListBean != null && regularCouponBean == null) {// 红包加息券只能选一个
                object.put("marketType", "COUPON");
                object.put("marketValue", walletListBean.id);// 代金券ID
            }
            if (walletListBean == null && regularCouponBean != null) {// 红包只能加息券只能选一个
                // On the direct path an interest coupon is always sent as REGULAR_INTEREST_COUPON.
                object.put("marketType", "REGULAR_INTEREST_COUPON");
                object.put("marketValue", regularCouponBean.id);// 可使用加息券ID
            }
        }


        // On success the three requests reload, and the inputs and label go back to their initial
        // state so that a second submit does not reuse the last reward.
        HttpUtils.postRequest(_mActivity, "invests/createInvest", object, new LoadHandler() {
            @Override
            public void onSuccess(String response) {
                BaseBean baseBean = GsonUtils.json2Bean(response, BaseBean.class);
                if (baseBean.code.equals("OK")) {
                    getProjectBalance();//标的剩余可投
                    getDirectUserBalance();//用户余额
                    getDirectMinInvestMoney();//最低投资金额
                    et_investMoney.setText("");
                    et_rewardMoney.setText("");
                    tv_reward.setText("请选择投资金额查看可使用奖励");
                    DialogUtils.showImageDialog(_mActivity, R.mipmap.ic_close, R.mipmap.ic_investment);
                } else {
                    // When data is null, only the message is shown. Otherwise data holds an error
                    // code, and a code with no case below does nothing at all, not even a toast.
                    if (baseBean.data == null) {
                        ToastUtils.showShort(baseBean.message);
                    } else {
                        switch (baseBean.data) {
                            case "MK000000":
                                ToastUtils.showShort(baseBean.message);
                                break;
                            case "MK000001":
                                // This code clears the amount, the typed reward and the picked
                                // reward label.
                                ToastUtils.showShort(baseBean.message);
                                et_investMoney.setText("");
                                et_rewardMoney.setText("");
                                tv_reward.setText("请选择投资金额查看可使用奖励");
                                break;
                            case "MK000002":
                                ToastUtils.showShort(baseBean.message);
                                // This code shows the message and closes the page.
                                pop();
                                break;
                            case "MK000003":
                                ToastUtils.showShort(baseBean.message);
                                // This code reloads the balances and clears the rewards, but keeps
                                // the amount the user typed.
                                getProjectBalance();//标的剩余可投
                                getDirectUserBalance();//用户余额
                                getDirectMinInvestMoney();//最低投资金额
                                et_rewardMoney.setText("");
                                tv_reward.setText("请选择投资金额查看可使用奖励");
                                break;
                            case "MK000004":
                                ToastUtils.showShort(baseBean.message);
                                break;
                            case "MK000005":
                                ToastUtils.showShort(baseBean.message);
                                // This code opens the bank card page through an event.
                                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(BankCardFragment.newInstance(false)));
                                break;
                            case "MK000008":
                                // No toast here; autoSign fetches a page address for signing up
                                // for auto invest and opens it.
                                autoSign("mkUserAccounts/signAutoInvestPage?success_url=/user/accountOverview.html");
                                break;
                            case "MK0000010":
                                ToastUtils.showShort(baseBean.message);
                                pop();
                                break;
                            case "MK0000013":
                                ToastUtils.showShort(baseBean.message);
                                // This code opens the exam page.
                                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(StartExamFragment.newInstance()));
                                break;
                            case "MK0000014":
                                ToastUtils.showShort(baseBean.message);
                                // The recharge page opened this way is not started for a result,
                                // so onFragmentResult does not reload the balances when it closes.
                                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(RechargeFragment.newInstance()));
                                break;
                            case "MK0000015":
                                // Like MK000008, but it fetches the business authorisation page
                                // instead.
                                autoSign("mkUserAccounts/businessAuth?success_url=/user/accountOverview.html");
                                break;
                            case "MK0000016":
                                ToastUtils.showShort(baseBean.message);
                                break;
                            case "MK0000020":
                                ToastUtils.showShort(baseBean.message);
                                break;
                            case "MK0000021":
                                ToastUtils.showShort(baseBean.message);
                                break;
                            case "MK0000022":
                                ToastUtils.showShort(baseBean.message);
                                // This code clears only the amount; the rewards are kept.
                                et_investMoney.setText("");
                                break;
                            case "MK0000025":
                                ToastUtils.showShort(baseBean.message);
                                // This code resets all three inputs, as MK000001 does.
                                et_investMoney.setText("");
                                et_rewardMoney.setText("");
                                tv_reward.setText("请选择投资金额查看可使用奖励");
                                break;
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A null throwable gives no toast; otherwise its message is shown as is.
                if (t == null)
                    return;
                ToastUtils.showShort(t.getMessage());
            }

            @Override
            public void onLogin() {

            }
        });
    }


    /**
     * 投资零钱计划
     */
    private void currentRegularInvest() {
        // The try is needed because JSONObject.put throws JSONException, which is printed and
        // otherwise ignored.
        try {
            if (!cb.isChecked()) {
                ToastUtils.showShort("您必须同意相关协议才能继续投资");
                return;
            }

            String investMoney = et_investMoney.getText().toString().trim();
            if (TextUtils.isEmpty(investMoney)) {
                ToastUtils.showShort(R.string.money);
                return;
            }

            // This path sends a JSONObject, where the direct path sends a Map, using another form
            // of HttpUtils.postRequest with the same callback type.
            JSONObject object = new JSONObject();
            object.put("planId", id);
            object.put("planAmount", investMoney);
            object.put("couponType", "");
            object.put("couponId", "");
            // The field names differ from the direct path: couponType and couponId here match
            // marketType and marketValue there.
            object.put("planType", planType);

            String rewardMoney = et_rewardMoney.getText().toString();// 奖励
            String coupon = tv_reward.getText().toString();// 红包
            // Same rule as in invest: a typed reward is sent as BONUS only while nothing has been
            // picked.
            if (!TextUtils.isEmpty(rewardMoney) && coupon.equals("请选择投资金额查看可使用奖励")) {
                object.put("couponType", "BONUS");
                object.put("couponId", rewardMoney);
            }

            if (TextUtils.isEmpty(rewardMoney) && !coupon.equals("请选择投资金额查看可使用奖励")) {
                if (walletListBean != null && regularCouponBean == null) {
                    object.put("couponType", "COUPON");
                    object.put("couponId", walletListBean.id);// 红包
                }
                if (walletListBean == null && regularCouponBean != null) {
                    // The coupon type depends on the title, so a current plan and a regular plan
                    // report different coupon kinds for the same picked bean.
                    if (mTitle.equals("零钱卡")) {
                        object.put("couponType", "CURRENT_INTEREST_COUPON");// 零钱加息券
                    } else if (mTitle.equals("定存卡")) {
                        object.put("couponType", "REGULAR_INTEREST_COUPON");// 定存加息券
                    }
                    object.put("couponId", regularCouponBean.id);
                }
            }

            // The success and error handling matches invest, but it reloads the plan balance and
            // the project balance in place of the three direct requests.
            HttpUtils.postRequest(_mActivity, "joinPlan/createOrder", object, new LoadHandler() {
                @Override
                public void onSuccess(String response) {
                    BaseBean baseBean = GsonUtils.json2Bean(response, BaseBean.class);
                    if (baseBean.code.equals("OK")) {
                        getRegularUserBalance();
                        getRegularProjectBalance();
                        et_investMoney.setText("");
                        et_rewardMoney.setText("");
                        tv_reward.setText("请选择投资金额查看可使用奖励");
                        DialogUtils.showImageDialog(_mActivity, R.mipmap.ic_close, R.mipmap.ic_investment);
                    } else {
                        if (baseBean.data == null) {
                            ToastUtils.showShort(baseBean.message);
                        } else {
                            switch (baseBean.data) {
                                case "MK000000":
                                    ToastUtils.showShort(baseBean.message);
                                    break;
                                case "MK000001":
                                    ToastUtils.showShort(baseBean.message);
                                    et_investMoney.setText("");
                                    et_rewardMoney.setText("");
                                    tv_reward.setText("请选择投资金额查看可使用奖励");
                                    break;
                                case "MK000002":
                                    ToastUtils.showShort(baseBean.message);
                                    pop();
                                    break;
                                case "MK000003":
                                    ToastUtils.showShort(baseBean.message);
                                    // Reloads the plan data and clears the rewards; the amount is
                                    // kept, as on the direct path.
                                    getRegularUserBalance();
                                    getRegularProjectBalance();
                                    et_rewardMoney.setText("");
                                    tv_reward.setText("请选择投资金额查看可使用奖励");
                                    break;
                                case "MK000004":
                                    ToastUtils.showShort(baseBean.message);
                                    break;
                                case "MK000005":
                                    ToastUtils.showShort(baseBean.message);
                                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(BankCardFragment.newInstance(false)));
                                    break;
                                case "MK000008":
                                    // Same page-address requests as the direct path, with the same
                                    // success_url query.
                                    autoSign("mkUserAccounts/signAutoInvestPage?success_url=/user/accountOverview.html");
                                    break;
                                case "MK0000010":
                                    ToastUtils.showShort(baseBean.message);
                                    pop();
                                    break;
                                case "MK0000013":
                                    ToastUtils.showShort(baseBean.message);
                                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(StartExamFragment.newInstance()));
                                    break;
                                case "MK0000014":
                                    ToastUtils.showShort(baseBean.message);
                                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(RechargeFragment.newInstance()));
                                    break;
                                case "MK0000015":
                                    autoSign("mkUserAccounts/businessAuth?success_url=/user/accountOverview.html");
                                    break;
                                case "MK0000016":
                                    ToastUtils.showShort(baseBean.message);
                                    break;
                                case "MK0000020":
                                    ToastUtils.showShort(baseBean.message);
                                    break;
                                case "MK0000021":
                                    ToastUtils.showShort(baseBean.message);
                                    break;
                                case "MK0000022":
                                    ToastUtils.showShort(baseBean.message);
                                    et_investMoney.setText("");
                                    break;
                                case "MK0000025":
                                    ToastUtils.showShort(baseBean.message);
                                    et_investMoney.setText("");
                                    et_rewardMoney.setText("");
                                    tv_reward.setText("请选择投资金额查看可使用奖励");
                                    break;
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A null throwable is ignored; any other failure toasts its message.
                    if (t == null)
                        return;
                    ToastUtils.showShort(t.getMessage());
                }

                @Override
                public void onLogin() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches a page address from the given path and opens it in WebViewFragment with an empty
     * title. A missing or empty address does nothing, a non-OK code shows its message, and a
     * request failure is silent.
     */
    public void autoSign(String url) {
        HttpUtils.getRequest(_mActivity, url, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                BindingBean bindingBean = GsonUtils.json2Bean(data, BindingBean.class);
                if (bindingBean.code.equals("OK")) {
                    if (bindingBean.data != null && !TextUtils.isEmpty(bindingBean.data.url)) {
                        EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebViewFragment.newInstance("", bindingBean.data.url)));
                    }
                } else {
                    ToastUtils.showShort(bindingBean.message);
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
        // Hides the soft keyboard so it does not stay open after the page's views are gone.
        super.onDestroyView();
        hideSoftInput();
    }

}
