/*
 * Fills each bonus row of the caller's layout with a signed amount, the booking day and a kind
 * label, picking the sign from the bill's type.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.BonusBean;
import com.dalvevel.MagicCard.utils.DateUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

/**
 * Binds one bonus bill of the old bonus page: kind, signed amount ("+" received, "-" used) and
 * the day it was booked.
 */
public class BonusAdapter extends BaseQuickAdapter<BonusBean.DataBean.RowsBean, BaseViewHolder> {

    public BonusAdapter(@LayoutRes int layoutResId, @Nullable List<BonusBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BonusBean.DataBean.RowsBean item) {
        // Only the type name TI_BALANCE gets "+". Any other name, or a null type, is shown with
        // "-" in front of the amount.
        String sign = item.type != null && "TI_BALANCE".equals(item.type.name) ? "+" : "-";
        helper.setText(R.id.tv_money, sign + NumberUtils.round(item.money) + "元")
                .setText(R.id.tv_date, DateUtils.StringToDate(item.time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        // The label comes from typeInfo, not type. When typeInfo is null, tv_type is left unset
        // for this row.
        if (item.typeInfo != null) {
            helper.setText(R.id.tv_type, item.typeInfo.value);
        }
    }
}
