/*
 * Fills each bill row of the caller's layout with the bill's kind, its day, its amount and the
 * balance after it, formatting dates and numbers for display.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.BalanceBean;
import com.dalvevel.MagicCard.utils.DateUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

/**
 * Binds one user bill: its kind, the day it happened, the signed amount ("+" for money coming in)
 * and the balance after it.
 */
public class BalanceAdapter extends BaseQuickAdapter<BalanceBean.DataBean.RowsBean, BaseViewHolder> {

    public BalanceAdapter(@LayoutRes int layoutResId, @Nullable List<BalanceBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BalanceBean.DataBean.RowsBean item) {
        // With a null type, tv_type is not set for this row.
        if (item.type != null) {
            helper.setText(R.id.tv_type, item.type.value);
        }
        // Only money above zero gets a "+" prefix, and zero or below gets no added sign. The day
        // is parsed from the full "yyyy-MM-dd HH:mm:ss" time and shown as "yyyy-MM-dd", so a time
        // of "2020-01-02 10:00:00" shows as "2020-01-02".
        helper.setText(R.id.tv_time, DateUtils.StringToDate(item.time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"))
                .setText(R.id.tv_money, (item.money > 0 ? "+" : "") + NumberUtils.round(item.money) + "元")
                .setText(R.id.tv_balance, "余额：" + NumberUtils.round(item.balance) + "元");
    }
}
