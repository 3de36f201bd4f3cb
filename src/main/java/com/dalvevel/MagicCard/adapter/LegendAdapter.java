/*
 * Renders a chart legend through a ListView-style adapter. Each row is a colour swatch from the
 * Integer list, a name from the names passed in and, once an AssetsBean with data is set, an
 * amount appended to that name. Rows reuse their views through a ViewHolder kept in the view's
 * tag, and a divider follows every row but the last.
 */
package com.dalvevel.MagicCard.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.IBaseAdapter;
import com.dalvevel.MagicCard.bean.AssetsBean;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.utils.UIUtils;

import java.util.List;

public class LegendAdapter extends IBaseAdapter<Integer> {

    String[] names;

    /**
     * names is indexed by position, so it needs at least as many entries as the colour list.
     */
    public LegendAdapter(List<Integer> list, String... names) {
        super(list);
        this.names = names;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(UIUtils.getContext(), R.layout.item_legend_layout, null);
            holder.color = convertView.findViewById(R.id.color);
            holder.view = convertView.findViewById(R.id.view);
            holder.name = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each list entry is a colour int passed straight to setBackgroundColor.
        holder.color.setBackgroundColor(mList.get(position));

        if (bean!=null&&bean.data!=null){

            // Positions 0 to 3 map to balance, directMoney, unPaidIncome and bonus, in that order.
            // A higher position gets no text set while the bean has data.
            if (position==0){
                holder.name.setText(names[position]+" "+NumberUtils.round(bean.data.balance));
            }else if (position==1){
                holder.name.setText(names[position]+" "+NumberUtils.round(bean.data.directMoney));
            }else if (position==2){
                holder.name.setText(names[position]+" "+NumberUtils.round(bean.data.unPaidIncome));
            }else if (position==3){
                holder.name.setText(names[position]+" "+NumberUtils.round(bean.data.bonus));
            }
        }else {
            holder.name.setText(names[position]);
        }


        if (position == mList.size() - 1) {
            holder.view.setVisibility(View.GONE);
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private AssetsBean bean;

    /**
     * Only stores the bean; rows change the next time getView runs for them.
     */
    public void setBean(AssetsBean bean) {
        this.bean = bean;
    }


    class ViewHolder {

        View color;
        View view;
        TextView name;
    }
}
