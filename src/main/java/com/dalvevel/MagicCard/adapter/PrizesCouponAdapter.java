/*
 * Binds a rate coupon row into a list item. The rate, optional day range, source and validity
 * dates are written as text, and the tv_ok button gets a click listener plus a blue or gray
 * background. Blue is chosen only when the coupon is unused and the current time lies inside its
 * validity window. Every other case, including missing fields, falls to gray.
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

public class PrizesCouponAdapter extends BaseQuickAdapter<RegularCouponBean.DataBean.RowsBean, BaseViewHolder> {

    public PrizesCouponAdapter(@LayoutRes int layoutResId, @Nullable List<RegularCouponBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RegularCouponBean.DataBean.RowsBean item) {
        RegularCouponBean.DataBean.RowsBean.CouponBean couponBean = item.coupon;
        if (couponBean != null) {
            // value is a fraction, so 0.015 becomes 1.5 before rounding and the percent sign.
            helper.setText(R.id.tv_rate, NumberUtils.round(couponBean.value * 100) + "%");
            // A range of 0 to 0 days is treated as having no term limit and the line is hidden;
            // any non-zero bound shows it, e.g. 30 and 90 give a 30-to-90-day range.
            if (couponBean.leastDays == 0 && couponBean.mostDays == 0) {
                helper.setVisible(R.id.tv_time, false);
            } else {
                helper.setVisible(R.id.tv_time, true);
                helper.setText(R.id.tv_time, "使用范围：投资期限" + couponBean.leastDays + "天至" + couponBean.mostDays + "天可用");
            }
        }
        RegularCouponBean.DataBean.RowsBean.SourceBean sourceBean = item.source;
        if (sourceBean != null) {
            helper.setText(R.id.tv_source, "获得来源：" + sourceBean.value);
        }

        // Both timestamps are cut from date-time to date only; the click listener on tv_ok is
        // attached for every row, whatever its color.
        helper.setText(R.id.tv_date, "有效时间：" + DateUtils.StringToDate(item.generateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + "至" + DateUtils.StringToDate(item.endDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"))
                .addOnClickListener(R.id.tv_ok);
        RegularCouponBean.DataBean.RowsBean.IsUseBean isUseBean = item.isUse;
        if (isUseBean != null) {
            // A name of "N" marks the coupon as not yet used; a null isUse, an empty name or any
            // other value goes gray.
            if (!TextUtils.isEmpty(isUseBean.name)&&isUseBean.name.equals("N")){
                if (!TextUtils.isEmpty(item.generateTime)&&!TextUtils.isEmpty(item.endDate)){
                    long startTime = TimeUtils.string2Millis(item.generateTime);
                    long endTime = TimeUtils.string2Millis(item.endDate);
                    long currentTime = TimeUtils.getNowMills();
                    // Both ends are inclusive, so a coupon whose endDate equals the current
                    // millisecond still counts as usable.
                    if (startTime<=currentTime&&currentTime<=endTime) {
                        helper.setBackgroundRes(R.id.tv_ok, R.drawable.shape_blue_content5);
                    }else {
                        helper.setBackgroundRes(R.id.tv_ok, R.drawable.shape_gray_content5);
                    }
                }else {
                    helper.setBackgroundRes(R.id.tv_ok, R.drawable.shape_gray_content5);
                }
            }else {
                helper.setBackgroundRes(R.id.tv_ok, R.drawable.shape_gray_content5);
            }
        }else {
            helper.setBackgroundRes(R.id.tv_ok, R.drawable.shape_gray_content5);
        }
    }
}
