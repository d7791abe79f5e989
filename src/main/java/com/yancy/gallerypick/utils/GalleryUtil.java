/*
 * Wraps the GalleryPick library in two steps: init builds a GalleryConfig from the caller's
 * options and keeps the Activity, then openGalleryPick or openCamera passes that config to the
 * shared GalleryPick instance and launches from the stored Activity.
 */
package com.yancy.gallerypick.utils;

import android.app.Activity;

import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.yancy.gallerypick.utils.loader.GlideImageLoader;

import java.util.List;

public class GalleryUtil {
    private Activity activity;
    private GalleryConfig galleryConfig;
    /**
     * Call this before either open method, since both read the fields it sets. The camera button
     * is always shown, and the provider authority and file path are fixed.
     */
    public void init(Activity activity, boolean ismultiSelect, int maxSize, boolean isCrop, List<String> pathList, IHandlerCallBack iHandlerCallBack){
        this.activity = activity;
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())    // ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口
                .provider("com.bm.ym.FileProvider")   // provider
                .pathList(pathList)//已选中的图片
                .multiSelect(ismultiSelect)                      // 是否多选
                .multiSelect(ismultiSelect, maxSize)   // 配置是否多选的同时 配置多选数量
                .maxSize(maxSize)                       // 配置多选时 的多选数量
                .isShowCamera(true)                     // 是否显示相机按钮
                .filePath("/Gallery/Pictures")          // 图片存放路径
                .crop(isCrop)					// 是否开启剪裁功能
                .build();
    }
    public void openGalleryPick(){
        // The config is set on the shared instance on every call, so the config from the latest
        // init is used.
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(activity);
    }
    //拍照
    public void openCamera(){
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).openCamera(activity);
    }
}
