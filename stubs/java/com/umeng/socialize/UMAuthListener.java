/*
 * Stand-in for com.umeng.socialize.UMAuthListener of the Umeng share SDK, which is not served.
 * Written from the app's implementations: how UMShareAPI reports a platform sign-in or the removal
 * of one. action says which request it was; the app only logs it.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
