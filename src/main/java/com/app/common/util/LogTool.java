package com.app.common.util;

import android.util.Log;

/**
 * Class name : LogTool.java <br>
 * Description : 日志工具 <br>
 */
public class LogTool {

    /**
     * Log.i throws on a null message, so the message goes through String.valueOf.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
