/*
 * Loads images for the gallery picker through Glide. Each request shows the app logo as
 * placeholder and as error image, crops to fill, and decodes at the width and height given.
 * clearMemoryCache empties Glide's memory cache for the whole application.
 */
package com.yancy.gallerypick.utils.loader;

import android.app.Activity;
import android.content.Context;

import com.bm.ym.R;
import com.bm.ym.app.MyApp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yancy.gallerypick.inter.ImageLoader;
import com.yancy.gallerypick.widget.GalleryImageView;

/**
 * 相册选择用 Glide 加载图片
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, Context context, String path, GalleryImageView galleryImageView, int width, int height) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.mipmap.app_logo);
        requestOptions.error(R.mipmap.app_logo);
        requestOptions.centerCrop();
        // Decodes at the requested size rather than the source size.
        requestOptions.override(width, height);
        Glide.with(context)
                .load(path)
                .apply(requestOptions)
                .into(galleryImageView);
    }

    @Override
    public void clearMemoryCache() {
        // The application instance serves as context, since none is passed in.
        Glide.get(MyApp.getInstance()).clearMemory();
    }
}
