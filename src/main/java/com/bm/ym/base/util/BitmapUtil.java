/*
 * Writes a Bitmap to a new PNG file in an ImgCache folder under the app's cache directory and
 * returns that file. It returns null when the bitmap is null or recycled, when the folder cannot
 * be created, or when the file cannot be opened.
 */
package com.bm.ym.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {
    /**
     * Bitmap 转 File
     */
    public static File Bitmap2File(Context context, Bitmap bitmap) {
        File file = null;
        if (bitmap != null && (!bitmap.isRecycled())) {
            File dir = null;
            // 优先：外部缓存目录
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                dir = context.getExternalCacheDir();
            }
            // 获取不到外部可读写路径则放到默认路径
            if (dir == null || !dir.exists()) {
                dir = context.getCacheDir();
            }
            // 指定一个文件夹存储图片
            File imgDir = new File(dir, "ImgCache");
            boolean isSuccess = imgDir.exists();
            if (!isSuccess) {
                isSuccess = imgDir.mkdirs();
            }
            if (isSuccess) {
                // 图片文件
                file = new File(imgDir, "ImgCache" + System.currentTimeMillis() + ".png");
                OutputStream os = null;
                try {
                    os = new FileOutputStream(file);
                    // 压缩
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                } catch (FileNotFoundException e) {
                    // A null return tells the caller that no file was opened for writing.
                    file = null;
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
            }
        }
        return file;
    }

}
