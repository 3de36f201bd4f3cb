/*
 * Fills each matched-loan row of the caller's layout with the loan's name, its amount and its
 * rate.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.BondBean;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

/**
 * One matched loan: its name, the part of the user's money lent to it and its yearly rate.
 */
public class BondAdapter extends BaseQuickAdapter<BondBean.DataBean.RowsBean, BaseViewHolder> {

    public BondAdapter(@LayoutRes int layoutResId, @Nullable List<BondBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BondBean.DataBean.RowsBean item) {
        // rate arrives as a fraction, so it is multiplied by 100 before rounding; 0.085 becomes
        // 8.5 and is shown with "%" after it.
        helper.setText(R.id.tv_name, item.loanName)
                .setText(R.id.tv_money, NumberUtils.round(item.money) + "元")
                .setText(R.id.tv_rate, NumberUtils.round(item.rate * 100) + "%");
    }
}
