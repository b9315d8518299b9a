// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubErrorCode (the SDK is not available).
// Written from the app's callers only: the app receives it in BannerAdListener.onBannerFailed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /** No ad was delivered; the only outcome of this stand-in. */
    NO_FILL
}
