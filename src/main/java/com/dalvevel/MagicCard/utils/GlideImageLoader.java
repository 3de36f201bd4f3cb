/*
 * Connects Glide to the banner widget. The banner asks createImageView for each page's view, which
 * here is a rounded-corner image view. It then calls displayImage to load that page's path into
 * the view, showing a placeholder until the load finishes.
 */
package com.dalvevel.MagicCard.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.view.RoundAngleImageView;
import com.youth.banner.loader.ImageLoader;

/**
 * <p>描述：Banner加载图片的工具类
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public ImageView createImageView(Context context) {
        //自定义圆角
        return new RoundAngleImageView(context);
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.ic_banner)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // The request is bound to the context from UIUtils.getContext rather than the context
        // argument.
        Glide.with(UIUtils.getContext()).load(path).apply(options).into(imageView);
    }
}
