/*
 * Forwards log calls to android.util.Log at five levels, each gated by the static debugEnabled
 * flag. The short-named methods are aliases for the five level methods, and log also goes to the
 * error level. The flag is public and mutable, so its value at the moment of each call decides
 * whether anything is written.
 */
package in.eltedor.common.util;

import android.util.Log;

/**
 * 应用日志工具，输出到 logcat。
 * debugEnabled 由应用在启动时设置：为 false 时不输出任何日志，
 * 同时 UserSession / ServiceApi / PayPalHelper 据此选择正式或测试环境。
 */
public class LogUtil {

    /**
     * 调试开关，默认关闭（正式环境）
     */
    public static boolean debugEnabled = false;

    /**
     * Other classes read the same switch through this method, so logging and environment choice
     * always agree.
     */
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void logVerbose(String tag, String msg) {
        if (debugEnabled) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logInfo(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logWarn(String tag, String msg) {
        if (debugEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void logError(String tag, String msg) {
        if (debugEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logWarn(tag, msg);
    }

    public static void e(String tag, String msg) {
        logError(tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }

    /**
     * 与 logError 同级输出
     */
    public static void log(String tag, String msg) {
        logError(tag, msg);
    }
}
