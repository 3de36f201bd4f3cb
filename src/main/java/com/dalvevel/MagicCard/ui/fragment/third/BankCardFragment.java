/*
 * Shows the user's bound bank card, or a prompt to bind one. Users can unbind the card or start
 * binding a new one. initView sets the first view state from the cached App.user. After that, the
 * state is refreshed from "bankCards/getMyBankCard" each time the screen becomes visible and on
 * every pull-to-refresh. Binding first checks the user's account: without a card number it fetches
 * an account-creation URL and opens it in a web view, and otherwise it opens BindingCardFragment.
 * The isRegister flag picks the navigation style. When it is true, new screens start from this
 * fragment, and back posts FinishEvent and launches MainActivity. When it is false, screens open
 * through StartBrotherEvent on the activity-scoped bus, and back just pops.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BankBean;
import com.dalvevel.MagicCard.bean.BaseBean;
import com.dalvevel.MagicCard.bean.BindingBean;
import com.dalvevel.MagicCard.bean.DZBankBean;
import com.dalvevel.MagicCard.event.FinishEvent;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.ui.fragment.WebViewFragment;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.UIUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class BankCardFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tv_delete)
    private TextView tv_delete;
    @ViewInject(R.id.line)
    private View line;
    @ViewInject(R.id.titlebar)
    private LinearLayout titlebar;
    @ViewInject(R.id.ll_card)
    private LinearLayout ll_card;
    @ViewInject(R.id.rl_card)
    private RelativeLayout rl_card;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_bank_number)
    private TextView tv_bank_number;
    @ViewInject(R.id.tv_bank_name)
    private TextView tv_bank_name;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.tv_binding_card)
    private TextView tv_binding_card;

    /**
     * Read in initData and used by the back handling, the unbind flow and both binding flows to
     * choose the navigation style.
     */
    private boolean isRegister;

    /**
     * The flag is stored under the key "data", which initData reads with getBoolean.
     */
    public static BankCardFragment newInstance(boolean isRegister) {
        // 可以定义一些参数
        Bundle args = new Bundle();
        args.putBoolean("data", isRegister);
        BankCardFragment fragment = new BankCardFragment();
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
        return R.layout.fragment_card;
    }

    @Override
    protected void initView() {
        super.initView();
        line.setVisibility(View.GONE);
        back.setImageResource(R.mipmap.ic_back_w);
        title.setText("我的银行卡");
        title.setTextColor(UIUtils.getColor(R.color.white));
        titlebar.setBackgroundResource(UIUtils.getColor(R.color.transparent));
        // Sets the first view state from the cached user: with no user or an empty bankCard, only
        // the bind prompt shows. setData later overrides this with the server's answer.
        if (App.user == null) {
            tv_binding_card.setVisibility(View.VISIBLE);
            ll_card.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(App.user.data.bankCard)) {
                tv_binding_card.setVisibility(View.VISIBLE);
                ll_card.setVisibility(View.GONE);
            } else {
                tv_binding_card.setVisibility(View.GONE);
                ll_card.setVisibility(View.VISIBLE);
            }
        }
        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        rl_card.setOnClickListener(this);
        tv_binding_card.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // A pull-down re-queries the card, and getBankData stops the refresh header in all
                // of its callbacks.
                getBankData();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Bundle.getBoolean returns false when the key is missing, so a fragment without this
        // argument behaves as the non-register flow.
        isRegister = getArguments().getBoolean("data");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // In the register flow, back closes this activity and opens the main screen
                // instead of popping the fragment.
                if (isRegister) {
                    EventBus.getDefault().post(new FinishEvent());
                    gotoMainActivity();
                } else {
                    pop();
                }
                break;
            case R.id.tv_binding_card:
                isBankUser();
                break;
            case R.id.tv_delete:
                deleteBank();
                break;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
      // Queries the card every time the fragment becomes visible, so returning from the binding
      // screens shows the latest state.
      getBankData();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back is always consumed by returning true, using the same two paths as the back button
        // in onClick.
        if (isRegister) {
            EventBus.getDefault().post(new FinishEvent());
            gotoMainActivity();
        } else {
            pop();
        }
        return true;
    }

    private void setRefreshStyle() {
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setTargetView(scrollView);
    }


    private void setData(BankBean bean) {
        // Only the first card in the list is shown; a null or empty list leaves every view as it
        // was.
        if (bean != null && bean.data != null && bean.data.size() > 0) {
            tv_name.setText(bean.data.get(0).user.realname);
            String cardNo = bean.data.get(0).cardNo;
            // Only the last four digits are shown, and only when the number is longer than four,
            // so "123456789" shows "6789". A number of four or fewer characters leaves the text
            // unchanged but still counts as bound below.
            if (!TextUtils.isEmpty(cardNo) && cardNo.length() > 4) {
                String lastFour = cardNo.substring(cardNo.length() - 4, cardNo.length());
                tv_bank_number.setText(lastFour);
            }
            // Which view shows follows only the server's card number, not the cached App.user.
            if (TextUtils.isEmpty(cardNo)) {
                tv_binding_card.setVisibility(View.VISIBLE);
                ll_card.setVisibility(View.GONE);
            } else {
                tv_binding_card.setVisibility(View.GONE);
                ll_card.setVisibility(View.VISIBLE);
            }
        }
    }

    private void deleteBank() {
        // POSTs the unbind request. On "OK" it clears the cached bankCard and bankPhone, switches
        // to the bind prompt and opens the binding screen straight away, started here or through
        // the bus depending on isRegister.
        HttpUtils.postRequest(_mActivity, "bankCards/unBindBankCard", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                BaseBean bean = GsonUtils.json2Bean(data, BaseBean.class);
                if (bean.code.equals("OK")) {
                    // The cache is cleared so that later screens reading App.user see no card; the
                    // null check avoids a crash when no user is cached.
                    if (App.user != null) {
                        App.user.data.bankCard = "";
                        App.user.data.bankPhone = "";
                    }
                    tv_binding_card.setVisibility(View.VISIBLE);
                    ll_card.setVisibility(View.GONE);

                    if (isRegister) {
                        start(BindingCardFragment.newInstance(isRegister));
                    } else {
                        EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(BindingCardFragment.newInstance(isRegister)));
                    }
                } else
                    ToastUtils.showShort(bean.message);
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

    private void getBankData() {
        // Fetches the card list. A non-"OK" code shows a toast, while a network failure only stops
        // the refresh and shows nothing.
        HttpUtils.getRequest(_mActivity, "bankCards/getMyBankCard", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                BankBean bean = GsonUtils.json2Bean(data, BankBean.class);
                if (bean.code.equals("OK")) {
                    setData(bean);
                } else
                    ToastUtils.showShort(bean.message);
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                refreshLayout.finishRefreshing();
                if (t != null) {
                    t.getMessage();
                }
            }

            @Override
            public void onLogin() {
                refreshLayout.finishRefreshing();
            }
        });
    }
    //是否已开户
    private void isBankUser() {
        // Checks whether the user already has an account. An "OK" response with an empty cardNo
        // leads to the account-creation URL, and a non-empty one opens the binding screen. An "OK"
        // response with null data does nothing, and other codes show the server message.
        HttpUtils.getRequest(_mActivity, "mkUserAccounts/getByUserId", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                DZBankBean bankBean = GsonUtils.json2Bean(data, DZBankBean.class);
                if (bankBean.code.equals("OK") && bankBean.data != null) {
                    if (TextUtils.isEmpty(bankBean.data.cardNo)) {
                        getBindingCardUrl();
                    } else {
                        if (isRegister)
                            start(BindingCardFragment.newInstance(isRegister));
                        else
                            EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(BindingCardFragment.newInstance(isRegister)));
                    }
                } else if (!bankBean.code.equals("OK")) {
                    ToastUtils.showShort(bankBean.message);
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

    //获取绑卡链接
    private void getBindingCardUrl() {
        // Requests the account-creation page and passes the success_url path in the query. An "OK"
        // response without a URL does nothing; otherwise the URL opens in WebViewFragment with an
        // empty title.
        HttpUtils.getRequest(_mActivity, "mkUserAccounts/pegeCreateAccount?success_url=/user/accountOverview.html", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                BindingBean bean = GsonUtils.json2Bean(data, BindingBean.class);
                if (bean.code.equals("OK")) {
                    if (bean.data != null && !TextUtils.isEmpty(bean.data.url)) {
                        if (isRegister) {
                            start(WebViewFragment.newInstance("", bean.data.url));
                        } else {
                            EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebViewFragment.newInstance("", bean.data.url)));
                        }
                    }
                } else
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
    }

    private void gotoMainActivity() {
       // Starts MainActivity and finishes the current activity, so the registration screens are
       // left behind.
       Intent intent = new Intent(_mActivity, MainActivity.class);
       startActivity(intent);
       _mActivity.finish();
    }

}
