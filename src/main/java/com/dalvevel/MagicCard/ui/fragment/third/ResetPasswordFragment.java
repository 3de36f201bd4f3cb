/*
 * Resets the login password by SMS: the user requests a code for a phone number, enters it with a
 * new password twice, and the form is posted to users/findPwdByMobile. The title passed to
 * newInstance is shown in the bar and also chooses what happens after a successful reset. One
 * exact title just pops this screen; any other sends the user to login and posts a FinishEvent. A
 * checkbox toggles both password fields between masked and visible text. The code countdown is
 * kept across taps and cancelled in onDestroyView.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BaseBean;
import com.dalvevel.MagicCard.event.FinishEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.CountDownTimerUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class ResetPasswordFragment extends BaseBackFragment implements View.OnClickListener {

    //找回密码、修改登陆密码
    public static ResetPasswordFragment newInstance(String mTitle) {
        Bundle args = new Bundle();
        args.putString("data", mTitle);
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.statusBar)
    private View statusBar;

    @ViewInject(R.id.et_phoneNumber)
    private EditText et_phoneNumber;
    @ViewInject(R.id.et_code)
    private TextView et_code;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.et_ok_password)
    private EditText et_ok_password;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    @ViewInject(R.id.cb_password)
    private CheckBox cb_password;
    @ViewInject(R.id.tv_timer)
    private TextView tv_timer;
    private CountDownTimerUtils countDownTimerUtils;
    private String mTitle;


    @Override
    protected View setStatusBarView() {
        // The layout's statusBar view is handed to the base class for status-bar handling, with
        // immersion on and a dark status-bar font.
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
        return R.layout.fragment_reset_password;
    }

    @Override
    protected void initView() {
        super.initView();
        mTitle = getArguments().getString("data");
        title.setText(mTitle);
    }

    @Override
    protected void setListener() {
        super.setListener();

        back.setOnClickListener(this);
        tv_timer.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        // Checking shows both passwords as visible text; unchecking restores the text class with
        // the password variation so the characters are masked again. Both fields change together
        // in each branch.
        cb_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_ok_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_password.setInputType((InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT));
                    et_ok_password.setInputType((InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
            case R.id.tv_timer:
                String phone = et_phoneNumber.getText().toString();
                if (RegexUtils.isMobileExact(phone)) {
                    // Built on the first valid request and reused afterwards; the countdown begins
                    // before getCode and keeps running whatever the reply.
                    if (null == countDownTimerUtils) {
                        countDownTimerUtils = new CountDownTimerUtils(tv_timer, 60 * 1000, 1000, R.color._5A78FF, R.color._666666, R.drawable.shape_blue11, R.drawable.shape_gray11);
                    }
                    countDownTimerUtils.start();
                    getCode(phone);
                } else {
                    ToastUtils.showShort(UIUtils.getString(R.string.phone_number));
                }
                break;
            case R.id.tv_ok:
                resetPassword();
                break;
        }
    }

    /**
     * Posts the phone together with a fixed module value to smsService/send; only a non-OK reply
     * or a transport failure shows a toast.
     */
    private void getCode(String phone) {
        Map<String, String> object = new HashMap<>();
        object.put("mobile", phone);
        object.put("module", "find_login_password_by_mobile");
        HttpUtils.postRequest(_mActivity, "smsService/send", object, new LoadHandler() {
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
     * Checks the fields in order and stops at the first failure with a single toast: phone format,
     * non-empty code, non-empty password, non-empty confirmation, then equality. Every input here
     * is trimmed, including the phone.
     */
    private void resetPassword() {
        String phone = et_phoneNumber.getText().toString().trim();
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
        Map<String, String> object = new HashMap<>();
        object.put("mobile", phone);
        object.put("authCode", code);
        object.put("password", passWord);
        // password and password2 carry the same value, since the two entries were already compared
        // above.
        object.put("password2", passWord);
        HttpUtils.postRequest(_mActivity, "users/findPwdByMobile", object, new LoadHandler() {
            @Override
            public void onLogin() {

            }

            @Override
            public void onSuccess(String data) {
                BaseBean baseBean = GsonUtils.json2Bean(data, BaseBean.class);
                if (baseBean.code.equals("OK")) {
                    // App.logout runs and the SPUtils password entry is set to an empty string;
                    // the saved phone entry is not touched.
                    App.logout();
                    SPUtils.getInstance().put("password", "");
                    // With the find-password title the screen only pops. Otherwise
                    // gotoLogin(false) runs and a FinishEvent is posted on the default EventBus
                    // for its subscribers.
                    if (mTitle.equals("找回密码")) {
                        pop();
                    } else {
                        gotoLogin(false);
                        EventBus.getDefault().post(new FinishEvent());
                    }
                } else {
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

    @Override
    public void onDestroyView() {
        // Same cleanup as the sign-up screen: hide the keyboard, cancel the countdown that targets
        // this view's tv_timer, and null it so a new one is built next time.
        super.onDestroyView();
        hideSoftInput();
        if (countDownTimerUtils != null) {
            countDownTimerUtils.cancel();
            countDownTimerUtils = null;
        }
    }
}
