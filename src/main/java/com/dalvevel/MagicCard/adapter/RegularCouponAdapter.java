/*
 * Binds a rate coupon row into a list whose status is shown by an icon rather than a button:
 * not_used, overdue or used. The rate, day range, source and validity dates are shown as text. The
 * icon follows from isUse and from whether the current time falls inside the coupon's validity
 * window.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.RegularCouponBean;
import com.dalvevel.MagicCard.utils.DateUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

public class RegularCouponAdapter extends BaseQuickAdapter<RegularCouponBean.DataBean.RowsBean, BaseViewHolder> {

    public RegularCouponAdapter(@LayoutRes int layoutResId, @Nullable List<RegularCouponBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RegularCouponBean.DataBean.RowsBean item) {
        RegularCouponBean.DataBean.RowsBean.CouponBean couponBean = item.coupon;
        if (couponBean != null) {
            // The day range is always shown here, with no hiding for a 0-to-0 range; a value of
            // 0.02 shows as 2 before rounding.
            helper.setText(R.id.tv_rate, NumberUtils.round(couponBean.value * 100) + "%")
                    .setText(R.id.tv_time, "使用范围：投资期限" + couponBean.leastDays + "天至" + couponBean.mostDays + "天可用");
        }
        RegularCouponBean.DataBean.RowsBean.SourceBean sourceBean = item.source;
        if (sourceBean != null) {
            helper.setText(R.id.tv_source, "获得来源：" + sourceBean.value);
        }

        helper.setText(R.id.tv_date, "有效时间：" + DateUtils.StringToDate(item.generateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + "至" + DateUtils.StringToDate(item.endDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        RegularCouponBean.DataBean.RowsBean.IsUseBean isUseBean = item.isUse;
        if (isUseBean != null) {
            if (!TextUtils.isEmpty(isUseBean.name) && isUseBean.name.equals("N")) {
                // An unused coupon with a missing timestamp cannot be placed in a window and is
                // shown as overdue.
                if (!TextUtils.isEmpty(item.generateTime) && !TextUtils.isEmpty(item.endDate)) {
                    long nowMills = TimeUtils.getNowMills();
                    long startMillis = TimeUtils.string2Millis(item.generateTime);
                    long endMillis = TimeUtils.string2Millis(item.endDate);
                    // Both bounds are strict, unlike the inclusive check in the prize lists, so at
                    // exactly generateTime or endDate the coupon shows as overdue.
                    if (startMillis < nowMills && nowMills < endMillis) {
                        helper.setImageResource(R.id.icon, R.mipmap.not_used);
                    } else {
                        helper.setImageResource(R.id.icon, R.mipmap.overdue);
                    }
                } else {
                    helper.setImageResource(R.id.icon, R.mipmap.overdue);
                }
            } else {
                // Any name other than "N", and a null isUse below, count as used.
                helper.setImageResource(R.id.icon, R.mipmap.used);
            }
        } else {
            helper.setImageResource(R.id.icon, R.mipmap.used);
        }
    }
}
