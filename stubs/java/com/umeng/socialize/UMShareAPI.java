/*
 * Stand-in for com.umeng.socialize.UMShareAPI of the Umeng share SDK, which is not served.
 * Written from the app's calls, behaving as the SDK does when no platform client (QQ, WeChat,
 * Facebook...) can be reached: a sign-in request fails through the listener with an error whose
 * message holds "2008" (the code the app reads as "platform app not installed"); removing a sign-in
 * completes, as there is none stored. Callbacks arrive on the main thread, after the call returns,
 * and those still pending for a context are dropped by release().
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

public class UMShareAPI {
    /** Error text for a platform whose client app cannot be reached. */
    static final String NO_CLIENT_ERROR = "2008: no client app for this platform";
    // Values of the action argument of UMAuthListener; the app only logs them.
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_INFO = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static UMShareAPI get(Context context) {
        // This makes a new object on every call, unlike the SDK, which returns one shared
        // instance. Pending callbacks are keyed to the context, so release() on any object for
        // that context drops them.
        return new UMShareAPI(context);
    }

    /** Signs in on the platform to read the user's id and name: fails, no client is reachable. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, ACTION_GET_INFO, new Throwable(NO_CLIENT_ERROR));
            }
        });
    }

    /** Forgets the platform sign-in kept on the device; none is ever kept, so it completes. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, ACTION_DELETE, Collections.<String, String>emptyMap());
            }
        });
    }

    /** No platform screen is ever opened, so no activity result belongs to a request made here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops the callbacks still pending for this context (the screen is going away). */
    public void release() {
        MAIN.removeCallbacksAndMessages(context);
    }

    void post(Runnable callback) {
        MAIN.postAtTime(callback, context, SystemClock.uptimeMillis());
    }
}
