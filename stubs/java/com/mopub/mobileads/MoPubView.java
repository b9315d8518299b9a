// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubView (the SDK is not available).
// Written from the app's callers only (CheckInAty). It loads nothing: loadAd() reports
// onBannerFailed(this, MoPubErrorCode.NO_FILL) to the listener the app set, on the main thread.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BannerAdListener bannerAdListener;
    private String adUnitId;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        // The id is kept but never read. Unlike MoPub, which requests an ad for this unit, nothing
        // is loaded.
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && bannerAdListener != null) {
                    bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        bannerAdListener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The callbacks CheckInAty's listener implements.
     */
    public interface BannerAdListener {
        void onInterstitialStartLoad(MoPubView banner, String platform, String code);

        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);

        void onBannerOneFailed(MoPubView banner, int errorCode);
    }
}
