/*
 * Binds one bonus record row: running balance, signed amount with a currency suffix, time and,
 * when present, a type title.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.HomeBonusBean;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

/**
 * Binds one bonus row; the amount is signed "+" for bonus received (TI_BALANCE) and "-" for bonus used.
 */
public class HomeBonusAdapter extends BaseQuickAdapter<HomeBonusBean.DataBean.RowsBean, BaseViewHolder> {

    public HomeBonusAdapter(@LayoutRes int layoutResId, @Nullable List<HomeBonusBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeBonusBean.DataBean.RowsBean item) {
        // A null type, a null name or any other name yields "-", and only the exact name
        // "TI_BALANCE" gets "+". For example, money 5 of type TI_BALANCE shows "+", the rounded 5
        // and the suffix.
        String sign = item.type != null && "TI_BALANCE".equals(item.type.name) ? "+" : "-";
        helper.setText(R.id.tv_balance, "余额：" + NumberUtils.round(item.balance))
                .setText(R.id.tv_money, sign + NumberUtils.round(item.money) + "元")
                .setText(R.id.tv_time,item.time);

        HomeBonusBean.DataBean.RowsBean.TypeInfoBean typeInfo = item.typeInfo;
        // Without typeInfo the title view keeps whatever text it already had.
        if (typeInfo!=null){
            helper.setText(R.id.title, typeInfo.value);
        }
    }
}
