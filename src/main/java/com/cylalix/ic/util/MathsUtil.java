/*
 * Divides two longs, rounding the quotient to two significant digits.
 */
package com.cylalix.ic.util;

import java.math.BigDecimal;
import java.math.MathContext;

public class MathsUtil {


    /**
     * 将第一个数值按照第二个数值，进行除法计算 保留两位有效数字
     */
    public static double divideLong(long l1, long l2) {
        BigDecimal b1 = BigDecimal.valueOf(l1);
        BigDecimal b2 = BigDecimal.valueOf(l2);
        // MathContext(2) rounds half up: 1/3 gives 0.33 and 200/3 gives 67; l2 = 0 throws
        // ArithmeticException.
        BigDecimal resultBig = b1.divide(b2, new MathContext(2));
        return resultBig.doubleValue();
    }

}
