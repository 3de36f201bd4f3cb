package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.BillBean;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

/**
 * One flow of the current product: its kind (type.value), the amount signed by direction (a
 * redeem takes money out, "-"; money put in and income "+") and its time as received.
 */
public class BillAdapter extends BaseQuickAdapter<BillBean.DataBean.RowsBean, BaseViewHolder> {

    public BillAdapter(@LayoutRes int layoutResId, @Nullable List<BillBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BillBean.DataBean.RowsBean item) {
        // "+" covers IN, INCOME and rows with no type; only REDEEM turns it to "-".
        String sign = "+";
        if (item.type != null) {
            helper.setText(R.id.tv_title, item.type.value);
            if ("REDEEM".equals(item.type.name)) {
                sign = "-";
            }
        }
        // The sign comes from the type alone, not from money. The time is shown as received, not
        // reformatted.
        helper.setText(R.id.tv_money, sign + NumberUtils.round(item.money) + "元")
                .setText(R.id.tv_time, item.time);
    }
}
