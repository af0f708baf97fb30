/*
 * Wraps one private SharedPreferences file, pineapple_sp, with typed get and put helpers that look
 * the file up by name on every call. Writes use apply, so memory changes at once while the disk
 * write happens later and reports no failure. Reading a key stored with another type throws
 * ClassCastException.
 */
package com.app.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class name : SPUtils.java <br>
 * Description : SharedPreferences 存取工具，所有键值存在同一个文件里 <br>
 */
public class SPUtils {

    private static final String SP_NAME = "pineapple_sp";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSP(context).getString(key, defValue);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string, not null; CancelCommentSupport passes "0" as its
        // own default instead.
        return getString(context, key, "");
    }

    public static void putString(Context context, String key, String value) {
        getSP(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSP(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSP(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSP(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSP(context).edit().putInt(key, value).apply();
    }
}
