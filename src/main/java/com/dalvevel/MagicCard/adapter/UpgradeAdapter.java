/*
 * Binds a user level into a card: its name, a benefits heading built from the name, a description
 * with line-break tags turned into newlines, and a three-line summary of the level's benefits.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.UserLevelListBean;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

public class UpgradeAdapter extends BaseQuickAdapter<UserLevelListBean.DataBean, BaseViewHolder> {

    public UpgradeAdapter(@LayoutRes int layoutResId, @Nullable List<UserLevelListBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserLevelListBean.DataBean item) {

        helper.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_depict, item.upGradeDesc)
                .setText(R.id.tv_usernterest, item.name + "权益");
        // Each "<br/>" tag becomes a newline, so "A<br/>B" shows on two lines; this later setText
        // replaces the raw text set above.
        if (item.upGradeDesc.contains("<br/>")) {
            helper.setText(R.id.tv_depict, item.upGradeDesc.replaceAll("<br/>", "\n"));
        } else {
            helper.setText(R.id.tv_depict, item.upGradeDesc);
        }

        // rate is a fraction shown as a percent, e.g. 0.1 gives 10; freeWithdraws is a monthly
        // count and currentLimit an amount in yuan.
        helper.setText(R.id.tv_rate, "享受项目" + NumberUtils.round(item.rate * 100) + "%的复合出借收益率\n" +
                "免费提现票数量：" + item.freeWithdraws + "张（每月）\n" +
                "零钱卡可购买额度：" + NumberUtils.round(item.currentLimit) + "元");
    }
}
