/*
 * Lets a signed-in user change the password: three fields are checked in order, the old and new
 * values are posted to users/modifyPassword, and a successful reply signs the user out. The screen
 * title arrives through the "data" argument that newInstance stores and initView reads back.
 * setListener wires the back and confirm buttons to onClick, and wires one checkbox that shows or
 * masks all three fields together. On success the saved password is cleared, the login screen
 * opens and a FinishEvent goes out on the activity-scoped event bus.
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

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BaseBean;
import com.dalvevel.MagicCard.event.FinishEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * 修改密码
 */
public class UpdatePasswordFragment extends BaseBackFragment implements View.OnClickListener {
    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    @ViewInject(R.id.cb_password)
    private CheckBox cb_password;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.et_ok_password)
    private EditText et_ok_password;
    @ViewInject(R.id.et_old_password)
    private TextView et_old_password;
    private String mTitle;


    /**
     * Stores the title under the key "data"; initView reads the same key, so the two must change
     * together.
     */
    public static UpdatePasswordFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("data", title);
        UpdatePasswordFragment fragment = new UpdatePasswordFragment();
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
        return R.layout.fragment_update_password;
    }

    @Override
    protected void initView() {
        super.initView();
        // getArguments returns the Bundle built by newInstance, so this fragment has to be created
        // through newInstance for a title to be present.
        mTitle = getArguments().getString("data");
        title.setText(mTitle);

    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        // One checkbox drives all three fields, so they are always visible or masked together:
        // checked picks the visible-password variation and unchecked picks the masked one.
        cb_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_ok_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_old_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // Both states need TYPE_CLASS_TEXT combined with the password variation.
                    // The variation flag on its own does not set an input class.
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_ok_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_old_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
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
            case R.id.tv_ok:
                resetPassword();
                break;
        }

    }

    /**
     * Checks run in a fixed order (old, new, confirmation, then equality) and stop at the first
     * failure with a toast, so each tap shows at most one message. Every value is trimmed first,
     * so input made only of spaces counts as empty, and "abc " matches "abc".
     */
    private void resetPassword() {
        String old_password = et_old_password.getText().toString().trim();
        if (TextUtils.isEmpty(old_password)) {
            ToastUtils.showShort("请输入旧密码");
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
        } else if (!passWord.equals(ok_passWord)) {
            ToastUtils.showShort(UIUtils.getString(R.string.not_password));
        } else {
            // The confirmation is only compared on the device; the request carries just
            // oldPassword and newPassword.
            Map<String, String> object = new HashMap<>();
            object.put("oldPassword", old_password);
            object.put("newPassword", passWord);
            HttpUtils.postRequest(_mActivity, "users/modifyPassword", object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {
                    BaseBean bean = GsonUtils.json2Bean(data, BaseBean.class);
                    // Only the code "OK" counts as success; any other code shows the server's
                    // message and leaves the user signed in.
                    if (bean.code.equals("OK")) {
                        // Account data and the saved "password" preference are both cleared before
                        // moving to login. FinishEvent is then posted on the bus scoped to
                        // _mActivity, so only subscribers in that activity receive it.
                        App.logout();//移除用户账户信息
                        SPUtils.getInstance().put("password", "");//清除密码
                        gotoLogin(false);//跳转到登陆页
                        EventBusActivityScope.getDefault(_mActivity).post(new FinishEvent());
                    } else {
                        ToastUtils.showShort(bean.message);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A null throwable produces no toast; otherwise the failure's own message is
                    // shown as is.
                    if (t != null)
                        ToastUtils.showShort(t.getMessage());
                }

                @Override
                public void onLogin() {

                }
            });

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard when the view is torn down, so it does not stay open over the
        // screen underneath.
        hideSoftInput();
    }
}
