/*
 * Shows the user's invite page: name and avatar taken from App.user, plus a QR code and an invite
 * code built from a link fetched from the server, and four buttons that share that link to social
 * platforms. onEnterAnimationEnd fills in the profile at once and starts the link request, whose
 * reply is kept in bean. Each share button checks bean before sharing, so a tap made before a
 * non-empty link has arrived does nothing.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BaseBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.QRCodeUtil;
import com.dalvevel.MagicCard.utils.UIUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class InviteFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.line)
    private View line;
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_code)
    private TextView tv_code;
    @ViewInject(R.id.image)
    private ImageView image;
    @ViewInject(R.id.tv_qqZone)
    private TextView tv_qqZone;
    @ViewInject(R.id.tv_qq)
    private TextView tv_qq;
    @ViewInject(R.id.tv_wxq)
    private TextView tv_wxq;
    @ViewInject(R.id.tv_wx)
    private TextView tv_wx;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.titlebar)
    private LinearLayout titlebar;

    /**
     * Reply of the link request, null until it arrives. Its data holds the invite link used both
     * for sharing and for the QR code.
     */
    private BaseBean bean;

    /**
     * Fixed title and description attached to every shared web link.
     */
    private static final String TITLE = "我在云帆财富享最高10.88%复合年化收益的活零钱卡理财产品，邀请您体验赠送68元礼包";
    private static final String DESCRIBE = "上饶银行资金存管，有保险的质押车债权，安全合规，值得信赖";

    public static InviteFragment newInstance() {
        Bundle args = new Bundle();

        InviteFragment fragment = new InviteFragment();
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
        return false;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_invite;
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("去邀请");
        title.setTextColor(UIUtils.getColor(R.color.white));
        back.setImageDrawable(UIUtils.getDrawable(R.mipmap.ic_back_w));
        titlebar.setBackgroundColor(UIUtils.getColor(R.color._5A78FF));
        line.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();


    }

    @Override
    protected void setListener() {
        super.setListener();

        back.setOnClickListener(this);
        tv_qqZone.setOnClickListener(this);
        tv_qq.setOnClickListener(this);
        tv_wxq.setOnClickListener(this);
        tv_wx.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
            case R.id.tv_qq:
                // Every share case requires a reply with a non-empty link; otherwise the tap is
                // ignored.
                if (bean != null && !TextUtils.isEmpty(bean.data)) {
                    startShare(SHARE_MEDIA.QQ, bean.data);
                }
                break;
            case R.id.tv_qqZone:
                if (bean != null && !TextUtils.isEmpty(bean.data)) {
                    startShare(SHARE_MEDIA.QZONE, bean.data);
                }
                break;
            case R.id.tv_wx:
                if (bean != null && !TextUtils.isEmpty(bean.data)) {
                    startShare(SHARE_MEDIA.WEIXIN, bean.data);
                }
                break;
            case R.id.tv_wxq:
                if (bean != null && !TextUtils.isEmpty(bean.data)) {
                    startShare(SHARE_MEDIA.WEIXIN_CIRCLE, bean.data);
                }
                break;
        }
    }

    /**
     * Share callback passed to every ShareAction. All of its outcomes are ignored.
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
     * Shares shareUrl as a web card with the fixed title and description and the app logo as
     * thumbnail, sent to the given platform with shareListener as callback.
     */
    private void startShare(SHARE_MEDIA platform, String shareUrl) {
        UMImage image = new UMImage(_mActivity, R.drawable.ic_share_logo);
        // The logo is scaled and encoded as PNG when the share library compresses it, and the
        // image is also set as its own thumbnail.
        image.compressStyle = UMImage.CompressStyle.SCALE;
        image.compressFormat = Bitmap.CompressFormat.PNG;
        image.setThumb(image);
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(TITLE);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(DESCRIBE);//描述

        new ShareAction(_mActivity).setPlatform(platform)
                .withMedia(web)
                .setCallback(shareListener)
                .share();
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);

        // The profile fields come from App.user and show immediately. The link request runs after
        // and fills in the QR code and invite code when its reply arrives.
        setData();
        getQRCodeUrl();
    }

    /**
     * 请求二维码数据
     */
    private void getQRCodeUrl() {
        HttpUtils.getRequest(_mActivity, "marketChannels/getLoggedMarketUrl", new LoadHandler() {
            @Override
            public void onSuccess(String data) {

                // bean is overwritten by every reply, so the share buttons use the latest one,
                // including a non-OK reply that carries data.
                bean = GsonUtils.json2Bean(data, BaseBean.class);
                if (bean.code.equals("OK") && !TextUtils.isEmpty(bean.data)) {

                    //传入二维码的宽高
                    Bitmap mBitmap = QRCodeUtil.createQRCodeBitmap(bean.data, UIUtils.dip2px(200), UIUtils.dip2px(200));
                    // The QR bitmap is UIUtils.dip2px(200) pixels per side. A null bitmap leaves
                    // the image unchanged.
                    if (mBitmap != null) {
                        image.setImageBitmap(mBitmap);
                    }

                    //截取最后一个=之后的邀请码
                    String code = bean.data.substring(bean.data.lastIndexOf("=") + 1);
                    // The code is the text after the last '='. For a link ending in ?code=AB12 it
                    // is AB12; with no '=', lastIndexOf gives -1, so the whole link is shown.
                    tv_code.setText(code);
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
     * 设置头像和名字
     */
    private void setData() {

        // Reads realname and photo from App.user.data. The avatar shows the ic_head placeholder
        // until Glide loads the photo path appended to a fixed base address.
        tv_name.setText(App.user.data.realname);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.ic_head);
        Glide.with(UIUtils.getContext())
                .load("http://www.invite-app.example" + App.user.data.photo)
                .apply(options)
                .into(head);
    }
}
