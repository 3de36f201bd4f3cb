package com.dalvevel.MagicCard.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseActivity;
import com.dalvevel.MagicCard.event.BottomBarEvent;
import com.dalvevel.MagicCard.event.FinishEvent;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.ui.fragment.second.InvestFragment;
import com.dalvevel.MagicCard.view.BottomBarTab;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * The main screen: three tabs (home, invest, me) switched from the bottom bar. Screens posted as
 * StartBrotherEvent on this activity's bus open over the tabs; FinishEvent on either bus closes it.
 */
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.bottomBar)
    private LinearLayout bottomBar;

    private BottomBarTab[] tabs;
    private int current;
    /** the tab roots: 0 home, 1 invest, 2 me; null while a root is not in yet */
    private SupportFragment[] mFragments = new SupportFragment[3];

    @Override
    protected int setLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        super.initData();
        setSwipeBackEnable(false);
        EventBus.getDefault().register(this);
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
            bottomBar.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        mFragments[1] = InvestFragment.newInstance();
        List<SupportFragment> roots = new ArrayList<>();
        for (SupportFragment fragment : mFragments) {
            if (fragment != null) {
                roots.add(fragment);
            }
        }
        loadMultipleRootFragment(R.id.fl_container, roots.indexOf(mFragments[current]), roots.toArray(new SupportFragment[0]));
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
    }

    private void selectTab(int position) {
        if (position == current) {
            return;
        }
        tabs[current].setSelected(false);
        tabs[position].setSelected(true);
        if (mFragments[position] != null) {
            if (mFragments[current] != null) {
                showHideFragment(mFragments[position], mFragments[current]);
            } else {
                getSupportFragmentManager().beginTransaction().show(mFragments[position]).commitAllowingStateLoss();
            }
        } else if (mFragments[current] != null) {
            getSupportFragmentManager().beginTransaction().hide(mFragments[current]).commitAllowingStateLoss();
        }
        current = position;
    }

    @Subscribe
    public void onStartBrotherEvent(StartBrotherEvent event) {
        start(event.targetFragment);
    }

    @Subscribe
    public void onFinishEvent(FinishEvent event) {
        finish();
    }

    @Subscribe
    public void onBottomBarEvent(BottomBarEvent event) {
        selectTab(event.position);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        EventBusActivityScope.getDefault(this).unregister(this);
        super.onDestroy();
    }
}
