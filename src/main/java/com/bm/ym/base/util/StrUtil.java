/*
 * Validates phone numbers; null gives false, and the regex must match the whole string.
 */
package com.bm.ym.base.util;

public class StrUtil {

    /**
     * 是否为大陆手机号：11 位，1 开头，第二位 3-9
     */
    public static boolean isPhoneNum(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
