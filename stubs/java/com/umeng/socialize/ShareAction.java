/*
 * Stand-in for com.umeng.socialize.ShareAction of the Umeng share SDK, which is not served.
 * Written from the app's calls: collects text, media, platform and listener, then share(). As the
 * SDK does, e-mail and SMS are handed to the system through its intents (ACTION_SENDTO mailto: /
 * smsto:) and the share completes (onStart, onResult); an app platform (WeChat, QQ, Facebook...)
 * has no client here, so share() reports onStart and then onError with the "2008" (platform app
 * not installed) error. Callbacks arrive on the main thread through UMShareAPI.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
        final SHARE_MEDIA sharePlatform = platform;
        final UMShareListener listener = callback;
        boolean sent = false;
        if (platform == SHARE_MEDIA.EMAIL || platform == SHARE_MEDIA.SMS) {
            Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse(platform == SHARE_MEDIA.EMAIL ? "mailto:" : "smsto:"));
            intent.putExtra(platform == SHARE_MEDIA.EMAIL ? Intent.EXTRA_TEXT : "sms_body", text);
            try {
                activity.startActivity(intent);
                sent = true;
            } catch (ActivityNotFoundException e) {
                sent = false;
            }
        }
        Log.i(TAG, "share to " + platform + ": " + text + " " + media + (sent ? " (system intent)" : " (no platform client)"));
        if (listener == null) {
            return;
        }
        final boolean completed = sent;
        UMShareAPI.get(activity).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(sharePlatform);
                if (completed) {
                    listener.onResult(sharePlatform);
                } else {
                    listener.onError(sharePlatform, new Throwable(UMShareAPI.NO_CLIENT_ERROR));
                }
            }
        });
    }
}
