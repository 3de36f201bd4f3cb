package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.BonusBean;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

/**
 * Binds one bonus bill on the invite bonus row layout: the kind as title, the amount signed "+"
 * for bonus received (TI_BALANCE) and "-" for bonus used, the balance after it and its time.
 */
public class BonusChildAdapter extends BaseQuickAdapter<BonusBean.DataBean.RowsBean, BaseViewHolder> {

    public BonusChildAdapter(@LayoutRes int layoutResId, @Nullable List<BonusBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BonusBean.DataBean.RowsBean item) {
        // Only TI_BALANCE is "+"; every other type, and a null type, shows "-".
        String sign = item.type != null && "TI_BALANCE".equals(item.type.name) ? "+" : "-";
        // Unlike BonusAdapter, the time is shown as received and the balance carries no unit.
        helper.setText(R.id.tv_balance, "余额：" + NumberUtils.round(item.balance))
                .setText(R.id.tv_money, sign + NumberUtils.round(item.money) + "元")
                .setText(R.id.tv_time, item.time);
        // The title comes from typeInfo and is skipped when typeInfo is null.
        if (item.typeInfo != null) {
            helper.setText(R.id.title, item.typeInfo.value);
        }
    }
}
