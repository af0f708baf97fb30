package com.app.pineapple.util;

import com.app.pineapple.R;

/**
 * Picks a row colour by position, cycling through the four refresh colours.
 */
public class BackgroundUtils {

    private static final int[] COLORS = {
            R.color.refresh_color_1,
            R.color.refresh_color_2,
            R.color.refresh_color_3,
            R.color.refresh_color_4
    };

    /**
     * Returns a colour resource id. For example, position 5 gives 5 % 4 = 1, which is
     * refresh_color_2. A negative position would index out of range.
     */
    public static int getBgColor(int position) {
        return COLORS[position % COLORS.length];
    }
}
