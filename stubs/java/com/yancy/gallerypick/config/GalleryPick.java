// Stand-in for GalleryPick: open() lists the image files in the device's Pictures folder in a dialog and hands the
// chosen file's path to the callback; there is no camera, so openCamera() reports an error.
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GalleryPick {
    private static GalleryPick galleryPick;
    private GalleryConfig galleryConfig;

    public static GalleryPick getInstance() {
        if (galleryPick == null) {
            galleryPick = new GalleryPick();
        }
        return galleryPick;
    }

    public GalleryPick setGalleryConfig(GalleryConfig galleryConfig) {
        this.galleryConfig = galleryConfig;
        return this;
    }

    public void open(Activity activity) {
        final IHandlerCallBack callBack = galleryConfig.getIHandlerCallBack();
        callBack.onStart();
        final List<File> images = new ArrayList<>();
        // Only image files lying directly in the public Pictures folder are listed, sorted by path
        // and shown by file name, while the library opens its own activity with a thumbnail grid
        // of the device's images.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                String name = f.getName().toLowerCase();
                if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                        || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp"))) {
                    images.add(f);
                }
            }
        }
        if (images.isEmpty()) {
            Toast.makeText(activity, "相册中没有图片", Toast.LENGTH_SHORT).show();
            callBack.onCancel();
            callBack.onFinish();
            return;
        }
        String[] names = new String[images.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = images.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle("选择图片")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onSuccess(Collections.singletonList(images.get(which).getAbsolutePath()));
                        callBack.onFinish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callBack.onCancel();
                        callBack.onFinish();
                    }
                })
                .show();
    }

    public void openCamera(Activity activity) {
        IHandlerCallBack callBack = galleryConfig.getIHandlerCallBack();
        callBack.onStart();
        Toast.makeText(activity, "没有相机", Toast.LENGTH_SHORT).show();
        callBack.onError();
        callBack.onFinish();
    }
}
