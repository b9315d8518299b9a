// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubRewardedVideos (the SDK is not available).
// Written from the app's callers only (RewardVideoDialog): nothing is initialised or loaded, so no
// rewarded video is ever available.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubRewardedVideos {

    public static void initializeRewardedVideo(Activity activity) {
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return false;
    }
}
