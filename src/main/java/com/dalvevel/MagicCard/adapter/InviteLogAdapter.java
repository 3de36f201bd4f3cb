/*
 * Binds one invited-user row: the user's id, registration time and two yes/no flags.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.InviteLogBean;

import java.util.List;

public class InviteLogAdapter extends BaseQuickAdapter<InviteLogBean.DataBean.RowsBean, BaseViewHolder> {

    public InviteLogAdapter(@LayoutRes int layoutResId, @Nullable List<InviteLogBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, InviteLogBean.DataBean.RowsBean item) {

        // The phone slot receives item.id as it stands.
        helper.setText(R.id.tv_phone, item.id)
                .setText(R.id.tv_date, item.registerTime);
        // Any count above zero shows 是, and zero or a negative count shows 否. The same rule drives
        // the second flag from repayingCount.
        if (item.investCount>0){
            helper.setText(R.id.tv_invite1, "是");
        }else {
            helper.setText(R.id.tv_invite1, "否");
        }

        if (item.repayingCount>0){
            helper.setText(R.id.tv_invite2, "是");
        }else {
            helper.setText(R.id.tv_invite2, "否");
        }
    }
}
