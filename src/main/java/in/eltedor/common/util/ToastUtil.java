/*
 * Shows short toasts from any thread, posting to a main-looper Handler when the caller is off the
 * main thread. Every other overload is an alias that ends in show(Context, String). Resource IDs
 * are first resolved with context.getString on the calling thread.
 */
package in.eltedor.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 提示工具。可在任意线程调用：非主线程的调用会转到主线程显示。
 */
public class ToastUtil {

    /**
     * Bound to the main looper when the class loads, so threads that have no looper of their own
     * can still use it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final Context context, final String text) {
        // The main thread is detected by comparing loopers, so a background thread with its own
        // looper still takes the posting path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showError(Context context, String text) {
        show(context, text);
    }

    public static void showError(Context context, int resId) {
        show(context, resId);
    }

    public static void showErrorToast(Context context, String text) {
        show(context, text);
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    public static void showTextRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showResource(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }
}
