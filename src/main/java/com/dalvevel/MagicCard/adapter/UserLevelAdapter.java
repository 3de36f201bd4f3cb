/*
 * Feeds a ListView of user levels, each row showing the level name with its rate as a percent. The
 * row whose id equals the stored levelId is colored orange and all others gray. setLevelId changes
 * that selection and asks the list to redraw.
 */
package com.dalvevel.MagicCard.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.IBaseAdapter;
import com.dalvevel.MagicCard.bean.UserLevelListBean;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.utils.UIUtils;

import java.util.List;

public class UserLevelAdapter extends IBaseAdapter<UserLevelListBean.DataBean> {
    /**
     * Id of the level to highlight; null or empty highlights none.
     */
    private String levelId;
    public UserLevelAdapter(List<UserLevelListBean.DataBean> list, String levelId) {
        super(list);
        this.levelId=levelId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserLevelListBean.DataBean data = mList.get(position);
        ViewHolder holder;
        // Rows are inflated once and reused: the ViewHolder kept in the view's tag saves repeating
        // findViewById when convertView is recycled.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(UIUtils.getContext(), R.layout.item_user_level, null);
            holder.name =  convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Text and color are set on every call because a recycled view still carries the previous
        // row's values; a rate of 0.12 gives 12 before rounding.
        holder.name.setText(data.name+" "+ NumberUtils.round(data.rate*100)+"%复合出借收益率");
        if(TextUtils.isEmpty(levelId)){
            holder.name.setTextColor(UIUtils.getColor(R.color._666666));
        }else {
            if(levelId.equals(data.id)){
                holder.name.setTextColor(UIUtils.getColor(R.color._FFAA32));
            }else {
                holder.name.setTextColor(UIUtils.getColor(R.color._666666));
            }
        }
        return convertView;
    }

    /**
     * notifyDataSetChanged makes the ListView call getView again for visible rows, so the new
     * highlight shows at once.
     */
    public void setLevelId(String levelId){
        this.levelId=levelId;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView name;
    }
}
