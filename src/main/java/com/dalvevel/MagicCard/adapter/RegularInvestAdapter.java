/*
 * Binds a fixed-term product row into a list item showing its composite rate as a percent and its
 * cycle in days, with tv_ok wired so the hosting screen receives item child clicks.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.RegularInvestBean;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

public class RegularInvestAdapter extends BaseQuickAdapter<RegularInvestBean.DataBean.REGULARBean, BaseViewHolder> {

    public RegularInvestAdapter(@LayoutRes int layoutResId, @Nullable List<RegularInvestBean.DataBean.REGULARBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RegularInvestBean.DataBean.REGULARBean item) {
        if (item.product != null) {
            // Nothing is set for a row without product, not even the click listener; a
            // compositeRate of 0.08 becomes 8 before rounding.
            helper.addOnClickListener(R.id.tv_ok)
                    .setText(R.id.tv_rate, NumberUtils.round(item.product.compositeRate * 100) + "%")
                    .setText(R.id.tv_day, item.product.cycle + "天");
        }
    }
}
