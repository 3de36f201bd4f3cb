/*
 * Turns doubles into display strings with a fixed count of decimals. round and round4 first round
 * half up through BigDecimal to 2 or 4 places, then pass the result to the matching format method.
 * That method pads with zeros and restores the leading 0 that DecimalFormat leaves out. A value
 * equal to zero comes back as "0" with no decimals.
 */
package com.dalvevel.MagicCard.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtils {

    /**
     * 四舍五入保留两位小数，不够两位小数补0
     */
    public static String round(double value) {
        // valueOf takes the double's shortest decimal form, so 2.675 rounds to 2.68.
        BigDecimal bd = BigDecimal.valueOf(value);
        // For example, 3.14159 becomes 3.14 and 2.5 becomes "2.50" once formatted. A value that
        // rounds to zero, such as 0.004, becomes 0.0 and so returns "0".
        BigDecimal bigDecimal = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        double d = bigDecimal.doubleValue();
        return formatFloatNumber(d);
    }
    /**
     * 四舍五入保留四位小数，不够四位小数补0
     */
    public static String round4(double value) {

        BigDecimal bd = BigDecimal.valueOf(value);
        BigDecimal bigDecimal = bd.setScale(4, BigDecimal.ROUND_HALF_UP);
        double d = bigDecimal.doubleValue();
        return formatFloatNumber4(d);
    }
    /**
     * 保留两位小数，不够两位小数补0
     */
    public static String formatFloatNumber(double value) {
        String num = "0";
        // Zero skips formatting and returns the initial "0"; this includes -0.0, since it compares
        // equal to 0.00.
        if (value != 0.00) {
            DecimalFormat df = new DecimalFormat(
                    "########.00");
            num = df.format(value);
            if (num.contains(".")) {
                if (num.indexOf(".") == 0) {
                    // The "#" pattern drops a zero integer part, so 0.5 formats as ".50" and needs
                    // the leading 0 added; -0.5 gives "-.50" and gets it after the sign.
                    num = "0" + num;
                } else if (num.startsWith("-.")) {
                    num = "-0" + num.substring(1);
                }
            }
        }
        return num;
    }
    /**
     * 保留四位小数，不够四位小数补0
     */
    public static String formatFloatNumber4(double value) {
        String num = "0";
        if (value != 0.00) {
            DecimalFormat df = new DecimalFormat(
                    "########.0000");
            num = df.format(value);
            if (num.contains(".")) {
                if (num.indexOf(".") == 0) {
                    num = "0" + num;
                } else if (num.startsWith("-.")) {
                    num = "-0" + num.substring(1);
                }
            }
        }
        return num;
    }
}
