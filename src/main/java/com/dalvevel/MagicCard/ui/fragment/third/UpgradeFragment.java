/*
 * Shows the list of user levels below a header card for the signed-in user. Two requests start
 * together when the enter animation ends and again on pull-to-refresh: getUserLevel reads the
 * user's current level and getUserLevelData reads the list. The first list reply builds the
 * adapter and the header, and later replies only swap the list data. Either reply can arrive
 * first, so the level is applied to the header in two places: when the header is built, and when
 * the level reply lands, with null checks for a header that does not exist yet. Only the list
 * request ends the refresh animation.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.UpgradeAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.LevelBean;
import com.dalvevel.MagicCard.bean.UserLevelListBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.UIUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * 升级说明
 **/
public class UpgradeFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    /**
     * These header views are found in addHeaderView rather than injected, so they stay null until
     * the first list reply has been shown.
     */
    private ImageView head;//头像
    private RelativeLayout rl_head;
    private TextView tv_user;//用户名
    private TextView tv_name;//用户等级


    private UpgradeAdapter adapter;
    /**
     * Holds the latest level reply; addHeaderView reads it when that reply came in before the
     * header existed.
     */
    private LevelBean levelBean;
    private UserLevelListBean levelListBean;

    public static UpgradeFragment newInstance() {
        Bundle args = new Bundle();
        UpgradeFragment fragment = new UpgradeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int setLayoutId() {
        return R.layout.titlebar_recyclerview_layout;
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
        super.initView();
        title.setText("升级说明");
        setRefreshStyle();
    }


    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);

        // A refresh reruns both requests. finishRefreshing is called only from getUserLevelData's
        // callbacks, so the spinner waits for the list and not for the level.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getUserLevel();
                getUserLevelData();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Loading begins after the enter animation rather than in initData, and the two calls do
        // not wait on each other.
        getUserLevel();
        getUserLevelData();
    }

    private void getUserLevelData() {
        HttpUtils.postRequest(_mActivity, "userLevel/appUserLevelList", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                // Every branch here calls finishRefreshing, as do onFailure and onLogin, so a
                // rejected or failed reply still stops the spinner. An OK reply with null data
                // leaves the current list in place.
                levelListBean = GsonUtils.json2Bean(data, UserLevelListBean.class);
                if (levelListBean.code.equals("OK")) {
                    if (levelListBean.data != null) {
                        setData();
                    }
                } else {
                    ToastUtils.showShort(levelListBean.message);
                }
                refreshLayout.finishRefreshing();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onLogin() {
                refreshLayout.finishRefreshing();
            }
        });
    }

    private void getUserLevel() {
        // Updates the header only if it already exists; when the header is built later,
        // addHeaderView applies levelBean itself. Failures and login prompts are ignored here.
        HttpUtils.getRequest(_mActivity, "users/getLoginUser", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                levelBean = GsonUtils.json2Bean(data, LevelBean.class);
                if (levelBean.code.equals("OK")) {
                    if (levelBean.data != null) {
                        if (levelBean.data.userLevel != null) {
                            if (tv_name != null) {
                                tv_name.setText(levelBean.data.userLevel.name);
                            }
                            if (rl_head != null) {
                                // The level name picks the card background: "普通用户" gets
                                // ic_card_bg, "黄金用户" gets ic_card_bg2, and any other name falls
                                // back to ic_card_bg1. addHeaderView repeats the same mapping, so
                                // both copies must change together.
                                if (levelBean.data.userLevel.name.equals("普通用户")) {
                                    rl_head.setBackgroundResource(R.mipmap.ic_card_bg);
                                } else if (levelBean.data.userLevel.name.equals("黄金用户")) {
                                    rl_head.setBackgroundResource(R.mipmap.ic_card_bg2);
                                } else {
                                    rl_head.setBackgroundResource(R.mipmap.ic_card_bg1);
                                }
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(levelBean.message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {

            }

            @Override
            public void onLogin() {

            }
        });
    }

    /**
     * The first non-null list creates the layout manager, the adapter and the header. Later calls
     * only pass the new list to setNewData and add no second header.
     */
    private void setData() {
        if (adapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter = new UpgradeAdapter(R.layout.item_upgrade_layout, levelListBean.data);
            adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
            recyclerView.setAdapter(adapter);
            addHeaderView();
        } else {
            adapter.setNewData(levelListBean.data);
        }
    }

    /**
     * Fills the header with the phone number and avatar from App.user, and with the level from
     * levelBean if that reply is already in. It must run after the adapter exists, because it ends
     * by attaching the view to the adapter.
     */
    private void addHeaderView() {
        View headerView = View.inflate(_mActivity, R.layout.header_upgrade_layout, null);
        rl_head = headerView.findViewById(R.id.rl_head);
        head = headerView.findViewById(R.id.head);
        tv_user = headerView.findViewById(R.id.tv_user);
        tv_name = headerView.findViewById(R.id.tv_name);
        tv_user.setText(App.user.data.phone);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.ic_head);
        // The avatar path from App.user is appended to a fixed host, and ic_head shows until the
        // image loads.
        Glide.with(UIUtils.getContext())
                .load("http://www.cardservice.example" + App.user.data.photo)
                .apply(options)
                .into(head);
        if (levelBean != null && levelBean.data != null && levelBean.data.userLevel != null) {
            tv_name.setText(levelBean.data.userLevel.name);
            if (levelBean.data.userLevel.name.equals("普通用户")) {
                rl_head.setBackgroundResource(R.mipmap.ic_card_bg);
            } else if (levelBean.data.userLevel.name.equals("黄金用户")) {
                rl_head.setBackgroundResource(R.mipmap.ic_card_bg2);
            } else {
                rl_head.setBackgroundResource(R.mipmap.ic_card_bg1);
            }
        }
        adapter.addHeaderView(headerView);
    }

    /**
     * 刷新样式
     */
    private void setRefreshStyle() {
        refreshLayout.setEnableLoadmore(false);//禁用上拉加载更多
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);//设置刷新样式
        refreshLayout.setFloatRefresh(true);//设置浮动头
        refreshLayout.setEnableOverScroll(false);//取消过度滚动
        refreshLayout.setHeaderHeight(140);//设置头部高度
        refreshLayout.setMaxHeadHeight(240);
        // The RecyclerView from the same layout is named as the view the refresh layout scrolls
        // with.
        refreshLayout.setTargetView(recyclerView);
    }

    private void addListener() {
        // Both listeners are registered on the adapter, so this can only run after setData has
        // built it; their bodies do nothing.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }


}
