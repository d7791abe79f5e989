package com.bm.ym.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * 当前版本名（清单里的 versionName）
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
