/*
 * Builds three bottom tabs and their root fragments, loads all three into one container with the
 * first one shown, and then switches tabs by showing one root and hiding the other, so every tab
 * keeps its state. Tab clicks and BottomBarEvent both go through selectTab, which keeps the
 * visible index in current. From initData to onDestroy the activity listens on both the app-wide
 * and the activity-scoped EventBus; it pushes posted screens over the tabs, hides the bar while
 * any are stacked, and uploads an avatar picked with PictureSelector.
 */
package com.dalvevel.MagicCard.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseActivity;
import com.dalvevel.MagicCard.bean.BaseBean;
import com.dalvevel.MagicCard.constant.Constant;
import com.dalvevel.MagicCard.event.BottomBarEvent;
import com.dalvevel.MagicCard.event.FinishEvent;
import com.dalvevel.MagicCard.event.RefreshHeadEvent;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.fragment.first.HomeFragment;
import com.dalvevel.MagicCard.ui.fragment.second.InvestFragment;
import com.dalvevel.MagicCard.ui.fragment.third.MeFragment;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.view.BottomBarTab;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.List;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;
import me.yokeyword.fragmentation.SupportFragment;
import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * The main screen: three tabs (home, invest, me) switched from the bottom bar. Screens posted as
 * StartBrotherEvent on this activity's bus open over the tabs, bar included; FinishEvent on either
 * bus closes it.
 */
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.bottomBar)
    private LinearLayout bottomBar;

    /**
     * tabs and mFragments share indexes: tab i shows mFragments[i], and the i set through
     * setTabPosition is what the click handler reads back.
     */
    private BottomBarTab[] tabs;
    /**
     * Index of the visible tab; it starts at 0 to match the index passed to
     * loadMultipleRootFragment.
     */
    private int current;
    /** the tab roots: 0 home, 1 invest, 2 me */
    private SupportFragment[] mFragments = new SupportFragment[3];

    @Override
    protected int setLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        super.initData();
        // Turns off the swipe-back gesture for this activity.
        setSwipeBackEnable(false);
        EventBus.getDefault().register(this);
        // Because the activity is registered on both buses, each @Subscribe method below receives
        // its event from either one; onDestroy has to unregister both.
        EventBusActivityScope.getDefault(this).register(this);
    }

    @Override
    protected void initView() {
        super.initView();
        tabs = new BottomBarTab[]{
                new BottomBarTab(this, R.drawable.ic_tab_home, R.drawable.ic_tab_home_pressed, getString(R.string.tab_home)),
                new BottomBarTab(this, R.drawable.ic_tab_invest, R.drawable.ic_tab_invest_pressed, getString(R.string.tab_invest)),
                new BottomBarTab(this, R.drawable.ic_tab_me, R.drawable.ic_tab_me_pressed, getString(R.string.tab_me))};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTabPosition(i);
            // A width of 0 with weight 1 gives each of the three tabs an equal share of the bar.
            bottomBar.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // The "data" extra is passed to the home tab as a boolean and is false when it is absent.
        mFragments[0] = HomeFragment.newInstance(getIntent().getBooleanExtra("data", false));
        mFragments[1] = InvestFragment.newInstance();
        mFragments[2] = MeFragment.newInstance();
        // All three roots are loaded at once, with index 0 visible and the others hidden;
        // selectTab depends on every root already being there.
        loadMultipleRootFragment(R.id.fl_container, 0, mFragments[0], mFragments[1], mFragments[2]);
    }

    @Override
    protected void setListener() {
        super.setListener();
        for (final BottomBarTab tab : tabs) {
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab.getTabPosition());
                }
            });
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A count of 0 means only the tab roots are showing; any screen started over them
                // hides the bar until it is popped.
                bottomBar.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void selectTab(int position) {
        // Tapping the visible tab again does nothing, so showHideFragment is never asked to show
        // and hide the same fragment.
        if (position == current) {
            return;
        }
        tabs[current].setSelected(false);
        tabs[position].setSelected(true);
        showHideFragment(mFragments[position], mFragments[current]);
        // current is updated last, because the two lines above need the old value to deselect and
        // hide the previous tab.
        current = position;
    }

    @Subscribe
    public void onStartBrotherEvent(StartBrotherEvent event) {
        // Pushes the fragment onto this activity's stack; the back stack listener then hides the
        // bottom bar.
        start(event.targetFragment);
    }

    @Subscribe
    public void onFinishEvent(FinishEvent event) {
        finish();
    }

    @Subscribe
    public void onBottomBarEvent(BottomBarEvent event) {
        // event.position is used directly as an index into tabs and mFragments, so it must be 0, 1
        // or 2.
        selectTab(event.position);
    }

    /**
     * The avatar chosen on the profile screen (PictureSelector, request 188): upload it, keep its
     * server path as the user's photo and have the screens reload the head.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests and cancelled picks are left to super.
        if (requestCode != PictureConfig.CHOOSE_REQUEST || resultCode != RESULT_OK) {
            return;
        }
        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
        if (selectList.isEmpty()) {
            return;
        }
        LocalMedia media = selectList.get(0);
        // The compressed file is preferred, then the cropped one, then the original, so a picture
        // that is both cropped and compressed uploads its compressed path.
        String path = media.isCompressed() ? media.getCompressPath() : media.isCut() ? media.getCutPath() : media.getPath();
        HttpUtils.uploadSingleImage(this, Constant.FILE_UPLOAD, new File(path), new LoadHandler() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = GsonUtils.json2Bean(result, BaseBean.class);
                // The reply's data becomes the photo only when the code is "OK" and App.user is
                // set; an "OK" reply while App.user is null falls to the toast and shows
                // bean.message.
                if ("OK".equals(bean.code) && App.user != null) {
                    App.user.data.photo = bean.data;
                    // Posted on the app-wide bus, so every screen subscribed there reloads the
                    // head.
                    EventBus.getDefault().post(new RefreshHeadEvent());
                } else {
                    ToastUtils.showShort(bean.message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The Throwable can be null, and in that case no toast is shown.
                if (t != null)
                    ToastUtils.showShort(t.getMessage());
            }

            @Override
            public void onLogin() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both unregistrations come before super.onDestroy and match the two registrations in
        // initData.
        EventBus.getDefault().unregister(this);
        EventBusActivityScope.getDefault(this).unregister(this);
        super.onDestroy();
    }
}
