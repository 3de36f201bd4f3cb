/*
 * Lets the user redeem money from a plan whose id is passed in as a string. After the enter
 * animation it fetches the redeemable amount into bean and shows it. A text watcher keeps the
 * typed amount within that figure, clearing input while the figure is unknown or zero. The OK
 * button posts the typed amount and, on success, fetches the figure again.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BaseBean;
import com.dalvevel.MagicCard.bean.BonusMoneyBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.CashierInputFilter;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.utils.UIUtils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * 赎回
 */
public class RedeemFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.line)
    private View line;
    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.titlebar)
    private LinearLayout titlebar;
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    /**
     * Plan id from the arguments, sent as planId in both the amount and redeem requests.
     */
    private String id;
    /**
     * Redeemable-amount response; null until getData answers, which makes the watcher reject all
     * input.
     */
    private BonusMoneyBean bean;

    public RedeemFragment() {
        // Required empty public constructor
    }

    /**
     * The id is stored under "data", which initData reads back.
     */
    public static RedeemFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("data", id);
        RedeemFragment fragment = new RedeemFragment();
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
        return R.layout.fragment_redeem;
    }

    @Override
    protected void initView() {
        super.initView();

        title.setText("赎回");
        title.setTextColor(UIUtils.getColor(R.color.white));
        // Transparent bar with white title and white back icon, with the divider hidden.
        titlebar.setBackgroundColor(UIUtils.getColor(R.color.transparent));
        back.setImageDrawable(UIUtils.getDrawable(R.mipmap.ic_back_w));
        line.setVisibility(View.GONE);

        InputFilter[] filters = {new CashierInputFilter()};
        et_content.setFilters(filters);
    }

    @Override
    protected void initData() {
        super.initData();

        id = getArguments().getString("data");
    }

    @Override
    protected void setListener() {
        super.setListener();

        back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入为空时无需校验
                if (TextUtils.isEmpty(s)) {
                    return;
                }

                // No amount loaded yet means no limit to check against, so input is wiped.
                if (bean == null) {
                    et_content.setText("");
                    return;
                }

                // A zero redeemable amount allows nothing to be typed.
                if (bean.data == 0) {
                    et_content.setText("");
                    return;
                }

                double money = Double.valueOf(s.toString());
                // An amount above the limit is replaced by the limit itself; the re-fired change
                // is not greater, so it stops there. For example, with 100 available, typing 150
                // becomes 100.
                if (money > bean.data) {
                    et_content.setText("" + bean.data);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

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
                redeem();
                break;
            default:
                break;
        }
    }

    /**
     * The amount is fetched each time the enter animation finishes.
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);

        getData();
    }

    private void getData() {
        try {
            JSONObject object = new JSONObject();
            object.put("planId", id);

            HttpUtils.postRequest(_mActivity, "currentRedeem/getCurrentOrderAmount", object, new LoadHandler() {
                @Override
                public void onSuccess(String msg) {
                    // bean is stored before the code check, so the watcher uses whatever data a
                    // non-OK response carries.
                    bean = GsonUtils.json2Bean(msg, BonusMoneyBean.class);

                    if (bean.code.equals("OK")) {
                        tv_money.setText("" + NumberUtils.round(bean.data));
                    } else {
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the trimmed text as applyMoney; the only checks here are for emptiness, with the upper
     * limit left to the watcher.
     */
    private void redeem() {
        String money = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            ToastUtils.showShort(R.string.money);
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("planId", id);
            object.put("applyMoney", money);

            HttpUtils.postRequest(_mActivity, "currentRedeem/apply", object, new LoadHandler() {
                @Override
                public void onSuccess(String msg) {
                    BaseBean bean = GsonUtils.json2Bean(msg, BaseBean.class);

                    if (bean.code.equals("OK")) {
                        // A successful redeem reloads the remaining amount; the server message is
                        // shown whatever the outcome.
                        getData();
                    }

                    ToastUtils.showShort(bean.message);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The keyboard opened for the amount field is closed when the view goes away.
        hideSoftInput();
    }
}
