/*
 * Reads and writes the SDK's own private SharedPreferences file "ine_sdk". Each call looks the
 * file up through the given Context, so no Context is kept between calls.
 */
package com.evtatix.inesdk.monitor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 自己的配置存储（日志开关、模块配置）
 */
public class Prefs {

    private static final String PREFS_NAME = "ine_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * 没有保存过时返回 null
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk asynchronously, so the value can be read at once in this process
        // but may be lost if the process dies first.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
