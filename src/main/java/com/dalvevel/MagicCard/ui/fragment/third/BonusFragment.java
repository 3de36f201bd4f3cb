/*
 * Bonus statement screen with four titled tabs over a ViewPager whose pages come from
 * BonusPagerFragmentAdapter. After the enter animation it requests the logged-in user's bonus
 * statistics and shows four rounded amounts. Tapping the rl_bonus row opens an info dialog that
 * its own tv_ok button closes.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.BonusPagerFragmentAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.InvitationBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.view.CommomDialog;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * Describe: 奖金流水
 */
public class BonusFragment extends BaseBackFragment implements View.OnClickListener {
    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.tab)
    private TabLayout mTab;
    @ViewInject(R.id.viewPager)
    private ViewPager mViewPager;

    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_money1)
    private TextView tv_money1;
    @ViewInject(R.id.tv_money2)
    private TextView tv_money2;
    @ViewInject(R.id.tv_money3)
    private TextView tv_money3;

    @ViewInject(R.id.rl_bonus)
    private RelativeLayout rl_bonus;


    /**
     * Holds the last statistics response. It is assigned before its code is checked, and setData
     * reads it only after an "OK".
     */
    InvitationBean invitationBean;

    public static BonusFragment newInstance() {
        Bundle args = new Bundle();
        BonusFragment fragment = new BonusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_bonus;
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
        title.setText("奖金流水");

        mTab.addTab(mTab.newTab());
        mTab.addTab(mTab.newTab());
        mTab.addTab(mTab.newTab());
        mTab.addTab(mTab.newTab());

        // With four pages, an offscreen limit of 3 keeps every page alive, so switching tabs does
        // not recreate a page and rerun its first load.
        mViewPager.setOffscreenPageLimit(3);
        // The four strings passed here are the tab titles, in page order.
        mViewPager.setAdapter(new BonusPagerFragmentAdapter(getChildFragmentManager(), "全部", "加息券奖金", "邀请奖金", "奖金使用"));

        mTab.setupWithViewPager(mViewPager);
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        getData();
    }

    private void getData() {
        // On "OK" the amounts are filled. A non-OK reply toasts the server message, a failure
        // toasts the throwable's message, and onLogin does nothing.
        HttpUtils.getRequest(_mActivity, "bonusBills/statisticsLoggedBonus", new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                invitationBean = GsonUtils.json2Bean(data, InvitationBean.class);
                if (invitationBean.code.equals("OK")) {
                    setData();
                } else {
                    ToastUtils.showShort(invitationBean.message);
                }
            }

            @Override
            public void onLogin() {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null) {
                    ToastUtils.showShort(t.getMessage());
                }
            }
        });

    }

    private void setData() {
        if (invitationBean.data != null) {
            // Each amount goes through NumberUtils.round and is turned into text by concatenating
            // with "". If data is null, the views keep their layout text.
            tv_money.setText(""+ NumberUtils.round(invitationBean.data.balance));
            tv_money1.setText(""+  NumberUtils.round(invitationBean.data.sumInterestCoupon));
            tv_money2.setText(""+NumberUtils.round(invitationBean.data.sumAllInvite));
            tv_money3.setText(""+NumberUtils.round(invitationBean.data.sumhasUse));
        }

    }


    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        rl_bonus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
            case R.id.rl_bonus:
                showProfitWindow();
                break;
        }
    }

    private void showProfitWindow() {
        // The dialog is final so the tv_ok click listener can dismiss it; tv_ok is the only
        // dismiss hook set here.
        final CommomDialog dialog = new CommomDialog(_mActivity, true, R.style.dialog, R.layout.profit_dialog_layout3);
        dialog.show();
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
