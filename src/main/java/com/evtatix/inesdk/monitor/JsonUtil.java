/*
 * Wraps Gson so that parse failures return null instead of throwing.
 */
package com.evtatix.inesdk.monitor;

import com.google.gson.Gson;

/**
 * Json 解析，内容无法解析时返回 null
 */
public class JsonUtil {

    private static final String TAG = "JsonUtil";

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Null or empty text returns null without calling Gson; otherwise a new Gson is created on
        // each call.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            Logger.errorLog(TAG, "fromJson() exception: " + e.toString());
            return null;
        }
    }
}
