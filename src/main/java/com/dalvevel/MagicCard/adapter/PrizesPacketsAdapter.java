/*
 * Binds a wallet red-packet row into a list item. The face value, minimum investment, term range,
 * source and validity dates are set as text, and tv_ok is wired for clicks and colored. The color
 * rule matches the rate coupon list: blue only for an unused packet whose validity window contains
 * the current time, gray otherwise.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.WalletListBean;
import com.dalvevel.MagicCard.utils.DateUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

public class PrizesPacketsAdapter extends BaseQuickAdapter<WalletListBean.DataBean.RowsBean, BaseViewHolder> {

    public PrizesPacketsAdapter(@LayoutRes int layoutResId, @Nullable List<WalletListBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WalletListBean.DataBean.RowsBean bean) {

        WalletListBean.DataBean.RowsBean.CouponBean couponBean = bean.coupon;

        if (couponBean != null) {
            // Unlike the rate coupon list, the term line is always written here, so a packet with
            // leastDays and mostDays both 0 reads as 0 to 0 days. value and lowerLimitMoney are
            // amounts in yuan: 10 and 1000 show a 10 yuan packet with a 1000 yuan minimum
            // investment.
            helper.setText(R.id.tv_money, NumberUtils.round(couponBean.value) + "元")
                    .setText(R.id.tv_invest, "起投金额：" + NumberUtils.round(couponBean.lowerLimitMoney) + "元")
                    .setText(R.id.tv_term, "适用范围：投资期限" + couponBean.leastDays + "天至" + couponBean.mostDays + "天可用");
        }
        WalletListBean.DataBean.RowsBean.SourceBean sourceBean = bean.source;
        if (sourceBean != null) {
            helper.setText(R.id.tv_source, "获得来源：" + sourceBean.value);
        }

        // generateTime and endDate are cut to the date part for display; tv_ok gets its click
        // listener on every row, regardless of its color.
        helper.setText(R.id.tv_date, "有效时间：" + DateUtils.StringToDate(bean.generateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + "至" + DateUtils.StringToDate(bean.endDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"))
                .addOnClickListener(R.id.tv_ok);
        WalletListBean.DataBean.RowsBean.IsUseBean isUseBean = bean.isUse;
        if (isUseBean != null) {
            // Blue needs isUse.name equal to "N" and both timestamps present; a missing isUse, a
            // different name or an empty timestamp gives gray.
            if (!TextUtils.isEmpty(isUseBean.name)&&isUseBean.name.equals("N")){
                if (!TextUtils.isEmpty(bean.generateTime)&&!TextUtils.isEmpty(bean.endDate)){
                    long startTime = TimeUtils.string2Millis(bean.generateTime);
                    long endTime = TimeUtils.string2Millis(bean.endDate);
                    long currentTime = TimeUtils.getNowMills();
                    // The window is inclusive at both ends: a current time equal to generateTime
                    // or endDate still shows blue.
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
