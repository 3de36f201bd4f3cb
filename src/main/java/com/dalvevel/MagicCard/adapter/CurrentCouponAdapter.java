/*
 * Fills each current-product coupon row with its rate, boost days, source and validity. It then
 * decides a state icon and label from isUse and the current time.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.CurrentCouponBean;
import com.dalvevel.MagicCard.utils.DateUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

/**
 * Binds one current-product interest coupon: rate, days, source, validity and a state icon as
 * RegularCouponAdapter does (used unless isUse is "N"; unused outside its window is overdue).
 * The fragment flips isUse to "Y" after activating, so the icon follows.
 */
public class CurrentCouponAdapter extends BaseQuickAdapter<CurrentCouponBean.DataBean.RowsBean, BaseViewHolder> {

    public CurrentCouponAdapter(@LayoutRes int layoutResId, @Nullable List<CurrentCouponBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CurrentCouponBean.DataBean.RowsBean item) {
        if (item.coupon != null) {
            // The coupon value is a fraction; 0.01 is shown as 1 with "%".
            helper.setText(R.id.tv_rate, NumberUtils.round(item.coupon.value * 100) + "%")
                    .setText(R.id.tv_time, "加息天数：" + item.coupon.days + "天");
        }
        if (item.source != null) {
            helper.setText(R.id.tv_source, "获得来源：" + item.source.value);
        }
        // Both ends are reparsed from "yyyy-MM-dd HH:mm:ss" to the date alone.
        helper.setText(R.id.tv_date, "有效时间：" + DateUtils.StringToDate(item.generateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + "至" + DateUtils.StringToDate(item.endDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));

        // The used state is the default, kept for a null isUse or any name other than "N".
        int icon = R.mipmap.used;
        String state = "已使用";
        // An unused coupon starts as overdue and becomes activatable only when its window holds
        // the current time.
        if (item.isUse != null && "N".equals(item.isUse.name)) {
            icon = R.mipmap.overdue;
            state = "已过期";
            // If either end of the window is empty, the coupon stays overdue.
            if (!TextUtils.isEmpty(item.generateTime) && !TextUtils.isEmpty(item.endDate)) {
                long nowMills = TimeUtils.getNowMills();
                // Both bounds are strict: with generateTime before now and endDate after it, the
                // coupon shows not_used with "点击启用". A coupon whose window has not started yet
                // also stays overdue.
                if (TimeUtils.string2Millis(item.generateTime) < nowMills && nowMills < TimeUtils.string2Millis(item.endDate)) {
                    icon = R.mipmap.not_used;
                    state = "点击启用";
                }
            }
        }
        helper.setImageResource(R.id.icon, icon)
                .setText(R.id.tv_state, state);
    }
}
