/*
 * Binds one investable loan into a recycled list row: name, rate, term, amount still open, raised
 * share as text and as a progress bar, and a new-item badge. The raised share is worked out once
 * per bind from item.alreadyRaise over loan.loanMoney and feeds both the percentage text and the
 * bar, which can differ for small shares.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.DirectInvestBean;
import com.dalvevel.MagicCard.utils.NumberUtils;

import java.util.List;

public class DirectInvestAdapter extends BaseQuickAdapter<DirectInvestBean.DataBean.RowsBean, BaseViewHolder> {
    public DirectInvestAdapter(@LayoutRes int layoutResId, @Nullable List<DirectInvestBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DirectInvestBean.DataBean.RowsBean item) {
        // pro is the whole-number bar value on a 0 to 100 scale, while raisedPercent keeps the
        // fraction for the text. Both stay 0 when loan is null, loanMoney is zero or nothing is
        // raised, so the division never runs with a zero divisor.
        int pro = 0;
        double raisedPercent = 0;
        DirectInvestBean.DataBean.RowsBean.LoanBean loan = item.loan;
        if (loan != null) {
            if (loan.loanMoney == 0) {
                pro = 0;
                raisedPercent =0;
            } else {
                if (item.alreadyRaise == 0) {
                    pro = 0;
                    raisedPercent = 0;
                } else {
                    // The cast truncates: a ratio of 0.256 gives 25.
                    pro = (int)((item.alreadyRaise / loan.loanMoney) * 100);
                    // show at least 1% once anything has been raised
                    if(pro==0){
                        pro = 1;
                    }
                    // Unlike pro this keeps fractions, so a ratio of 0.003 shows about 0.3% beside
                    // a bar at 1.
                    raisedPercent =  (item.alreadyRaise / loan.loanMoney)*100;
                }

            }


            // The rate is stored as a fraction and scaled, so 0.12 shows as 12%. tv_money shows
            // loanMoney minus alreadyRaise. When loan is null none of these views are set.
            helper.setText(R.id.tv_name, loan.name)
                    .setText(R.id.tv_rate, NumberUtils.round(loan.rate*100) + "%")
                    .setText(R.id.tv_day, loan.deadline + "")
                    .setText(R.id.tv_money, NumberUtils.round(loan.loanMoney - item.alreadyRaise) + "")
                    .setText(R.id.tv_moneyRate, NumberUtils.round(raisedPercent) + "%")
                    .setProgress(R.id.pb, pro, 100);

            // The unit label is set only when both nested objects exist.
            if (loan.interestFormula != null && loan.interestFormula.repayTimeUnit != null) {
                helper.setText(R.id.tv_unit, loan.interestFormula.repayTimeUnit.value);
            }


        }
        ImageView image = helper.getView(R.id.image);
        // The badge is visible only when isNew.name equals "Y"; a null object, an empty name or
        // any other value hides it.
        if (item.isNew == null) {
            image.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(item.isNew.name)) {
                image.setVisibility(View.GONE);
            } else {
                if (item.isNew.name.equals("Y")) {
                    image.setVisibility(View.VISIBLE);
                } else {
                    image.setVisibility(View.GONE);
                }
            }
        }
    }
}
