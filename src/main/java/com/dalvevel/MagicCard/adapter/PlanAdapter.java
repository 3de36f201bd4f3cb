/*
 * Binds each plan row into a BaseQuickAdapter item; convert does all the work and the base adapter
 * calls it for each bound row. The row's layout position picks the divider visibility and the
 * background shape. The amount line is corpus plus defaultInterest plus interest minus fee. The
 * title shows the invest id, with a left icon chosen from the loan type name.
 */
package com.dalvevel.MagicCard.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.PlanBean;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.utils.UIUtils;

import java.util.List;

public class PlanAdapter extends BaseQuickAdapter<PlanBean.DataBean.RowsBean, BaseViewHolder> {

    public PlanAdapter(@LayoutRes int layoutResId, @Nullable List<PlanBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlanBean.DataBean.RowsBean item) {
        int position = helper.getLayoutPosition();
        RelativeLayout rlContent = helper.getView(R.id.rl_content);
        View line = helper.getView(R.id.line);
        // Position 0 is skipped and keeps whatever background and divider its view already had;
        // the styling treats position 1 as the first row and mData.size() as the last, so items
        // are expected at positions 1 through mData.size().
        if (position != 0) {
            if (position == 1) {
                line.setVisibility(View.VISIBLE);
                rlContent.setBackgroundResource(R.drawable.shape_white_content_top5);
            } else {
                // With one item, position 1 takes the top branch first, so the bottom shape never
                // applies; with three items, positions 1, 2 and 3 get the top shape, plain white,
                // and the bottom shape with a hidden divider.
                if (position == mData.size()) {
                    line.setVisibility(View.INVISIBLE);
                    rlContent.setBackgroundResource(R.drawable.shape_white_content_bottom5);
                } else {
                    line.setVisibility(View.VISIBLE);
                    rlContent.setBackgroundColor(UIUtils.getColor(R.color.white));
                }
            }
        }
        TextView title = helper.getView(R.id.title);
        // Example: corpus 1000, interest 12.5, defaultInterest 0 and fee 2.5 give 1010 before
        // NumberUtils.round and the yuan suffix.
        helper.setText(R.id.tv_money, NumberUtils.round(item.corpus + item.defaultInterest + item.interest - item.fee) + "元");
        if (item.invest != null) {
            title.setText(item.invest.id);
            helper.setText(R.id.tv_time, item.invest.time);
            // Only DIRECT, REGULAR and CURRENT set a left icon; any other name leaves the title's
            // drawables as they were.
            if (item.invest.loanInfo != null && item.invest.loanInfo.loanType != null) {
                //借款类型
                if (item.invest.loanInfo.loanType.name.equals("DIRECT")) {
                    //直投
                    Drawable drawable = UIUtils.getDrawable(R.mipmap.ic_invest_tab2);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first; without this the icon would have empty bounds and
                    // not appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    title.setCompoundDrawables(drawable, null, null, null);
                } else if (item.invest.loanInfo.loanType.name.equals("REGULAR")) {
                    //定存
                    Drawable drawable = UIUtils.getDrawable(R.mipmap.ic_invest_tab3);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    title.setCompoundDrawables(drawable, null, null, null);
                } else if (item.invest.loanInfo.loanType.name.equals("CURRENT")) {
                    //活存
                    Drawable drawable = UIUtils.getDrawable(R.mipmap.ic_invest_tab1);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    title.setCompoundDrawables(drawable, null, null, null);
                }
            }

        }

    }
}
