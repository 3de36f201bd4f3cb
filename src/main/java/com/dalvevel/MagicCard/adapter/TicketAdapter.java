package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.TicketBean;
import com.dalvevel.MagicCard.utils.DateUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

/**
 * Binds one withdrawal ticket: its value, validity dates and state. isUse name "Y" shows the used
 * state; "N" shows unused while the end date is still ahead, and overdue once it has passed (or
 * when it is missing).
 */
public class TicketAdapter extends BaseQuickAdapter<TicketBean.DataBean, BaseViewHolder> {

    public TicketAdapter(@LayoutRes int layoutResId, @Nullable List<TicketBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TicketBean.DataBean item) {
        // Validity runs from createTime to endDate, each cut to the day.
        helper.setText(R.id.tv_money, NumberUtils.round(item.money) + "元")
                .setText(R.id.tv_date, "有效时间：" + DateUtils.StringToDate(item.createTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
                        + "至" + DateUtils.StringToDate(item.endDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        // Any isUse other than "N", null included, shows the used icon.
        if (item.isUse != null && "N".equals(item.isUse.name)) {
            // Only endDate must still be ahead; the start is not checked, unlike current coupons.
            if (!TextUtils.isEmpty(item.endDate) && TimeUtils.getNowMills() < TimeUtils.string2Millis(item.endDate)) {
                // An unused ticket shows the server's label; an overdue one shows a fixed label.
                helper.setText(R.id.tv_state, item.isUse.value).setImageResource(R.id.icon, R.mipmap.not_used);
            } else {
                helper.setText(R.id.tv_state, "已过期").setImageResource(R.id.icon, R.mipmap.overdue);
            }
        } else {
            // Falls back to the fixed used label when isUse is null.
            helper.setText(R.id.tv_state, item.isUse != null ? item.isUse.value : "已使用")
                    .setImageResource(R.id.icon, R.mipmap.used);
        }
    }
}
