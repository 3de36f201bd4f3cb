/*
 * Binds a notice row with title, description, date and an optional thumbnail loaded through Glide.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.NoticeBean;
import com.dalvevel.MagicCard.utils.UIUtils;

import java.util.List;

public class NoticeAdapter extends BaseQuickAdapter<NoticeBean.DataBean.RowsBean, BaseViewHolder> {

    public NoticeAdapter(@LayoutRes int layoutResId, @Nullable List<NoticeBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NoticeBean.DataBean.RowsBean item) {
        // A null item leaves all of the row's views unchanged.
        if (item!=null){
            helper.setText(R.id.title,item.title)
            .setText(R.id.tv_describe,item.descp)
            .setText(R.id.tv_date,item.createTime);

            ImageView image = helper.getView(R.id.image);
            // With an empty or null thumb the ImageView is not touched and keeps what it showed
            // before. Otherwise thumb is appended to a fixed host prefix, so it must be a path
            // that starts with its own slash. The placeholder shows until the image arrives.
            if (!TextUtils.isEmpty(item.thumb)){
                RequestOptions options = new RequestOptions();
                options.placeholder(R.mipmap.art_pic01);
                Glide.with(UIUtils.getContext())
                        .load("http://www.app.example"+item.thumb)
                        .apply(options)
                        .into(image);
            }
        }
    }
}
