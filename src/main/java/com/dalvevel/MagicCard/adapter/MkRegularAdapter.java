/*
 * Binds a user's fixed-term card holdings in two layouts keyed by item type. Type 1 is the full
 * card with repayment date, yesterday's and unpaid income and two clickable areas, and type 2 is a
 * shorter card. Dates are shown as the strings arrive, with no reformatting.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.MkRegularMultipleItem;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

public class MkRegularAdapter extends BaseMultiItemQuickAdapter<MkRegularMultipleItem, BaseViewHolder> {

    /**
     * Item type 1 binds with the first layout and type 2 with the second. data is a raw List, so
     * its elements must be MkRegularMultipleItem.
     */
    public MkRegularAdapter(@LayoutRes int layoutResIdFirst,@LayoutRes int layoutResIdSecond, List data) {
        super(data);
        addItemType(1, layoutResIdFirst);
        addItemType(2, layoutResIdSecond);
    }

    @Override
    protected void convert(BaseViewHolder helper, MkRegularMultipleItem item) {
        switch (helper.getItemViewType()) {
            case 1:
                // The term label is a fixed prefix followed by deadline and unit with no
                // separator, so deadline 90 with unit "天" ends in "90天". The rate is a fraction
                // scaled by 100, so 0.065 shows as the rounded 6.5 plus %.
                helper.addOnClickListener(R.id.rl_profit)
                        .addOnClickListener(R.id.tv_debt)
                        .setText(R.id.tv_date, "计划回款日期：" + item.rowsBean.repayDay)
                        .setText(R.id.tv_duration,  "定存卡" + item.rowsBean.deadline + item.rowsBean.unit)
                        .setText(R.id.tv_investMoney, NumberUtils.round(item.rowsBean.investMoney) + "")
                        .setText(R.id.tv_yesterdayMoney, NumberUtils.round(item.rowsBean.yesterdayIncome) + "")
                        .setText(R.id.tv_allMoney, NumberUtils.round(item.rowsBean.income) + "")
                        .setText(R.id.tv_unPaidIncome, NumberUtils.round(item.rowsBean.unPaidIncome) + "")
                        .setText(R.id.tv_rate, NumberUtils.round(item.rowsBean.rate*100) + "%")
                        .setText(R.id.tv_time, item.rowsBean.createTime);
                // Status text is written only when status exists.
                if (item.rowsBean.status!=null){
                    helper.setText(R.id.tv_status, item.rowsBean.status.value);
                }

                break;
            case 2:
                // Only rl_profit is clickable here. Repayment date, yesterday's income and unpaid
                // income are not bound in this layout.
                helper.addOnClickListener(R.id.rl_profit)
                        .setText(R.id.tv_duration, "定存卡" + item.rowsBean.deadline + item.rowsBean.unit)
                        .setText(R.id.tv_investMoney, NumberUtils.round(item.rowsBean.investMoney) + "")
                        .setText(R.id.tv_allMoney, NumberUtils.round(item.rowsBean.income) + "")
                        .setText(R.id.tv_rate, NumberUtils.round(item.rowsBean.rate*100) + "%")
                        .setText(R.id.tv_time, item.rowsBean.createTime);
                if (item.rowsBean.status!=null){
                    helper.setText(R.id.tv_status, item.rowsBean.status.value);
                }


                break;
        }
    }
}
