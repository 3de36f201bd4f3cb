/*
 * Binds one picture row by appending pictureUrl to a fixed host prefix and loading the result into
 * the image view through Glide.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.PictureBean;
import com.dalvevel.MagicCard.utils.UIUtils;

import java.util.List;

public class PictureAdapter extends BaseQuickAdapter<PictureBean.DataBean.RowsBean, BaseViewHolder> {

    public PictureAdapter(@LayoutRes int layoutResId, @Nullable List<PictureBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PictureBean.DataBean.RowsBean item) {

        // No placeholder is set and the load runs on every bind. Glide replaces any earlier
        // request on the same view.
        ImageView image = helper.getView(R.id.image);
        Glide.with(UIUtils.getContext())
                .load("http://www.app.example"+item.pictureUrl)
                .into(image);
    }
}
