/*
 * Crops each image to a circle through Glide's TransformationUtils. Every instance reports the
 * same identity, so Glide's memory and disk caches treat all uses as one transformation.
 */
package com.bm.ym.base.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide 圆形裁剪（头像）
 */
public class GlideCircleTransform extends BitmapTransformation {
    private static final String ID = "com.bm.ym.base.glide.GlideCircleTransform";
    /**
     * Encoded once from ID, so updateDiskCacheKey does not re-encode the string on every load.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    // 以下三个方法让 Glide 的内存和磁盘缓存认得这个变换
    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, which agrees with hashCode and the disk key: both depend
        // only on ID.
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
