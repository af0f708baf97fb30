/*
 * Checks TimeUtils' relative time text at each boundary: future and under-a-minute ages, then
 * minutes, hours and days, then a plain date at thirty days. Also checks DecimalUtils, which
 * rounds to at most two places and strips trailing zeros.
 */
package com.app.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsTest {

    private static final long DAY = 24 * 3600;

    /** The time text for a moment ago seconds back; ages keep two seconds off each boundary. */
    private static String ago(long ago) {
        return TimeUtils.getTimeStrToNow(System.currentTimeMillis() / 1000 - ago);
    }

    @Test
    public void timeTextGoesFromJustNowToMinutesHoursDaysThenDate() {
        // A negative age, meaning a moment in the future, also reads as just now.
        assertEquals("刚刚", ago(-100));
        assertEquals("刚刚", ago(57));
        assertEquals("1分钟前", ago(60));
        assertEquals("59分钟前", ago(3597));
        assertEquals("1小时前", ago(3600));
        assertEquals("23小时前", ago(DAY - 3));
        assertEquals("1天前", ago(DAY));
        assertEquals("29天前", ago(30 * DAY - 3));
        long old = System.currentTimeMillis() / 1000 - 30 * DAY;
        // At exactly thirty days the text becomes a yyyy-MM-dd date formatted with the China
        // locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(old * 1000)),
                TimeUtils.getTimeStrToNow(old));
    }

    @Test
    public void decimalKeepsAtMostTwoPlacesWithoutTrailingZeros() {
        assertEquals("2.5", DecimalUtils.getDecimalNumber(2.5));
        assertEquals("0.11", DecimalUtils.getDecimalNumber(0.11));
        assertEquals("0", DecimalUtils.getDecimalNumber(0));
        assertEquals("3", DecimalUtils.getDecimalNumber(3.0));
        assertEquals("1.12", DecimalUtils.getDecimalNumber(1.116));
        // 1.125 is exact in binary and gives 1.13, so an exact half rounds up rather than to even.
        assertEquals("1.13", DecimalUtils.getDecimalNumber(1.125));
    }
}
