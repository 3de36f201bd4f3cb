/*
 * Shows and edits the signed-in user's profile. When the enter animation ends, getData loads the
 * profile from users/getLoginUser into bean, and setData fills the views with the phone and ID
 * numbers masked. Tapping the avatar row offers the gallery or the camera through PictureSelector
 * with a square, round-dimmed crop. The save button sends the nickname and the photo held in
 * App.user to users/selective/{id}. The fragment is on the default EventBus from initData until
 * onDestroyView, so a RefreshHeadEvent reloads the avatar from App.user while the view exists.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BaseBean;
import com.dalvevel.MagicCard.bean.UserInfoBean;
import com.dalvevel.MagicCard.event.OtherRefreshHeadEvent;
import com.dalvevel.MagicCard.event.RefreshHeadEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.UIUtils;
import com.dalvevel.MagicCard.view.BottomMessageDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * 个人信息
 **/
public class UserInfoFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.et_nickname)
    private EditText et_nickname;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_id)
    private TextView tv_id;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    @ViewInject(R.id.rl_head)
    private RelativeLayout rl_head;

    /**
     * Profile from the last load. saveImage takes its id from here and does nothing while it or
     * its data is null.
     */
    private UserInfoBean bean;

    public static UserInfoFragment newInstance() {
        Bundle args = new Bundle();
        UserInfoFragment fragment = new UserInfoFragment();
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
        return R.layout.fragment_userinfo;
    }

    @Override
    protected void initData() {
        super.initData();
        // Paired with the unregister in onDestroyView; refreshHead receives events only between
        // the two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("个人信息");

    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        rl_head.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
            case R.id.rl_head:
                // Each dialog option only launches the picker. This class updates the avatar from
                // App.user.data.photo, in refreshHead and after a save.
                new BottomMessageDialog(getContext())
                        .option1("相册", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                openGallery();
                            }
                        })
                        .option2("拍照", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                openCamera();
                            }
                        })
                        .negative("取消")
                        .show();
                break;
            case R.id.tv_ok:
                saveImage();
                break;
        }
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        // The picker is created on the activity, so its result returns to _mActivity with request
        // code PictureConfig.CHOOSE_REQUEST. The settings allow one image, crop it 1:1 under a
        // round dim overlay and compress at quality 30.
        PictureSelector.create(_mActivity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .imageFormat(".JPEG")
                .circleDimmedLayer(true)// 是否圆形裁剪
                .freeStyleCropEnabled(true)//裁剪框是否可拖拽
                .withAspectRatio(1, 1)//设置裁剪比例
                .enableCrop(true)// 是否裁剪
                .compress(true)//是否压缩
                .cropCompressQuality(30)//裁剪压缩质量
                .minimumCompressSize(100)//小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // Same settings as openGallery, but takes a new photo; keep the two in step so both
        // sources produce the same kind of avatar.
        PictureSelector.create(_mActivity)
                .openCamera(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .imageFormat(".JPEG")
                .circleDimmedLayer(true)// 是否圆形裁剪
                .freeStyleCropEnabled(true)//裁剪框是否可拖拽
                .withAspectRatio(1, 1)//设置裁剪比例
                .enableCrop(true)// 是否裁剪
                .compress(true)//是否压缩
                .cropCompressQuality(30)//裁剪压缩质量
                .minimumCompressSize(100)//小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Loading waits for the enter animation, and the views stay empty until the reply arrives.
        getData();
    }

    private void getData() {
        HttpUtils.getRequest(_mActivity, "users/getLoginUser", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                // bean is assigned before the code is checked, so a non-OK reply replaces it too;
                // saveImage then proceeds only if that reply still carries data.
                bean = GsonUtils.json2Bean(data, UserInfoBean.class);
                if (bean.code.equals("OK")) {
                    setData();
                } else {
                    ToastUtils.showShort(bean.message);
                }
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

    private void setData() {
        // Phone, ID and photo are skipped when empty, while birthday, real name and nickname are
        // set as they come.
        if (bean != null && bean.data != null) {
            tv_date.setText(bean.data.birthday);
            if (!TextUtils.isEmpty(bean.data.mobileNumber)) {
                // Keeps the first 3 and last 4 digits of an 11-digit run: 12345678901 becomes
                // 123****8901. Text with no such run is shown unchanged.
                tv_phone.setText(bean.data.mobileNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }
            if (!TextUtils.isEmpty(bean.data.idCard)) {
                // Keeps the first 4 digits and the last 4 word characters, and replaces the 10
                // digits between them with five asterisks: 123456789012345678 becomes
                // 1234*****5678. The \w allows a final letter such as X.
                tv_id.setText(bean.data.idCard.replaceAll("(\\d{4})\\d{10}(\\w{4})", "$1*****$2"));
            }
            tv_name.setText(bean.data.realname);
            et_nickname.setText(bean.data.nickname);
            if (!TextUtils.isEmpty(bean.data.photo)) {
                RequestOptions options = new RequestOptions();
                options.placeholder(R.mipmap.ic_head);
                // The stored photo is a path appended to a fixed host, and ic_head shows until
                // loading finishes.
                Glide.with(UIUtils.getContext())
                        .load("http://www.cardservice.example" + bean.data.photo)
                        .apply(options)
                        .into(iv_head);
            }
        }
    }

    /**
     * 保存
     */
    private void saveImage() {
        // Sends the photo currently in App.user, not the one in bean, so whatever App.user holds
        // is what gets saved. The nickname is sent untrimmed.
        if (bean != null && bean.data != null) {
            final String nickname = et_nickname.getText().toString();
            try {
                JSONObject object = new JSONObject();
                object.put("id", bean.data.id);
                object.put("photo", App.user.data.photo);
                object.put("nickname", nickname);
                HttpUtils.putRequest(_mActivity, "users/selective/" + bean.data.id, object, new LoadHandler() {
                            @Override
                            public void onSuccess(String data) {
                                BaseBean baseBean = GsonUtils.json2Bean(data, BaseBean.class);
                                if (baseBean.code.equals("OK")) {
                                    // On success, bean takes App.user's photo so the shown profile
                                    // matches what was saved. The avatar is then reloaded, and
                                    // OtherRefreshHeadEvent tells other subscribers on the default
                                    // bus to refresh.
                                    bean.data.photo = App.user.data.photo;
                                    et_nickname.setText(nickname);
                                    if (!TextUtils.isEmpty(bean.data.photo)) {
                                        RequestOptions options = new RequestOptions();
                                        options.placeholder(R.mipmap.ic_head);
                                        Glide.with(UIUtils.getContext())
                                                .load("http://www.cardservice.example" + bean.data.photo)
                                                .apply(options)
                                                .into(iv_head);
                                    }
                                    EventBus.getDefault().post(new OtherRefreshHeadEvent());
                                    ToastUtils.showShort(baseBean.message);
                                } else {
                                    ToastUtils.showShort(baseBean.message);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                if (t != null)
                                    ToastUtils.showShort(t.getMessage());
                            }

                            @Override
                            public void onLogin() {

                            }
                        }

                );
            } catch (JSONException e) {
                // JSONObject.put can throw JSONException; it is only logged, so no request is sent
                // and no message is shown.
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshHead(RefreshHeadEvent event) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.ic_head);
        Glide.with(UIUtils.getContext())
                .load("http://www.cardservice.example" + App.user.data.photo)
                .apply(options)
                .into(iv_head);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideSoftInput();
        // Matches the register in initData, so no RefreshHeadEvent reaches iv_head after the view
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
