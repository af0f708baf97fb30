package com.app.common.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Class name : DecimalUtils.java <br>
 * Description : 小数格式化 <br>
 */
public class DecimalUtils {

    /**
     * At most two decimals, rounded half up, without trailing zeros: 2.5 -> "2.5", 1.111 -> "1.11",
     * 0 -> "0". The decimal point is always '.'.
     */
    public static String getDecimalNumber(double number) {
        // US symbols keep the point as '.' even where the default locale uses ','. The "##" part
        // drops zeros after the point.
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        // DecimalFormat defaults to HALF_EVEN, under which 0.125 gives "0.12", while HALF_UP gives
        // "0.13".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }
}
