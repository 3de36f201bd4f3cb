/*
 * Binds one investment log row: the investor's id on the left, the time in the centre and the
 * rounded amount with a currency suffix on the right.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.InvestmentLogBean;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.utils.UIUtils;

import java.util.List;

public class LogAdapter extends BaseQuickAdapter<InvestmentLogBean.DataBean.RowsBean, BaseViewHolder> {

    public LogAdapter(@LayoutRes int layoutResId, @Nullable List<InvestmentLogBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, InvestmentLogBean.DataBean.RowsBean item) {
        // The centre and right colours are set on every bind together with their text.
        helper.setTextColor(R.id.tv_center, UIUtils.getColor(R.color._666666))
                .setTextColor(R.id.tv_right, UIUtils.getColor(R.color._FFAA32))
                .setText(R.id.tv_center, item.time)
                .setText(R.id.tv_right, NumberUtils.round(item.money)+"元");

        // With a null user the left view is not touched, so it keeps any earlier text and colour.
        if (item.user!=null){
            helper.setTextColor(R.id.tv_left,UIUtils.getColor(R.color._666666))
                    .setText(R.id.tv_left, item.user.id);
        }

    }
}
