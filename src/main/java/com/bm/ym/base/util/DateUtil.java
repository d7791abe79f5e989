/*
 * Formats a Date with any SimpleDateFormat pattern; FORMAT_LONG gives the date and the time to the
 * second.
 */
package com.bm.ym.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static final String FORMAT_LONG = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
