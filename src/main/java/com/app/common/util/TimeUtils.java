package com.app.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class name : TimeUtils.java <br>
 * Description : 时间显示 <br>
 */
public class TimeUtils {

    private static final long MINUTE = 60;

    private static final long HOUR = 60 * MINUTE;

    private static final long DAY = 24 * HOUR;

    /**
     * time is in seconds. Under a minute (or in the future) gives 刚刚, then N分钟前, N小时前,
     * N天前 up to 30 days, and after that the date as yyyy-MM-dd.
     */
    public static String getTimeStrToNow(long time) {
        // Elapsed seconds. A future time gives a negative diff and falls into the first branch.
        long diff = System.currentTimeMillis() / 1000 - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            // Integer division truncates, so 3599 s gives 59分钟前 and 3700 s gives 1小时前.
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        // 30 * DAY is 2,592,000 s. Older times print the date in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time * 1000));
    }
}
