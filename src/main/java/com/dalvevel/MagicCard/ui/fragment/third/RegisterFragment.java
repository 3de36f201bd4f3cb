/*
 * Drives phone-number sign-up: the user asks for an SMS code, fills in the form and submits it,
 * and a successful sign-up is followed at once by a login with the same credentials. onClick
 * dispatches taps. The timer tap validates the number, starts the countdown on tv_timer and calls
 * getCode, while the confirm tap runs register, which checks the fields in order and posts them.
 * register's success handler saves phone and password with SPUtils and hands them to autoLogin,
 * which on success sets up the App session and opens BankCardFragment. The countdown helper is the
 * only state kept across taps and is released in onDestroyView.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BaseBean;
import com.dalvevel.MagicCard.bean.UserBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.fragment.WebFragment;
import com.dalvevel.MagicCard.utils.CountDownTimerUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class RegisterFragment extends BaseBackFragment implements View.OnClickListener {

    //注册页面
    public static RegisterFragment newInstance() {
        Bundle args = new Bundle();
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.line)
    private View line;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.tv_timer)
    private TextView tv_timer;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.et_ok_password)
    private EditText et_ok_password;
    @ViewInject(R.id.et_nickname)
    private EditText et_nickname;
    @ViewInject(R.id.cb)
    private CheckBox cb;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_web)
    private TextView tv_web;
    @ViewInject(R.id.titlebar)
    private LinearLayout titlebar;
    /**
     * Built on the first valid code request and reused on later taps rather than created per tap;
     * onDestroyView cancels it and sets it back to null.
     */
    CountDownTimerUtils countDownTimerUtils;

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
        return false;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    protected void initView() {
        super.initView();
        // Hides the line view, uses the white back icon and shows the right-hand text in white as
        // a link back to login.
        line.setVisibility(View.GONE);
        back.setImageResource(R.mipmap.ic_back_w);
        tv_right.setText("登录");
        tv_right.setTextColor(UIUtils.getColor(R.color.white));
        titlebar.setBackgroundResource(UIUtils.getColor(R.color.transparent));
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_timer.setOnClickListener(this);
        tv_web.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the back arrow and the right-hand text only pop this fragment, returning to
            // whatever screen pushed it.
            case R.id.back://左上角返回
                pop();
                break;
            case R.id.tv_right://右上角登陆
                pop();
                break;
            case R.id.tv_timer://点击获取短信验证码
                // The phone is checked with RegexUtils.isMobileExact first; an invalid number
                // shows a toast and neither starts the countdown nor sends a request.
                String phone = et_phone.getText().toString();
                if (RegexUtils.isMobileExact(phone)) {
                    if (null == countDownTimerUtils) {
                        countDownTimerUtils = new CountDownTimerUtils(tv_timer, 60 * 1000, 1000, R.color._5A78FF, R.color._666666, R.drawable.shape_blue11, R.drawable.shape_gray11);
                    }
                    // The countdown starts before the request is sent and nothing stops it on a
                    // failed or rejected reply, so the user waits out the full timer either way.
                    countDownTimerUtils.start();
                    getCode(phone);
                } else {
                    ToastUtils.showShort(UIUtils.getString(R.string.phone_number));
                }
                break;
            case R.id.tv_ok://点击完成注册
                register();
                break;
            case R.id.tv_web://协议
                start(WebFragment.newInstance(null, null, "register_agreement"));
                break;
        }
    }

    /**
     * Sends the phone as the mobile parameter through a GET to smsService/send. Only a non-OK
     * reply or a transport failure shows a toast; success shows nothing, leaving the running
     * countdown as the only feedback.
     */
    private void getCode(String phone) {
        Map<String, String> object = new HashMap<>();
        object.put("mobile", phone);
        HttpUtils.getRequest(_mActivity, "smsService/send", object, new LoadHandler() {
            @Override
            public void onLogin() {

            }

            @Override
            public void onSuccess(String data) {
                BaseBean baseBean = GsonUtils.json2Bean(data, BaseBean.class);
                if (!baseBean.code.equals("OK")) {
                    ToastUtils.showShort(baseBean.message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null) {
                    ToastUtils.showShort(t.getMessage());
                }
            }
        });
    }

    /**
     * Validates in a fixed order and stops at the first problem with a single toast: agreement
     * checkbox, phone format, non-empty SMS code, non-empty password, non-empty confirmation, then
     * equality of the two passwords. For example, a ticked box with a valid phone but an empty
     * code shows only the SMS-code toast. Code and passwords are trimmed before checking; the
     * phone is not.
     */
    private void register() {
        if (!cb.isChecked()) {
            ToastUtils.showShort("您必须同意相关协议才能继续注册");
            return;
        }
        String phone = et_phone.getText().toString();
        if (!RegexUtils.isMobileExact(phone)) {
            ToastUtils.showShort(UIUtils.getString(R.string.phone_number));
            return;
        }
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(UIUtils.getString(R.string.sms_code));
            return;
        }
        String passWord = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(passWord)) {
            ToastUtils.showShort(UIUtils.getString(R.string.password));
            return;
        }
        String ok_passWord = et_ok_password.getText().toString().trim();
        if (TextUtils.isEmpty(ok_passWord)) {
            ToastUtils.showShort(UIUtils.getString(R.string.ok_password));
            return;
        }
        if (!passWord.equals(ok_passWord)) {
            ToastUtils.showShort(UIUtils.getString(R.string.not_password));
            return;
        }
        // The nickname field is not validated and may be empty; its value is sent under the
        // referrer key.
        String nickname = et_nickname.getText().toString().trim();
        Map<String, String> object = new HashMap<>();
        object.put("mobile", phone);
        object.put("code", code);
        object.put("password", passWord);
        object.put("referrer", nickname);
        // On an OK reply the phone and password are written to SPUtils before autoLogin runs, so
        // the saved credentials exist even if the follow-up login fails.
        HttpUtils.postRequest(_mActivity, "users/register", object, new LoadHandler() {
            @Override
            public void onLogin() {

            }

            @Override
            public void onSuccess(String data) {
                BaseBean baseBean = GsonUtils.json2Bean(data, BaseBean.class);
                if (!baseBean.code.equals("OK")) {
                    ToastUtils.showShort(baseBean.message);
                } else {
                    SPUtils.getInstance().put("phone", phone);
                    SPUtils.getInstance().put("password", passWord);
                    autoLogin(phone, passWord);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null) {
                    ToastUtils.showShort(t.getMessage());
                }
            }
        });
    }


    /**
     * Logs in through HttpUtils.login with the phone as username. On an OK reply it reads the
     * Cookie string from SPUtils, passes it with the parsed UserBean to App.initCookie, then
     * starts BankCardFragment with true. A non-OK reply shows its message and leaves the user on
     * this screen.
     */
    public void autoLogin(String phone, String passWord) {
        Map<String, String> object = new HashMap<>();
        object.put("username", phone);
        object.put("password", passWord);
        HttpUtils.login(_mActivity, "appLogin", object, new LoadHandler() {
            @Override
            public void onLogin() {

            }

            @Override
            public void onSuccess(String data) {
                UserBean userBean = GsonUtils.json2Bean(data, UserBean.class);
                if (userBean.code.equals("OK")) {
                    String cookie = SPUtils.getInstance().getString("Cookie");
                    App.initCookie(cookie, userBean);
                    start(BankCardFragment.newInstance(true));
                } else {
                    ToastUtils.showShort(userBean.message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null) {
                    ToastUtils.showShort(t.getMessage());
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        // Hides the keyboard and cancels the countdown so it stops updating the tv_timer of the
        // destroyed view; nulling the field makes the next code request build a fresh helper for
        // the new tv_timer.
        super.onDestroyView();
        hideSoftInput();
        if (countDownTimerUtils != null) {
            countDownTimerUtils.cancel();
            countDownTimerUtils = null;
        }
    }
}
