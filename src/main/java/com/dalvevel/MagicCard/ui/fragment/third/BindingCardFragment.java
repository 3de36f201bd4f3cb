/*
 * Shows a bank-card binding form and submits it to the server. After the enter animation it
 * requests the logged-in user, to fill the read-only name and ID number, and the bank list, which
 * also selects the first bank as the default. Tapping the bank row opens a picker over that list,
 * and the confirm button validates the phone and the twice-typed card number before posting the
 * card. The isRegister argument picks the exit route for back presses and for a successful bind.
 * One route posts FinishEvent, opens MainActivity and finishes the host activity; the other pops
 * this fragment.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BankInfoBean;
import com.dalvevel.MagicCard.bean.BaseBean;
import com.dalvevel.MagicCard.bean.LevelBean;
import com.dalvevel.MagicCard.event.FinishEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class BindingCardFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_idCard)
    private TextView tv_idCard;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_bankNumber)
    private EditText et_bankNumber;
    @ViewInject(R.id.et_ok_bankNumber)
    private EditText et_ok_bankNumber;
    @ViewInject(R.id.tv_bank)
    private TextView tv_bank;
    @ViewInject(R.id.tv_depict)
    private TextView tv_depict;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    @ViewInject(R.id.rl_bank)
    private RelativeLayout rl_bank;

    /**
     * Read from the "data" argument in initData. When true, leaving by the back button, system
     * back or a successful bind posts FinishEvent and opens MainActivity instead of popping.
     */
    private boolean isRegister;
    /**
     * bankNameList and bankNOList are parallel lists, also matching infoBean.data: index i in each
     * describes the same bank, and the picker's selected index is used in all three.
     */
    private List<String> bankNameList = new ArrayList<>();
    private List<String> bankNOList = new ArrayList<>();
    private BankInfoBean infoBean;
    /**
     * Id of the selected bank, sent as "bankNo". It is null until getBankData succeeds, then it
     * holds the first bank's id until the picker changes it.
     */
    private String bankNo;

    /**
     * The flag is stored under the key "data", which initData reads back.
     */
    public static BindingCardFragment newInstance(boolean isRegister) {
        Bundle args = new Bundle();
        args.putBoolean("data", isRegister);
        BindingCardFragment fragment = new BindingCardFragment();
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
        return R.layout.fragment_binding_card;
    }

    @Override
    protected void initData() {
        super.initData();
        // Bundle.getBoolean returns false when the key is absent, so a fragment built without
        // newInstance's argument behaves as the non-register case.
        isRegister = getArguments().getBoolean("data");
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("绑定银行卡");
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        rl_bank.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Same branch as onBackPressedSupport and the success path of bindingCard, so all
                // three ways out behave alike.
                if (isRegister) {
                    EventBus.getDefault().post(new FinishEvent());
                    gotoMainActivity();
                } else {
                    pop();
                }

                break;
            case R.id.rl_bank:
                // The picker opens directly only when both lists are filled. Otherwise the bank
                // list is requested again with isClick=true, so the picker opens once the response
                // arrives.
                if (bankNameList.size() > 0 && bankNOList.size() > 0) {
                    showPickerView();
                } else {
                    getBankData(true);
                }
                break;
            case R.id.tv_ok:
                bindingCard();
                break;
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Both requests start only after the enter animation finishes. getBankData(false) fills
        // the default bank without opening the picker.
        getData();
        getBankData(false);
    }

    /**
     * The picker is rebuilt on every call from the current bankNameList, and only its first level
     * is used.
     */
    private void showPickerView() {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(_mActivity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                tv_bank.setText(bankNameList.get(options1));
                bankNo = bankNOList.get(options1);
                // The description combines the bank name with the single-transaction and daily
                // limits taken from infoBean.data at the same index.
                tv_depict.setText(bankNameList.get(options1) + "单笔限额为：" + infoBean.data.get(options1).singleLimit + "元，单日限额为：" + infoBean.data.get(options1).todayLimit + "元。");
            }
        }).build();
        pvOptions.setPicker(bankNameList);
        pvOptions.show();
    }


    /**
     * Fills name and ID number only when the code is "OK", data is non-null and idCard is
     * non-empty. Otherwise, and on failure or onLogin, the views keep whatever they showed before.
     */
    private void getData() {
        HttpUtils.getRequest(_mActivity, "users/getLoginUser", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                LevelBean levelBean = GsonUtils.json2Bean(data, LevelBean.class);
                if (levelBean.code.equals("OK")) {
                    if (levelBean.data != null) {
                        if (!TextUtils.isEmpty(levelBean.data.idCard)) {
                            et_phone.setText("");
                            tv_idCard.setText(levelBean.data.idCard);
                            tv_name.setText(levelBean.data.realname);

                        }
                    }
                }
            }

            @Override
            public void onLogin() {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Replaces both lists only on an "OK" response with at least one bank, so an empty or failed
     * response keeps any earlier lists. Example: banks A (id "3") and B (id "7") give lists [A, B]
     * and ["3", "7"], tv_bank shows A and bankNo becomes "3".
     */
    private void getBankData(final boolean isClick) {
        HttpUtils.postRequest(_mActivity, "bankCodes/getList", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                infoBean = GsonUtils.json2Bean(data, BankInfoBean.class);
                if (infoBean.code.equals("OK")) {
                    if (infoBean.data != null && infoBean.data.size() > 0) {
                        // The lists are cleared before refilling so a repeated request does not
                        // duplicate entries.
                        bankNameList.clear();
                        bankNOList.clear();
                        for (BankInfoBean.DataBean bean : infoBean.data) {
                            bankNameList.add(bean.name);
                            bankNOList.add(bean.id);
                        }
                        tv_bank.setText(bankNameList.get(0));
                        bankNo = bankNOList.get(0);
                        tv_depict.setText(bankNameList.get(0) + "单笔限额为：" + infoBean.data.get(0).singleLimit + "元，单日限额为：" + infoBean.data.get(0).todayLimit + "元。");
                        // isClick is true only on the path from the bank row, so the automatic
                        // load on entry never pops the picker open.
                        if (isClick) {
                            showPickerView();
                        }

                    }
                }
            }

            @Override
            public void onLogin() {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }


    /**
     * Name and ID number are read from the text views that getData fills, so they are empty
     * strings if that request did not fill them.
     */
    private void bindingCard() {
        try {
            String name = tv_name.getText().toString().trim();
            String id = tv_idCard.getText().toString().trim();
            final String phone = et_phone.getText().toString().trim();
            // The phone must pass an exact mobile format check; the bank number must be non-empty
            // and the same as the confirm field et_ok_bankNumber.
            if (!RegexUtils.isMobileExact(phone)) {
                ToastUtils.showShort(R.string.phone_number);
                return;
            }

            final String bankNumber = et_bankNumber.getText().toString().trim();
            if (TextUtils.isEmpty(bankNumber) || !bankNumber.equals(et_ok_bankNumber.getText().toString().trim())) {
                ToastUtils.showShort(R.string.bankNumber);
                return;
            }
            // Request body shape: {"reservePhone", "cardNo", "bankNo", "user": {"realname",
            // "idCard"}}. org.json's put with a null value removes the key, so a null bankNo
            // leaves "bankNo" out.
            JSONObject object = new JSONObject();
            object.put("reservePhone", phone);
            object.put("cardNo", bankNumber);
            object.put("bankNo", bankNo);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("realname", name);
            jsonObject.put("idCard", id);
            object.put("user", jsonObject);

            HttpUtils.postRequest(_mActivity, "bankCards/addMyBankCard", object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {
                    BaseBean baseBean = GsonUtils.json2Bean(data, BaseBean.class);
                    // On "OK" the cached App.user record, when present, gets the new card number
                    // and phone so the in-memory user matches the server.
                    if (baseBean.code.equals("OK")) {
                        if (App.user != null && App.user.data != null) {
                            App.user.data.bankCard = bankNumber;
                            App.user.data.bankPhone = phone;
                        }
                        if (isRegister) {
                            EventBus.getDefault().post(new FinishEvent());
                            gotoMainActivity();
                        } else {
                            pop();
                        }
                    } else {
                        // A non-OK reply shows the server's message, and the form stays open for
                        // another attempt.
                        ToastUtils.showShort(baseBean.message);
                    }
                }

                @Override
                public void onLogin() {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (t != null) {
                        ToastUtils.showShort(t.getMessage());
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishing the host activity after starting MainActivity means back from the main screen does
     * not return to this activity.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(_mActivity, MainActivity.class);
        startActivity(intent);
        _mActivity.finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard, which may still be open from the edit fields, when the view is
        // torn down.
        hideSoftInput();
    }


    @Override
    public boolean onBackPressedSupport() {
        if (isRegister) {
            EventBus.getDefault().post(new FinishEvent());
            gotoMainActivity();
        } else {
            pop();
        }

        return true;
    }
}
