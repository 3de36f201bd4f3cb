/*
 * Shows the logged-in user's invitation bonus statistics and lets them share an invite link from a
 * bottom-sheet dialog. When the enter animation ends, two requests start: getData fills the
 * statistic views from an InvitationBean, and getQRCodeUrl quietly stores the invite link in the
 * shared bean field. Pull-to-refresh re-runs only the statistics request. Tapping tv_ok opens the
 * share dialog at once if the link has already loaded with code OK; otherwise it requests the link
 * again and opens the dialog from the success callback. Each share button passes the link to
 * startShare, which wraps it as a web page with a fixed title, description and thumbnail.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BaseBean;
import com.dalvevel.MagicCard.bean.InvitationBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.fragment.third.BonusFragment;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class HomeBonusFragment extends BaseBackFragment implements View.OnClickListener {
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    @ViewInject(R.id.tv_info)
    private TextView tv_info;
    @ViewInject(R.id.tv_inviteInfo)
    private TextView tv_inviteInfo;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tv_inviteMoney)
    private TextView tv_inviteMoney;
    @ViewInject(R.id.tv_allInviteMoney)
    private TextView tv_allInviteMoney;
    @ViewInject(R.id.tv_number)
    private TextView tv_number;
    @ViewInject(R.id.tv_investNumber)
    private TextView tv_investNumber;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_investNumber2)
    private TextView tv_investNumber2;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Result of the invite-link request; it is null until that request succeeds. Its code decides
     * whether tv_ok opens the dialog directly, and its data is the URL that gets shared.
     */
    private BaseBean bean;
    /**
     * Latest statistics response, written by getData and read by setData.
     */
    InvitationBean invitationBean;
    /**
     * Fixed title and description attached to every shared web page.
     */
    private static final String TITLE = "我在星河理财享最高10.88%复合年化收益的活零钱卡理财产品，邀请您体验赠送68元礼包";
    private static final String DESCRIBE = "上饶银行资金存管，有保险的质押车债权，安全合规，值得信赖";

    public static HomeBonusFragment newInstance() {
        // The arguments bundle stays empty and nothing here reads it.
        Bundle args = new Bundle();
        HomeBonusFragment fragment = new HomeBonusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_home_bonus;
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
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        // setRefreshStyle needs the injected refreshLayout and scrollView, so it runs after the
        // base class has set up the views.
        super.initView();
        title.setText("邀请奖金");
        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        tv_inviteInfo.setOnClickListener(this);
        tv_info.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        // A pull reloads the statistics only, not the invite link. Every getData callback calls
        // finishRefreshing, so the header stops spinning on success, failure or login.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
            case R.id.tv_info:
                // Both info links post a StartBrotherEvent on the activity-scoped bus, which hands
                // the new fragment to a subscriber in that activity.
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(BonusFragment.newInstance()));
                break;
            case R.id.tv_inviteInfo:
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(InviteLogFragment.newInstance()));
                break;
            // If the first link request failed or has not returned yet, this asks again with flag
            // true, so the dialog opens on success or a toast shows the error.
            case R.id.tv_ok:
                if (bean != null && bean.code.equals("OK")) {
                    showBottomListDialog();
                } else {
                    getQRCodeUrl(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both requests start only after the enter animation. The link request passes false, so a
     * failure stays silent until the user taps tv_ok.
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        getData();
        getQRCodeUrl(false);
    }

    /**
     * 获取页面信息
     */
    private void getData() {
        // On success the body is parsed; code OK fills the views, and any other code shows the
        // server message as a toast.
        HttpUtils.getRequest(_mActivity, "bonusBills/statisticsLoggedBonus", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                invitationBean = GsonUtils.json2Bean(data, InvitationBean.class);
                if (invitationBean.code.equals("OK")) {
                    setData();
                } else {
                    ToastUtils.showShort(invitationBean.message);
                }
                // The null check keeps a late response from touching refreshLayout when that view
                // is not set.
                if (refreshLayout != null)
                    refreshLayout.finishRefreshing();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (refreshLayout != null)
                    refreshLayout.finishRefreshing();
            }

            @Override
            public void onLogin() {
                if (refreshLayout != null)
                    refreshLayout.finishRefreshing();
            }
        });
    }

    /**
     * 获取邀请链接，flag 为 true 时成功后弹出分享框
     */
    private void getQRCodeUrl(boolean flag) {
        // bean is replaced even when flag is false, so a later tap can use the stored link. The
        // dialog and error toasts appear only when flag is true.
        HttpUtils.getRequest(_mActivity, "marketChannels/getLoggedMarketUrl", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                bean = GsonUtils.json2Bean(data, BaseBean.class);
                if (bean.code.equals("OK") && flag) {
                    showBottomListDialog();
                } else if (flag) {
                    ToastUtils.showShort(bean.message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failure toast appears only for a tap-triggered request that has a throwable to
                // describe.
                if (flag && t != null)
                    ToastUtils.showShort(t.getMessage());
            }

            @Override
            public void onLogin() {

            }
        });
    }

    /**
     * 下拉刷新
     */
    private void setRefreshStyle() {
        // Only pull-down is enabled, with a floating ProgressLayout header. The header height is
        // 140 and can stretch to 240, and the gesture is tied to scrollView.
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
     * 设置数据
     */
    private void setData() {
        // With null data the views keep their previous text. Amounts are rounded by
        // NumberUtils.round and turned into strings. Counts get "人" appended, so 3 shows as "3人".
        if (invitationBean.data != null) {
            tv_money.setText("" + NumberUtils.round(invitationBean.data.balance));
            tv_inviteMoney.setText("" + NumberUtils.round(invitationBean.data.sumYesterdayInvite));
            tv_allInviteMoney.setText("" + NumberUtils.round(invitationBean.data.sumAllInvite));
            tv_number.setText(invitationBean.data.countInviteUser + "人");
            tv_investNumber.setText(invitationBean.data.countInviteUserHasInvest + "人");
            tv_investNumber2.setText(invitationBean.data.countInviteUserOnInvest + "人");
        }
    }

    /**
     * Builds a new dialog on each call and reads bean without a null check. Both callers reach it
     * only after bean has code OK. If bean.data is empty, only the cancel button has a listener.
     */
    public void showBottomListDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(_mActivity, R.style.BottomSheetDialogStyle);
        View dialogView = View.inflate(_mActivity, R.layout.share_dialog_layout, null);
        TextView tv_code = dialogView.findViewById(R.id.tv_code);
        TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        TextView tv_wx = dialogView.findViewById(R.id.tv_wx);
        TextView tv_wxq = dialogView.findViewById(R.id.tv_wxq);
        TextView tv_qq = dialogView.findViewById(R.id.tv_qq);
        TextView tv_qqZone = dialogView.findViewById(R.id.tv_qqZone);

        if (!TextUtils.isEmpty(bean.data)) {
            // The invite code is the text after the last '=', so a link ending in "?c=x7" shows
            // x7. A link without '=' leaves tv_code with its layout text.
            if (bean.data.contains("=")) {
                String code = bean.data.substring(bean.data.lastIndexOf("=") + 1);
                tv_code.setText("我的邀请码：" + code);
            }

            // All four buttons share the same URL and differ only in the SHARE_MEDIA target.
            tv_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startShare(SHARE_MEDIA.WEIXIN, bean.data);
                }
            });

            tv_wxq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startShare(SHARE_MEDIA.WEIXIN_CIRCLE, bean.data);
                }
            });

            tv_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startShare(SHARE_MEDIA.QQ, bean.data);
                }
            });

            tv_qqZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startShare(SHARE_MEDIA.QZONE, bean.data);
                }
            });
        }

        // Cancel is wired even when the link is empty, so the dialog can always be dismissed.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);

        dialog.show();
    }

    /**
     * Every callback method is empty, so the user gets no feedback on success, error or cancel.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * 分享
     */
    private void startShare(SHARE_MEDIA platform, String url) {
        // A local drawable is scaled and compressed as PNG. It serves as its own thumbnail and as
        // the thumbnail of the shared page.
        UMImage image = new UMImage(_mActivity, R.drawable.ic_share_logo);// 本地图片
        image.compressStyle = UMImage.CompressStyle.SCALE;
        image.compressFormat = Bitmap.CompressFormat.PNG;
        image.setThumb(image);
        UMWeb web = new UMWeb(url);
        web.setTitle(TITLE);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(DESCRIBE);//描述
        // ShareAction sends the web page to the chosen platform, with shareListener as its
        // callback.
        new ShareAction(_mActivity)
                .setPlatform(platform)//传入平台
                .withMedia(web)
                .setCallback(shareListener)
                .share();
    }
}
