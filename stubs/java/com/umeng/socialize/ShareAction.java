/*
 * Stand-in for com.umeng.socialize.ShareAction of the Umeng share SDK, which is not served.
 * Written from the app's calls: collects text, media, platform and listener, then share(). As no
 * platform client can be reached, share() reports onStart and then onError with the "2008"
 * (platform app not installed) error, on the main thread through UMShareAPI.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static final String TAG = "ShareAction";

    private final Activity activity;
    private String text;
    private Object media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        Log.i(TAG, "share to " + platform + ": " + text + " " + media + " (no platform client)");
        final SHARE_MEDIA sharePlatform = platform;
        final UMShareListener listener = callback;
        if (listener == null) {
            return;
        }
        UMShareAPI.get(activity).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(sharePlatform);
                listener.onError(sharePlatform, new Throwable(UMShareAPI.NO_CLIENT_ERROR));
            }
        });
    }
}
