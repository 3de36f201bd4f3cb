/*
 * Fills each calculator row of the caller's layout: the day count on the left, principal plus
 * interest in the centre and interest so far on the right.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.CalculationRateListBean;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

/**
 * Binds one calculator row: days invested, principal plus interest, and interest so far.
 */
public class CalculatorAdapter extends BaseQuickAdapter<CalculationRateListBean.DataBean.RowsBean, BaseViewHolder> {

    public CalculatorAdapter(@LayoutRes int layoutResId, @Nullable List<CalculationRateListBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CalculationRateListBean.DataBean.RowsBean item) {
        // days is an int, so "" is appended to bind it as text. The int on its own would pick the
        // setText overload that takes a string resource id.
        helper.setText(R.id.tv_left, item.days + "")
                .setText(R.id.tv_center, NumberUtils.round(item.amount))
                .setText(R.id.tv_right, NumberUtils.round(item.income));
    }
}
