package com.app.common.util;

import android.content.Context;

/**
 * Class name : DeviceUtils.java <br>
 * Description : 屏幕尺寸相关 <br>
 */
public class DeviceUtils {

    /**
     * Screen width in pixels.
     */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel for positive values: 3dp at density 1.5 is 4.5 +
        // 0.5, giving 5px.
        return (int) (dpValue * density + 0.5f);
    }
}
