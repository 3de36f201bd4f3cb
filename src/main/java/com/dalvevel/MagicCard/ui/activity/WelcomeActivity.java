/*
 * Decides on launch whether to show a four-page image guide or to go straight on. A stored boolean
 * under the key "welcome" picks the path, and it is written before the guide appears, so the guide
 * shows only while that flag is unset. Routing lives in gotoPage, reached either directly from
 * initData or from a tap on the last guide image. If the launching intent carries the
 * customer-service notification extra and the user is logged in, the user's profile is registered
 * with the service SDK and its chat screen opens. Otherwise MainActivity starts with a boolean
 * extra saying whether that notification extra was present.
 */
package com.dalvevel.MagicCard.ui.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseActivity;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class WelcomeActivity extends BaseActivity {

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initData() {
        super.initData();
        setSwipeBackEnable(false);
        // SPUtils.getBoolean returns false for a key never written, so a fresh install takes the
        // guide branch.
        boolean welcome = SPUtils.getInstance().getBoolean("welcome");
        if (welcome) {
            gotoPage();
        } else {
            // Saved before the guide is shown, so leaving the app midway through the guide still
            // skips it on the next launch.
            SPUtils.getInstance().put("welcome", true);
            // Array order is page order, and the page for the last entry is the one that carries
            // the tap-to-continue listener.
            int[] images = new int[]{R.mipmap.ic_welcome1, R.mipmap.ic_welcome2, R.mipmap.ic_welcome3, R.mipmap.ic_welcome4};
            viewPager.setAdapter(new ViewPagerAdapter(images));
        }


    }


    @Override
    protected void setListener() {
        super.setListener();
    }

    private void gotoPage() {
        try {
            // Only a launch whose intent carries this extra takes the customer-service path; every
            // other launch goes to MainActivity.
            if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
                if (App.getIsLogin()) {
                    YSFUserInfo userInfo = new YSFUserInfo();
                    userInfo.userId = App.user.data.userId;

                    // The profile is sent as a JSON array string of key/value objects: real name,
                    // phone, and an avatar URL made by putting a fixed host prefix before the
                    // stored photo path.
                    JSONArray array = new JSONArray();
                    JSONObject realName = new JSONObject();
                    realName.put("key", "real_name");
                    realName.put("value", App.user.data.realname);

                    JSONObject mobilePhone = new JSONObject();
                    mobilePhone.put("key", "mobile_phone");
                    mobilePhone.put("value", App.user.data.phone);

                    JSONObject avatar = new JSONObject();
                    avatar.put("key", "avatar");
                    avatar.put("value", "http://www.lender.example" + App.user.data.photo);

                    array.put(realName);
                    array.put(mobilePhone);
                    array.put(avatar);
                    userInfo.data = array.toString();

                    Unicorn.setUserInfo(userInfo);

                    // The source carries empty strings except for the page label.
                    ConsultSource source = new ConsultSource("", "MainActivity", "");
                    Unicorn.openServiceActivity(this, "在线客服", source);
                    // Replaces the launch intent so the notification extra is no longer present if
                    // this activity's intent is read again.
                    WelcomeActivity.this.setIntent(new Intent());
                    finish();
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    // true here means the notification extra was present but no user was logged
                    // in; the other MainActivity branch passes false.
                    intent.putExtra("data", true);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("data", false);
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    /**
     * Builds one page per image resource, and the final page's tap is the only way forward from
     * the guide.
     */
    class ViewPagerAdapter extends PagerAdapter {

        private int[] images;

        public ViewPagerAdapter(int[] images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(WelcomeActivity.this, R.layout.welcome_layout, null);
            ImageView image = view.findViewById(R.id.image);
            //加载图片
            image.setBackgroundResource(images[position]);

            // For the four-image guide this is position 3; tapping it runs the same routing a
            // returning user gets at startup.
            if (position == images.length - 1) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoPage();
                    }
                });
            }
            container.addView(view);
            return view;
        }
    }
}
