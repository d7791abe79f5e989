/*
 * Resolves app folders on external storage and reads text from assets or from a file path.
 * getFilePath and getImgPath both build a root folder named by APP_NAME under the external storage
 * root. Each creates that root and its own file or image subfolder when missing, then returns the
 * subfolder path, or null when external storage is not mounted. The two readers catch every
 * exception and return an empty or partial string instead of throwing.
 */
package com.bm.ym.base.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * 文件工具类
 * @ClassName FileUtil
 */
public class FileUtil {

	private static String APP_NAME = "xx";

	/**
	 * 获取 文件存储路径
	 */
	public static String getFilePath() {
		String filePath = null;
		String sdcardPath = null;
		boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardPath = Environment.getExternalStorageDirectory().getPath();
			String path = sdcardPath + "/" + APP_NAME;
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File path2 = new File(file.getPath(), "file");
			if (!path2.exists()) {
				path2.mkdirs();
			}
			// The result has the shape <external root>/<APP_NAME>/file.
			filePath = path2.getPath();
		}
		return filePath;
	}

	/**
	 * 获取 图片存储路径
	 */
	public static String getImgPath() {
		String filePath = null;
		String sdcardPath = null;
		boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardPath = Environment.getExternalStorageDirectory().getPath();
			String path = sdcardPath + "/" + APP_NAME;
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File path2 = new File(file.getPath(), "image");
			if (!path2.exists()) {
				path2.mkdirs();
			}
			// The layout is the same as getFilePath, but the path ends in image.
			filePath = path2.getPath();
		}
		return filePath;
	}



	/**
	 * 获取 Assets 文件内容
	 */
	public static String getFromAssets(Context context, String fileName) {
		try {
			InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null) {
				// Lines are joined with no separator, so an asset with lines a and b yields "ab".
				Result += line;
			}
			bufReader.close();
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
			// Any error, such as a missing asset name, returns an empty string.
			return "";
		}
	}



    /**
     * 文件转化成字符串
     *
     * @param filePath 文件的完整路径
     */
    public static String fileToStr(String filePath) {
        StringBuffer buff = new StringBuffer();
        try {
            File file = new File(filePath);
            FileReader fReader = new FileReader(file);
            BufferedReader bReader = new BufferedReader(fReader);
            LineNumberReader lnr = new LineNumberReader(bReader);
            String str;
            while ((str = lnr.readLine()) != null) {
                // Every line, including the last, gets the platform line separator appended, so
                // lines a and b yield a, separator, b, separator.
                buff.append(str + System.getProperty("line.separator"));
            }
            lnr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On an exception the text read so far is returned, or an empty string if nothing was
        // read.
        return buff.toString();
    }

}
