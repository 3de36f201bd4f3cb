/*
 * Builds the account page: it fills the header from App.user, opens each settings entry by posting
 * a StartBrotherEvent on the activity-scoped bus, and keeps two SwitchView toggles in line with
 * the server's signing state. Each time the page becomes visible or is pulled down, getSignData
 * fetches mkUserAccounts/getByUserId and sets each switch from whether its serial number is
 * present. Turning a switch on runs getBankData, which requires a bound bank card before autoSign
 * asks for a page URL to open in WebViewFragment; a failure anywhere in that chain turns both
 * switches back off. The same card check guards the bank-password reset, and the global EventBus
 * delivers ExamEvent and OtherRefreshHeadEvent between initView and onDestroyView.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.BankBean;
import com.dalvevel.MagicCard.bean.BindingBean;
import com.dalvevel.MagicCard.bean.SignBean;
import com.dalvevel.MagicCard.event.ExamEvent;
import com.dalvevel.MagicCard.event.FinishEvent;
import com.dalvevel.MagicCard.event.OtherRefreshHeadEvent;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.fragment.WebViewFragment;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.UIUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.qiyukf.unicorn.api.Unicorn;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class MeFragment extends BaseMainFragment implements View.OnClickListener {

    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.iv_edit)
    private ImageView iv_edit;
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.rl_plan)
    private RelativeLayout rl_plan;
    @ViewInject(R.id.switch_bid)
    private SwitchView switchBid;
    @ViewInject(R.id.switch_debt)
    private SwitchView switchDebt;
    @ViewInject(R.id.tv_autograph)
    private TextView tv_autograph;
    @ViewInject(R.id.tv_packet)
    private TextView tv_packet;
    @ViewInject(R.id.tv_coupon)
    private TextView tv_coupon;
    @ViewInject(R.id.tv_bonus)
    private TextView tv_bonus;
    @ViewInject(R.id.tv_ticket)
    private TextView tv_ticket;
    @ViewInject(R.id.rl_service)
    private RelativeLayout rl_service;
    @ViewInject(R.id.rl_about)
    private RelativeLayout rl_about;
    @ViewInject(R.id.rl_evaluate)
    private RelativeLayout rl_evaluate;
    @ViewInject(R.id.rl_gestureLock)
    private RelativeLayout rl_gestureLock;
    @ViewInject(R.id.rl_info)
    private RelativeLayout rl_info;
    @ViewInject(R.id.rl_bank)
    private RelativeLayout rl_bank;
    @ViewInject(R.id.rl_password)
    private RelativeLayout rl_password;
    @ViewInject(R.id.rl_bank_password)
    private RelativeLayout rl_bank_password;
    @ViewInject(R.id.tv_logout)
    private TextView tv_logout;
    @ViewInject(R.id.tv_user)
    private TextView tv_user;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_evaluation)
    private TextView tv_evaluation;

    /**
     * Nothing is put into the Bundle; an empty one is still set so the fragment carries arguments.
     */
    public static MeFragment newInstance(){
        Bundle args = new Bundle();
        MeFragment fragment = new MeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_me;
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
    protected void initData() {
        super.initData();

    }

    @Override
    protected void initView() {
        super.initView();
        // This registration is paired with the unregister in onDestroyView. It is on the global
        // bus, not the activity-scoped one used for navigation, and feeds the two @Subscribe
        // methods below.
        EventBus.getDefault().register(this);
        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();
        rl_plan.setOnClickListener(this);
        tv_packet.setOnClickListener(this);
        tv_coupon.setOnClickListener(this);
        tv_bonus.setOnClickListener(this);
        tv_ticket.setOnClickListener(this);
        rl_service.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        rl_evaluate.setOnClickListener(this);
        rl_password.setOnClickListener(this);
        rl_bank.setOnClickListener(this);
        rl_gestureLock.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        tv_user.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        rl_info.setOnClickListener(this);
        rl_bank_password.setOnClickListener(this);
        // A pull-down reloads only the switch states, not the header fields. Every branch of
        // getSignData calls finishRefreshing, so the spinner always stops.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getSignData();
            }

        });
        // Only turning a switch on sends a request; turning it off does nothing. Both switches go
        // through getBankData with forAutoSign true and differ only in the endpoint passed along
        // for autoSign.
        switchBid.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                getBankData(true,"mkUserAccounts/signAutoInvestPage?success_url=/user/accountOverview.html");
            }

            @Override
            public void toggleToOff(SwitchView view) {

            }
        });
        switchDebt.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                getBankData(true,"mkUserAccounts/businessAuth?success_url=/user/accountOverview.html");
            }

            @Override
            public void toggleToOff(SwitchView view) {
            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reloads the switch states each time this page becomes visible again, for example on
        // return from the signing web page, so the toggles match what the server records.
        getSignData();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The header is filled once, at lazy init, and only when a user is logged in. Later,
        // refreshHead updates the photo and exam updates the badge, but phone, level and comment
        // are not refreshed again in this class.
        if(App.user!=null){
            RequestOptions options = new RequestOptions();
            options.placeholder(R.mipmap.ic_head);
            // The stored photo value is appended to a fixed host prefix to form the image URL; the
            // placeholder image shows until Glide has loaded it.
            Glide.with(UIUtils.getContext()).load("http://www.finance-portal.example"+ App.user.data.photo)
                    .apply(options)
                    .into(head);
            tv_phone.setText(App.user.data.phone);
            tv_user.setText(App.user.data.userLevel);
            tv_autograph.setText(App.user.data.comment);
            // GONE rather than INVISIBLE, so a hidden badge takes no room in the layout.
            if(App.user.data.evaluation){
                tv_evaluation.setVisibility(View.VISIBLE);
            }else {
                tv_evaluation.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_plan:
                // Each entry posts a StartBrotherEvent on the activity-scoped bus instead of
                // calling start here, so the subscriber on that bus performs the navigation.
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(PlanFragment.newInstance()));
                break;
            case R.id.tv_packet:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(PacketFragment.newInstance()));
                break;
            case R.id.tv_coupon:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(CouponFragment.newInstance()));
                break;
            case R.id.tv_bonus:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(BonusFragment.newInstance()));
                break;
            case R.id.tv_ticket:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(TicketFragment.newInstance()));
                break;
            case R.id.rl_service:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(RootServiceFragment.newInstance()));
                break;
            case R.id.rl_about:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(AboutFragment.newInstance(null,null,"about")));
                break;
            case R.id.rl_evaluate:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(ExamFragment.newInstance()));
                break;
            case R.id.rl_password:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(UpdatePasswordFragment.newInstance("修改密码")));
                break;
            case R.id.rl_info:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebViewFragment.newInstance("信息披露","http://www.finance-portal.example/showInfo/infoDisclosure.html?showHeader=0&showFooter=0")));
                break;
            case R.id.rl_bank:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(BankCardFragment.newInstance(false)));
                break;
            case R.id.rl_gestureLock:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(GestureLockFragment.newInstance()));
                break;
            case R.id.tv_logout:
                // Only Cookie and password are blanked; the saved phone is kept, so the login
                // screen can still prefill it. The App session and the customer-service session
                // are both logged out before the login screen is requested and FinishEvent is
                // posted.
                SPUtils.getInstance().put("Cookie","");
                SPUtils.getInstance().put("password","");
                App.logout();
                Unicorn.logout();
                gotoLogin(true);
                EventBusActivityScope.getDefault(_mActivity).post(new FinishEvent());
                break;
            case R.id.iv_edit:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(UserInfoFragment.newInstance()));
                break;
            case R.id.tv_user:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(UpgradeFragment.newInstance()));
                break;
            case R.id.rl_bank_password:
                // The bank-password reset shares the bound-card check with the switches; false
                // makes the check continue into resetPassword, and the url argument is not used on
                // that path.
                getBankData(false,"");
                break;
        }
    }

    /**
     * Fetches the user's bank cards and, if one is bound, continues into autoSign(url) when
     * forAutoSign is true or into resetPassword otherwise. If no card is bound, it shows a toast
     * and opens BankCardFragment. A non-OK code shows the server message and a failed call shows
     * the throwable's message. In every unbound or failed case with forAutoSign true, both
     * switches are forced off, because the switch was already flipped on before the request.
     */
    private void getBankData(boolean forAutoSign,String url){
        HttpUtils.getRequest(_mActivity, "bankCards/getMyBankCard", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                BankBean bean = GsonUtils.json2Bean(data, BankBean.class);
                if(bean.code.equals("OK")){
                    // A card counts as bound only if the list is non-null, non-empty and its first
                    // cardNo is non-empty. For example, an empty list or a list whose first card
                    // has an empty cardNo both take the unbound branch.
                    if(bean.data!=null&&bean.data.size()>0&&!TextUtils.isEmpty(bean.data.get(0).cardNo)){
                        if(forAutoSign){
                            autoSign(url);
                        }else {
                            resetPassword();
                        }
                    }else {
                        if(forAutoSign){
                            // Both switches are reset, not just the one tapped, because the
                            // callback does not know which switch started it; the next getSignData
                            // restores whatever the server holds.
                            switchBid.setOpened(false);
                            switchDebt.setOpened(false);
                        }
                        ToastUtils.showShort(R.string.binding_card);
                        EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(BankCardFragment.newInstance(false)));
                    }
                }else {
                    if(forAutoSign){
                        switchBid.setOpened(false);
                        switchDebt.setOpened(false);
                    }
                    ToastUtils.showShort(bean.message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(forAutoSign){
                    switchBid.setOpened(false);
                    switchDebt.setOpened(false);
                }
                if (t != null) {
                    ToastUtils.showShort(t.getMessage());
                }
            }

            @Override
            public void onLogin() {
            }
        });
    }

    /**
     * Each switch ends up on exactly when its serial number from the server is non-empty:
     * signAutoBidOutSerialNo for switchBid and signCreditTransferOutSerialNo for switchDebt. A
     * non-OK code, null data, a failed call or onLogin all turn both off, and every path ends the
     * refresh animation.
     */
    public void getSignData(){
        HttpUtils.getRequest(_mActivity, "mkUserAccounts/getByUserId", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                SignBean signBean = GsonUtils.json2Bean(data, SignBean.class);
                if(signBean.code.equals("OK")){
                    if(signBean.data!=null){
                        if(TextUtils.isEmpty(signBean.data.signAutoBidOutSerialNo)){
                            switchBid.setOpened(false);
                        }else {
                            switchBid.setOpened(true);
                        }
                        switchDebt.setOpened(!TextUtils.isEmpty(signBean.data.signCreditTransferOutSerialNo));
                    }else {
                        switchBid.setOpened(false);
                        switchDebt.setOpened(false);
                    }
                }else {
                    switchBid.setOpened(false);
                    switchDebt.setOpened(false);
                }
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                refreshLayout.finishRefreshing();
                switchBid.setOpened(false);
                switchDebt.setOpened(false);
            }

            @Override
            public void onLogin() {
                refreshLayout.finishRefreshing();
                switchBid.setOpened(false);
                switchDebt.setOpened(false);
            }
        });
    }

    /**
     * Requests the given signing endpoint. On OK with a non-empty data.url, it opens that URL in a
     * WebViewFragment with an empty title and leaves the switch on, so its real state is read back
     * by getSignData later. Any other outcome turns both switches off, and only a non-OK code also
     * shows a toast.
     */
    public void autoSign(String url){
        HttpUtils.getRequest(_mActivity,url, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                BindingBean bean = GsonUtils.json2Bean(data, BindingBean.class);
                if(bean.code.equals("OK")){
                    if(bean.data!=null&&!TextUtils.isEmpty(bean.data.url)){
                        EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebViewFragment.newInstance("",bean.data.url)));
                    }else {
                        switchBid.setOpened(false);
                        switchDebt.setOpened(false);
                    }
                }else {
                    switchBid.setOpened(false);
                    switchDebt.setOpened(false);
                    ToastUtils.showShort(bean.message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                switchBid.setOpened(false);
                switchDebt.setOpened(false);
            }

            @Override
            public void onLogin() {
                switchBid.setOpened(false);
                switchDebt.setOpened(false);
            }
        });
    }

    /**
     * Sets up pull-to-refresh only, with load-more and over-scroll turned off and a floating
     * ProgressLayout header. The scroll view is set as the target so the layout can tell when a
     * pull should start a refresh.
     */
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

    /**
     * Works like autoSign but never touches the switches. An OK reply with a URL opens it in
     * WebViewFragment, an OK reply without one does nothing, a non-OK code shows a toast, and a
     * failure or onLogin is silent.
     */
    private void resetPassword(){
        HttpUtils.getRequest(_mActivity, "mkUserAccounts/resetJushiPassword?success_url=/user/accountOverview.html", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                BindingBean bean = GsonUtils.json2Bean(data, BindingBean.class);
                if(bean.code.equals("OK")){
                    if(bean.data!=null&&!TextUtils.isEmpty(bean.data.url)){
                        EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebViewFragment.newInstance("",bean.data.url)));
                    }
                }else {
                    ToastUtils.showShort(bean.message);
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
     * Applies the evaluation badge again after an ExamEvent, reading App.user.data.evaluation, so
     * App.user must be set when this event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exam(ExamEvent event){
        if(App.user.data.evaluation){
            tv_evaluation.setVisibility(View.VISIBLE);
        }else {
            tv_evaluation.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the avatar with the same URL prefix and placeholder as onLazyInitView; App.user must
     * be non-null when the event is delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshHead(OtherRefreshHeadEvent event){
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.ic_head);
        Glide.with(UIUtils.getContext()).load("http://www.finance-portal.example"+ App.user.data.photo)
                .apply(options)
                .into(head);
    }

    /**
     * Undoes the register in initView, so events posted on the global bus after this no longer
     * reach this fragment's destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
