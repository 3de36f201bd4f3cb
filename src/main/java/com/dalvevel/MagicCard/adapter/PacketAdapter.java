/*
 * Binds one wallet coupon row: value, minimum investment, term range, source, validity period and
 * a status icon chosen from used, not used and expired.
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

public class PacketAdapter extends BaseQuickAdapter<WalletListBean.DataBean.RowsBean, BaseViewHolder> {

    public PacketAdapter(@LayoutRes int layoutResId, @Nullable List<WalletListBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WalletListBean.DataBean.RowsBean bean) {
        // Coupon text is set only when coupon exists. The term range reads from leastDays to
        // mostDays days.
        if (bean.coupon!=null){
           WalletListBean.DataBean.RowsBean.CouponBean coupon = bean.coupon;
           helper.setText(R.id.tv_money, NumberUtils.round(coupon.value) + "元")
                    .setText(R.id.tv_invest, "起投金额：" + NumberUtils.round(coupon.lowerLimitMoney) + "元")
                    .setText(R.id.tv_term, "适用范围：投资期限"+coupon.leastDays+"天至"+coupon.mostDays+"天可用");
        }

        if (bean.source!=null){
            helper.setText(R.id.tv_source, "获得来源：" + bean.source.value);
        }

        // Both ends of the validity period are cut from "yyyy-MM-dd HH:mm:ss" to the date alone.
        helper.setText(R.id.tv_date, "有效时间：" + DateUtils.StringToDate(bean.generateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")+"至"+DateUtils.StringToDate(bean.endDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));

        // Icon rule: a missing isUse, an empty name or any name other than "N" shows the used
        // icon. Only "N" goes on to the date check.
        if (bean.isUse!=null){
            if (TextUtils.isEmpty(bean.isUse.name)){
                helper.setImageResource(R.id.icon, R.mipmap.used);
            }else {
                if (bean.isUse.name.equals("N")){
                    // An unused coupon missing either date is shown as expired.
                    if (TextUtils.isEmpty(bean.generateTime)||TextUtils.isEmpty(bean.endDate)){
                        helper.setImageResource(R.id.icon, R.mipmap.overdue);
                    }else {
                        // Both strings are parsed by TimeUtils and compared in milliseconds.
                        // not_used needs now strictly after generateTime and strictly before
                        // endDate, so a coupon not yet started, or at exactly its end instant,
                        // shows as expired.
                        long nowMills = TimeUtils.getNowMills();
                        long generateTime = TimeUtils.string2Millis(bean.generateTime);
                        long endDate = TimeUtils.string2Millis(bean.endDate);
                        if (generateTime < nowMills && nowMills < endDate) {
                            helper.setImageResource(R.id.icon, R.mipmap.not_used);
                        } else {
                            helper.setImageResource(R.id.icon, R.mipmap.overdue);
                        }
                    }
                }else {
                    helper.setImageResource(R.id.icon, R.mipmap.used);
                }
            }
        }else {
            helper.setImageResource(R.id.icon, R.mipmap.used);
        }

    }
}
