/*
 * Shows an account summary screen. Each time it becomes visible it fetches account totals, but
 * only if a phone and password are stored. It fetches carousel pictures only until a response has
 * been parsed. An OK totals response is stored in App.bean and rendered into the text views. That
 * render then registers a push alias through a handler with delayed retries, and may open a
 * customer-service chat once. Taps on tiles post a StartBrotherEvent on the activity-scoped bus so
 * the host opens the target fragment, or call gotoLogin when no one is logged in. The fields
 * bannerBean, configBean and openChat carry state between the network callbacks and later visits.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.PictureBean;
import com.dalvevel.MagicCard.bean.HomeBean;
import com.dalvevel.MagicCard.bean.InvestConfigBean;
import com.dalvevel.MagicCard.event.BottomBarEvent;
import com.dalvevel.MagicCard.event.OtherRefreshHeadEvent;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.fragment.WebViewFragment;
import com.dalvevel.MagicCard.ui.fragment.third.BonusFragment;
import com.dalvevel.MagicCard.ui.fragment.third.CouponFragment;
import com.dalvevel.MagicCard.ui.fragment.third.PacketFragment;
import com.dalvevel.MagicCard.utils.GlideImageLoader;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.utils.UIUtils;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * Every tile click goes through the single onClick switch, with this fragment registered as the
 * listener in setListener.
 */
public class HomeFragment extends BaseMainFragment implements View.OnClickListener {

    @ViewInject(R.id.rl_statistics)
    private RelativeLayout rl_statistics;
    @ViewInject(R.id.yesterdayIncome)
    private TextView yesterdayIncome;
    @ViewInject(R.id.rl_balance)
    private RelativeLayout rl_balance;
    @ViewInject(R.id.rl_invest)
    private RelativeLayout rl_invest;
    @ViewInject(R.id.rl_bonus)
    private RelativeLayout rl_bonus;
    @ViewInject(R.id.fl_notice)
    private RelativeLayout fl_notice;
    @ViewInject(R.id.tv_pay)
    private TextView tv_pay;
    @ViewInject(R.id.tv_withdraw)
    private TextView tv_withdraw;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_balance)
    private TextView tv_balance;
    @ViewInject(R.id.tv_bonus)
    private TextView tv_bonus;
    @ViewInject(R.id.tv_envelopes)
    private TextView tv_envelopes;
    @ViewInject(R.id.tv_coupon)
    private TextView tv_coupon;
    @ViewInject(R.id.tv_bonu)
    private TextView tv_bonu;
    @ViewInject(R.id.dot)
    private View dot;
    /**
     * Filled from the "data" argument in initData. setData reads it to decide whether to open the
     * chat.
     */
    private boolean openChat;
    @ViewInject(R.id.rl_packet)
    private RelativeLayout rl_packet;
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.tv_invest)
    private TextView tv_invest;
    @ViewInject(R.id.rl_coupon)
    private RelativeLayout rl_coupon;
    @ViewInject(R.id.rl_bonu)
    private RelativeLayout rl_bonu;
    @ViewInject(R.id.banner)
    private Banner banner;
    /**
     * Holds the last parsed banner response. It is assigned before its code is checked, so any
     * parsed response stops onSupportVisible from fetching again. Carousel clicks index its rows
     * by position.
     */
    private PictureBean bannerBean;

    /**
     * The flag goes under key "data", the same key initData reads back, so the fragment must be
     * created here for getArguments() to be non-null.
     */
    public static HomeFragment newInstance(boolean openChat) {
        Bundle args = new Bundle();
        args.putBoolean("data", openChat);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_home;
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
    protected void setListener() {
        super.setListener();
        rl_statistics.setOnClickListener(this);
        rl_balance.setOnClickListener(this);
        rl_invest.setOnClickListener(this);
        rl_bonus.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        tv_withdraw.setOnClickListener(this);
        fl_notice.setOnClickListener(this);
        rl_packet.setOnClickListener(this);
        rl_coupon.setOnClickListener(this);
        rl_bonu.setOnClickListener(this);
        // The position is an index into bannerBean.data.rows, in the same order getBannerData
        // added the images. The appended parameters start with '&', so they extend the row url's
        // own query string.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebViewFragment.newInstance("", bannerBean.data.rows.get(position).url + "&showHeader=0&showFooter=0")));
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Registers on the global EventBus rather than the activity-scoped one, which is what lets
        // refreshHead receive OtherRefreshHeadEvent. onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        openChat = getArguments().getBoolean("data");

    }

    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Runs on every return to this fragment, so totals are refetched each time. The stored
     * credentials are only checked for presence; getData does not send them.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        String phone = SPUtils.getInstance().getString("phone");
        String password = SPUtils.getInstance().getString("password");
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) getData();
        // Once a banner response has been parsed, later visits skip this request.
        if (bannerBean == null) getBannerData();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }

    /**
     * Most cases follow one pattern: if App.getIsLogin() is true, post a StartBrotherEvent
     * carrying the target fragment, else call gotoLogin(false). The notice bell opens with no
     * login check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_statistics:
                if (App.getIsLogin()) {
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(StatisticsFragment.newInstance()));
                } else {
                    gotoLogin(false);
                }
                break;
            case R.id.rl_balance:
                if (App.getIsLogin()) {
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(BalanceFragment.newInstance()));
                } else {
                    gotoLogin(false);
                }
                break;
            case R.id.rl_invest:
                // The target depends on the cached totals. With App.bean loaded and sumInvestMoney
                // above zero, the investment list opens. With zero or less, BottomBarEvent(1) goes
                // to the global bus instead. With no cached totals, the list opens anyway.
                if (App.getIsLogin()) {
                    if (App.bean != null && App.bean.data != null) {
                        if (App.bean.data.sumInvestMoney > 0) {
                            EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(MyInvestFragment.newInstance()));
                        } else {
                            EventBus.getDefault().post(new BottomBarEvent(1));
                        }
                    } else {
                        EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(MyInvestFragment.newInstance()));
                    }
                } else {
                    gotoLogin(false);
                }
                break;
            case R.id.rl_bonus:
                if (App.getIsLogin()) {
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(HomeBonusFragment.newInstance()));
                } else {
                    gotoLogin(false);
                }
                break;
            case R.id.rl_packet:
                if (App.getIsLogin()) {
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(PacketFragment.newInstance()));
                } else {
                    gotoLogin(false);
                }
                break;
            case R.id.tv_pay:
                if (App.getIsLogin()) {
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(RechargeFragment.newInstance()));
                } else {
                    gotoLogin(false);
                }
                break;
            case R.id.tv_withdraw:
                if (App.getIsLogin()) {
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WithdrawFragment.newInstance()));
                } else {
                    gotoLogin(false);
                }
                break;
            case R.id.fl_notice:
                // Saving the current time as bellTime gives setData its reference point, so the
                // dot only returns for a notice time later than this tap.
                dot.setVisibility(View.GONE);
                SPUtils.getInstance().put("bellTime", TimeUtils.getNowMills());
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(NoticeFragment.newInstance()));
                break;
            case R.id.rl_coupon:
                if (App.getIsLogin()) {
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(CouponFragment.newInstance()));
                } else {
                    gotoLogin(false);
                }
                break;
            case R.id.rl_bonu:
                if (App.getIsLogin()) {
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(BonusFragment.newInstance()));
                } else {
                    gotoLogin(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts to indexControl/index. On code "OK" the parsed HomeBean becomes the shared App.bean,
     * which onClick and setAlias read, and only then does setData render it. Other codes show the
     * server message. A transport failure shows the exception message when there is a throwable.
     */
    private void getData() {
        HttpUtils.postRequest(_mActivity, "indexControl/index", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                HomeBean bean = GsonUtils.json2Bean(data, HomeBean.class);
                if (bean.code.equals("OK")) {
                    App.bean = bean;
                    setData(bean);
                } else {
                    ToastUtils.showShort(bean.message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null) ToastUtils.showShort(t.getMessage());
            }

            @Override
            public void onLogin() {

            }
        });
    }

    /**
     * Sends type "banner" and outId "mk_app_index" as the JSON body, with the sort field and order
     * in the query string. The catch covers only a JSONException while building the body.
     */
    private void getBannerData() {
        try {
            JSONObject object = new JSONObject();
            object.put("type", "banner");
            object.put("outId", "mk_app_index");
            HttpUtils.postRequest(_mActivity, "pictures/list?sortField=seq_num&sortOrder=1", object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {
                    bannerBean = GsonUtils.json2Bean(data, PictureBean.class);
                    // Needs data and rows to be non-null. Otherwise the carousel is left unstarted
                    // even though bannerBean is already set.
                    if (bannerBean.code.equals("OK") && bannerBean.data != null&&bannerBean.data.rows!=null) {
                        List<String> mData = new ArrayList<>();
                        // Each relative pictureUrl gets the fixed host prefix. List order is kept
                        // so click positions map back to the same rows.
                        for (PictureBean.DataBean.RowsBean value : bannerBean.data.rows) {
                            mData.add("http://www.portal.example" + value.pictureUrl);
                        }
                        //设置图片加载器
                        banner.setImages(mData)
                                .setImageLoader(new GlideImageLoader())
                                .setIndicatorGravity(7)
                                //设置轮播时间
                                .setDelayTime(5000)
                                //banner设置方法全部调用完毕时最后调用
                                .start();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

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
     * Money values pass through NumberUtils.round and get a currency suffix, while
     * addInterestTickets is shown as a plain count. The avatar is read from App.user, so the user
     * object must already be loaded.
     */
    private void setData(HomeBean bean) {
        HomeBean.DataBean data = bean.data;
        yesterdayIncome.setText("" + NumberUtils.round(data.yesterdayIncome));
        tv_money.setText(NumberUtils.round(data.sumMoney) + "元");
        tv_balance.setText(NumberUtils.round(data.accountBalance) + "元");
        tv_bonus.setText(NumberUtils.round(data.sumInviteBonus) + "元");
        tv_envelopes.setText(NumberUtils.round(data.couponMoney) + "元");
        tv_coupon.setText(data.addInterestTickets + "张");
        tv_bonu.setText(NumberUtils.round(data.bonusBalance) + "元");
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.ic_head);
        Glide.with(UIUtils.getContext()).load("http://www.portal.example" + App.user.data.photo).apply(options).into(head);
        // The dot compares the server's latest notice time with the last bell tap. For example, a
        // notice at 1000 ms against a bellTime of 900 ms shows the dot, while 900 against 900
        // hides it. An empty time always hides it.
        long bellTime = SPUtils.getInstance().getLong("bellTime");
        if (TextUtils.isEmpty(data.time)) {
            dot.setVisibility(View.GONE);
        } else {
            long time = TimeUtils.string2Millis(data.time);
            if (time > bellTime) {
                dot.setVisibility(View.VISIBLE);
            } else {
                dot.setVisibility(View.GONE);
            }
        }
        // A positive invested total is shown as money. Otherwise the tile shows the configured
        // product name. That name comes from configBean if it already holds an OK response with
        // data, else getInvestConfigData fetches it and sets the text when it arrives.
        if (data.sumInvestMoney > 0) {
            tv_invest.setText(NumberUtils.round(data.sumInvestMoney) + "元");
        } else {
            if (configBean != null && configBean.code.equals("OK") && configBean.data != null) {
                tv_invest.setText(configBean.data.name);
            } else {
                getInvestConfigData();
            }
        }
        // Clearing the flag before opening means later refreshes from onSupportVisible do not
        // reopen the chat.
        if (openChat) {
            openChat = false;
            openServiceActivity();
        }
        // Called on every successful load, so the push alias is sent again each time the fragment
        // becomes visible with stored credentials.
        setAlias();
    }

    /**
     * Tags alias messages so the first request and the delayed retries share one handler path, and
     * onDestroyView can remove them by this code.
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Built with the no-argument constructor, so it handles messages on the thread that created
     * the fragment. msg.obj carries the alias and is cast to String.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(UIUtils.getContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };
    /**
     * Only code 6002 schedules another attempt, re-queuing the alias it was given. Every other
     * code ends the loop, so the retries repeat for as long as 6002 keeps coming back.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002:
                    // retry setting the alias after a minute
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
            }
        }

    };

    /**
     * The alias is App.bean.data.userId, so this relies on getData storing App.bean before setData
     * runs. The handler casts it to String.
     */
    private void setAlias() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, App.bean.data.userId));
    }

    /**
     * Builds the chat user profile from App.user as a JSON array of key/value objects named
     * real_name, mobile_phone and avatar. It registers that profile with Unicorn, then opens the
     * chat screen. Nothing happens when no one is logged in.
     */
    private void openServiceActivity() {
        try {
            if (App.getIsLogin()) {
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
                avatar.put("value", "http://www.portal.example" + App.user.data.photo);
                array.put(realName);
                array.put(mobilePhone);
                array.put(avatar);
                userInfo.data = array.toString();
                Unicorn.setUserInfo(userInfo);
                ConsultSource source = new ConsultSource("", "首页", "");
                Unicorn.openServiceActivity(_mActivity, "在线客服", source);
                // Replacing the activity's intent with an empty one drops the extras it was
                // launched with once the chat has opened.
                _mActivity.setIntent(new Intent());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached response from getInvestConfigData. setData reuses it only while its code is OK and
     * its data is non-null, and fetches again otherwise.
     */
    private InvestConfigBean configBean;

    /**
     * Fetches the configs/max_current_fee entry with a GET request. Failures leave the tile text
     * unchanged.
     */
    private void getInvestConfigData() {
        HttpUtils.getRequest(_mActivity, "configs/max_current_fee", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                configBean = GsonUtils.json2Bean(data, InvestConfigBean.class);
                if (configBean.code.equals("OK")) {
                    tv_invest.setText(configBean.data.name);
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
     * Delivered on the main thread whenever OtherRefreshHeadEvent is posted on the global bus. It
     * reloads the avatar from App.user with the same placeholder setData uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshHead(OtherRefreshHeadEvent event) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.ic_head);
        Glide.with(UIUtils.getContext()).load("http://www.portal.example" + App.user.data.photo).apply(options).into(head);
    }

    /**
     * Undoes the registration from initData and removes pending alias messages, so a scheduled
     * retry does not run after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        mHandler.removeMessages(MSG_SET_ALIAS);
    }
}
