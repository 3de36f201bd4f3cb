/*
 * Binds a user's direct-investment holdings in two layouts chosen by item type. Type 1 is a full
 * card with repayment date, term, yesterday's and unpaid income and two clickable areas, and type
 * 2 is a shorter card with one clickable area. The constructor maps types 1 and 2 to the two
 * layout ids, and convert picks its branch from the holder's view type, so only items of type 1 or
 * 2 get any fields bound. Both branches dereference item.bean, so it must be non-null.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.MkDirectMultipleItem;
import com.dalvevel.MagicCard.utils.DateUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

public class MkDirectAdapter extends BaseMultiItemQuickAdapter<MkDirectMultipleItem, BaseViewHolder> {


    public MkDirectAdapter(@LayoutRes int layoutResIdFirst,@LayoutRes int layoutResIdSecond, List data) {
        super(data);
        addItemType(1, layoutResIdFirst);
        addItemType(2, layoutResIdSecond);
    }

    @Override
    protected void convert(BaseViewHolder helper, MkDirectMultipleItem item) {
        switch (helper.getItemViewType()) {
            case 1:

                // The add-rate label is held so its visibility can be switched after its text is
                // set.
                TextView tv_add_ratio = helper.getView(R.id.tv_add_ratio);
                // addOnClickListener registers child views whose taps the library forwards to the
                // adapter's item-child click listener. Dates come in as "yyyy-MM-dd HH:mm:ss" and
                // go through DateUtils to keep only the date part. Rates are fractions scaled by
                // 100, so rate 0.08 with addRate 0.02 shows 8% and +2%.
                helper.addOnClickListener(R.id.rl_profit)
                .addOnClickListener(R.id.tv_debt)
                        .setText(R.id.tv_date, "计划回款日期："+ DateUtils.StringToDate(item.bean.repayDay,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd"))
                        .setText(R.id.tv_duration, item.bean.deadline + "")
                        .setText(R.id.tv_unit, "投资期限(" + item.bean.unit + ")")
                        .setText(R.id.tv_investMoney, NumberUtils.round(item.bean.investMoney) + "")
                        .setText(R.id.tv_yesterdayMoney, NumberUtils.round(item.bean.yesterdayIncome) + "")
                        .setText(R.id.tv_allMoney, NumberUtils.round(item.bean.income) + "")
                        .setText(R.id.tv_unPaidIncome, NumberUtils.round(item.bean.unPaidIncome)+"")
                        .setText(R.id.tv_rate, NumberUtils.round(item.bean.rate*100) + "%")
                        .setText(R.id.tv_add_ratio, "+" + NumberUtils.round(item.bean.addRate * 100) + "%")
                        .setText(R.id.tv_time, DateUtils.StringToDate(item.bean.createTime,"yyyy-MM-dd HH:mm:ss",
                                "yyyy-MM-dd"));


                // Status text is written only when status is present.
                if (item.bean.status!=null){
                    helper.setText(R.id.tv_status, item.bean.status.value);
                }
                helper.setText(R.id.tv_name, item.bean.loanName);

                // A zero addRate hides the "+0%" badge; any other value, negative included, shows
                // it.
                if (item.bean.addRate == 0) {
                    tv_add_ratio.setVisibility(View.GONE);
                } else {
                    tv_add_ratio.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                TextView tv_add_ratio1 = helper.getView(R.id.tv_add_ratio);
                    // Same binding as type 1, minus repayment date, term unit, yesterday's and
                    // unpaid income and the tv_debt click.
                    helper.addOnClickListener(R.id.rl_profit)
                            .setText(R.id.tv_investMoney, NumberUtils.round(item.bean.investMoney) + "")
                            .setText(R.id.tv_allMoney, NumberUtils.round(item.bean.income) + "")
                            .setText(R.id.tv_rate, NumberUtils.round(item.bean.rate*100) + "%")
                            .setText(R.id.tv_add_ratio, "+" + NumberUtils.round(item.bean.addRate * 100) + "%")
                            .setText(R.id.tv_time, DateUtils.StringToDate(item.bean.createTime,"yyyy-MM-dd HH:mm:ss",
                                    "yyyy-MM-dd"));
                    if (item.bean.status!=null){
                        helper.setText(R.id.tv_status, item.bean.status.value);
                    }


                    if (item.bean.addRate == 0) {
                        tv_add_ratio1.setVisibility(View.GONE);
                    } else {
                        tv_add_ratio1.setVisibility(View.VISIBLE);
                    }
                // In this layout tv_duration holds the loan name rather than the term.
                helper.setText(R.id.tv_duration,  item.bean.loanName);
                break;
        }
    }
}
