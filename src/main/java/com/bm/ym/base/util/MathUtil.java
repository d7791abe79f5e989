/*
 * Formats doubles as decimal strings at fixed scales and makes 8-digit random numbers.
 */
package com.bm.ym.base.util;

import java.math.BigDecimal;

/**
 * 数学、金额 工具类
 */
public class MathUtil {

    /**
     * 生成8位随机数
     */
    public static String randomNum8() {
        // Math.random() is in [0,1), so the result runs from 10000000 to 99999998; for example,
        // 0.5 gives 54999999.
        return String.valueOf((int) (Math.random() * 89999999 + 10000000));
    }

    /**
     * 保留2位小数（ROUND_HALF_DOWN），(0, 0.01) 之间按 0.01 计
     */
    public static String getRounded2To(double doub) {
        double d = doub;
        if (doub > 0 && doub < 0.01)
            d = 0.01;
        // new BigDecimal(double) keeps the exact binary value, so 2.675 (really 2.67499...)
        // becomes "2.67". A value of 0.004 is first raised to "0.01", while negative values are
        // not raised.
        BigDecimal bigDecimal = new BigDecimal(d).setScale(2,
                BigDecimal.ROUND_HALF_DOWN);
        return bigDecimal.toString();
    }

    /**
     * 保留3位小数，四舍五入
     */
    public static String getRounded3To(double doub) {
        // Uses half-up at scale 3 on the exact binary value, so 1.2345 gives "1.235".
        BigDecimal bigDecimal = new BigDecimal(doub).setScale(3,
                BigDecimal.ROUND_HALF_UP);
        return bigDecimal.toString();
    }

    /**
     * 保留0位小数，四舍五入
     */
    public static String getRounded(double doub) {
        // Uses half-up at scale 0, so 2.5 gives "3" and 2.4 gives "2".
        BigDecimal bigDecimal = new BigDecimal(doub).setScale(0,
                BigDecimal.ROUND_HALF_UP);
        return bigDecimal.toString();
    }
}
