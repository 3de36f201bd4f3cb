/*
 * Shows the customer service screen, which offers three routes: an in-app chat through the Unicorn
 * SDK, a dialog that dials a service phone number, and a question list opened as a sibling
 * fragment. The phone number is fetched from the server once the enter animation ends and kept in
 * phoneBean, so the dialog can show it only if that request has already succeeded. The chat route
 * sends the logged-in user's id, name, phone and avatar to the SDK before opening its activity, so
 * it reads App.user and needs a user to be set.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.ServicePhoneBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.view.CommomDialog;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class RootServiceFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.rl_service)
    private RelativeLayout rl_service;
    @ViewInject(R.id.rl_online_service)
    private RelativeLayout rl_online_service;
    @ViewInject(R.id.rl_question)
    private RelativeLayout rl_question;
    @ViewInject(R.id.statusBar)
    private View statusBar;

    /**
     * Parsed reply of the phone request. It stays null until a reply arrives and is kept even when
     * the server code is not OK.
     */
    private ServicePhoneBean phoneBean;

    /**
     * Creates the fragment with an empty argument bundle; nothing here reads arguments back.
     */
    public static RootServiceFragment newInstance() {
        Bundle args = new Bundle();
        RootServiceFragment fragment = new RootServiceFragment();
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
        return R.layout.fragment_root_service;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("客服中心");
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        rl_question.setOnClickListener(this);
        rl_online_service.setOnClickListener(this);
        rl_service.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
            case R.id.rl_service:
                service();
                break;
            case R.id.rl_online_service:
                showDialog();
                break;
            case R.id.rl_question:
                // The question row does not start QuestionFragment itself. It posts the fragment
                // on the activity-scoped event bus for a subscriber there to start as a sibling.
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(QuestionFragment.newInstance()));
                break;
        }
    }

    /**
     * 客服
     */
    private void service() {
        try {
            // The SDK takes extra user fields as a JSON array string of key/value objects, here
            // real_name, mobile_phone and avatar in that order. The avatar value is the stored
            // photo path with a fixed host prepended.
            YSFUserInfo userInfo = new YSFUserInfo();
            userInfo.userId = App.user.data.userId;
            JSONArray array = new JSONArray();
            JSONObject realName = new JSONObject();
            realName.put("key", "real_name");
            realName.put("value", App.user.data.realname);
            JSONObject mobilePhone = new JSONObject();
            mobilePhone.put("key", "mobile_phone");
            mobilePhone.put("value", App.user.data.phone);
            JSONObject avatar = new JSONObject();
            avatar.put("key", "avatar");
            avatar.put("value", "http://www.avatarhost.example" + App.user.data.photo);
            array.put(realName);
            array.put(mobilePhone);
            array.put(avatar);
            userInfo.data = array.toString();
            // User info is set first; then the service activity opens with the chat title and a
            // consult source naming this screen.
            Unicorn.setUserInfo(userInfo);
            ConsultSource source = new ConsultSource("", "客服中心", "");

            Unicorn.openServiceActivity(_mActivity, "在线客服", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The phone number is requested here rather than in initData, so it is fetched each time
        // this callback runs.
        getPhoneData();
    }

    /**
     * 打开拨号界面拨打客服电话
     */
    private void call(String phone) {
        // ACTION_DIAL only fills the number into the dialer and the user still places the call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void getPhoneData() {
        HttpUtils.getRequest(_mActivity, "configs/customer_service_phone", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                phoneBean = GsonUtils.json2Bean(data, ServicePhoneBean.class);
                // A non-OK code shows the server message as a toast. The bean still replaces any
                // earlier one, and showDialog guards on its data field.
                if (!phoneBean.code.equals("OK"))
                    ToastUtils.showShort(phoneBean.message);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failures show the throwable's message; a null throwable shows nothing.
                if (t != null)
                    ToastUtils.showShort(t.getMessage());
            }

            @Override
            public void onLogin() {

            }
        });
    }

    /**
     * 弹窗
     */
    private void showDialog() {
        // The dialog is shown before its views are looked up. The number text is set only when a
        // phone reply with data has arrived; otherwise the layout's own text stays.
        CommomDialog dialog = new CommomDialog(_mActivity, true, R.style.dialog,
                R.layout.service_dialog_layout);
        dialog.show();
        TextView tv_phone = dialog.findViewById(R.id.tv_phone);
        if (phoneBean != null && phoneBean.data != null) {
            tv_phone.setText(phoneBean.data.value);
        }
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number dialed is read back from the text view, not from phoneBean, so it is
                // whatever the dialog shows.
                TextView phone = dialog.findViewById(R.id.tv_phone);
                call(phone.getText().toString());
                dialog.dismiss();
            }
        });
    }
}
