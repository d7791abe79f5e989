/*
 * Static helpers that read the installed app's version name and order dotted version strings
 * segment by segment.
 */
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
            // Returns an empty string rather than null when the package lookup fails.
            return "";
        }
    }

    /**
     * 逐段比较版本号（"1.10" 比 "1.9" 新，缺的段按 0），a 新于 b 时为正；非数字的段抛 NumberFormatException
     */
    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Example: "2.1" against "2.1.3". The first two segments match, then a's missing third
            // segment counts as 0 against 3, so the result is negative.
            int c = Integer.compare(i < pa.length ? Integer.parseInt(pa[i]) : 0, i < pb.length ? Integer.parseInt(pb[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
