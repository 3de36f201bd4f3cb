/*
 * Shows the phone-and-password sign-in screen, with the fields prefilled from the values saved
 * after the last successful login. Tapping login checks the phone number and a non-empty password,
 * then posts both to the appLogin endpoint. On an OK reply it saves them, hands the stored Cookie
 * and the parsed UserBean to App.initCookie, and, once App reports a logged-in user, posts a
 * FinishEvent and opens MainActivity. The boolean argument stored under data decides whether
 * leaving by back first opens MainActivity; in both cases the hosting activity is then finished.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.UserBean;
import com.dalvevel.MagicCard.event.FinishEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class LoginFragment extends BaseMainFragment implements View.OnClickListener {

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.login)
    private TextView login;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.tv_resetPass)
    private TextView tv_resetPass;
    @ViewInject(R.id.et_username)
    private EditText et_username;
    @ViewInject(R.id.line)
    private View line;
    @ViewInject(R.id.titlebar)
    private LinearLayout titlebar;

    /**
     * The flag is stored under the key data, and both back paths (onClick and
     * onBackPressedSupport) read it back with that same key; true makes leaving this screen reopen
     * MainActivity.
     */
    public static LoginFragment newInstance(boolean isLogout){
        Bundle args = new Bundle();
        args.putBoolean("data",isLogout);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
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
        return false;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initView() {
        super.initView();
        line.setVisibility(View.GONE);
        back.setImageResource(R.mipmap.ic_back_w);
        tv_right.setText("注册");
        tv_right.setTextColor(UIUtils.getColor(R.color.white));
        titlebar.setBackgroundResource(UIUtils.getColor(R.color.transparent));
        // Restores the phone and password that login() saves only after an OK reply, so a
        // returning user sees the fields already filled.
        et_username.setText(SPUtils.getInstance().getString("phone"));
        et_password.setText(SPUtils.getInstance().getString("password"));
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_resetPass.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                hideSoftInput();
                // With data true, MainActivity is started before the finish; with false, the
                // activity is only finished, which returns to whatever activity was below it.
                boolean isLogout = getArguments().getBoolean("data");
                if(isLogout){
                    gotoMainActivity();
                }
                _mActivity.finish();
                break;
            case R.id.tv_right:
                start(RegisterFragment.newInstance());
                break;
            case R.id.tv_resetPass:
                start(ResetPasswordFragment.newInstance("找回密码"));
                break;
            case R.id.login:
                login();
                break;
        }
    }

    /**
     * The checks run in order and the first failure wins: a phone that fails
     * RegexUtils.isMobileExact gets one toast, an empty password gets another. A request is sent
     * only when both pass, so an empty form reports just the phone error.
     */
    private void login(){
        String userName = et_username.getText().toString().trim();
        final String passWord = et_password.getText().toString().trim();
        if(!RegexUtils.isMobileExact(userName)){
            ToastUtils.showShort(UIUtils.getString(R.string.phone_number));
        }else if(TextUtils.isEmpty(passWord)){
            ToastUtils.showShort(UIUtils.getString(R.string.password));
        }else {
            Map<String,String> object  = new HashMap<>();
            object.put("username",userName);
            object.put("password",passWord);
            HttpUtils.login(_mActivity, "appLogin", object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {
                    UserBean bean = GsonUtils.json2Bean(data, UserBean.class);
                    // The credentials are saved only on an OK code, so a rejected attempt leaves
                    // the previously saved phone and password as they were.
                    if(bean.code.equals("OK")){
                        SPUtils.getInstance().put("phone",userName);
                        SPUtils.getInstance().put("password",passWord);
                        // The session cookie is read back from the Cookie entry in SPUtils, not
                        // from this response body, and is passed together with the parsed user to
                        // App.initCookie.
                        String cookie = SPUtils.getInstance().getString("Cookie");
                        App.initCookie(cookie,bean);
                        // The app moves on only if App.initCookie left it logged in; otherwise the
                        // screen stays as it is with no message. FinishEvent goes out on the
                        // global bus before MainActivity starts.
                        if(App.getIsLogin()){
                            EventBus.getDefault().post(new FinishEvent());
                            gotoMainActivity();
                        }
                    }else {
                        ToastUtils.showShort(bean.message);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Only the throwable's message is shown; a null throwable shows nothing.
                    if(t!=null){
                        ToastUtils.showShort(t.getMessage());
                    }
                }

                @Override
                public void onLogin() {
                }
            });
        }
    }

    /**
     * Starts a new MainActivity and finishes the host activity, so this screen's activity does not
     * stay in the back stack.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(_mActivity, MainActivity.class);
        startActivity(intent);
        _mActivity.finish();
    }

    /**
     * Repeats the back-button branch of onClick without hiding the keyboard. It returns true so
     * the event is consumed here and the fragment stack is never popped for it.
     */
    @Override
    public boolean onBackPressedSupport() {
        boolean isLogout = getArguments().getBoolean("data");
        if(isLogout){
            gotoMainActivity();
        }
        _mActivity.finish();
        return true;
    }
}
