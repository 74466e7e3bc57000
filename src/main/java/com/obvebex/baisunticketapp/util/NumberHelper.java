/*
 * Formats a Double as text with exactly two decimal places.
 */
package com.obvebex.baisunticketapp.util;

import java.text.DecimalFormat;

public class NumberHelper {

    /**
     * 输入的double类型数字，返回保留两位的小数
     */
    public static String retainTwoDecimal(Double num) {
        String ans = null;
        if (num == null) {
            return ans;
        }
        // Always gives two decimals and at least one integer digit: 0.5 becomes "0.50".
        DecimalFormat df = new DecimalFormat("######0.00");
        ans = df.format(num);

        return ans;
    }
}
