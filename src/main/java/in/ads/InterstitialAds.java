/*
 * Loads and shows one interstitial at a time. It requests Facebook when the Facebook app is
 * installed and Google otherwise, and it moves on to Google after a Facebook error while time
 * remains under an optional overall limit. load() starts a countdown with setTimer and a request
 * with startLoad. The network listeners then call loadSuccess, fall back, or report to the
 * InterstitialAdsListener. State shared across these steps is the atomic loading and ready flags,
 * the platform being requested, the platform that loaded, and the remaining time in lastTime.
 * show() needs a prior successful load and uses up the ready flag, so each load allows at most one
 * show.
 */
package in.ads;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.net.test.common.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class InterstitialAds {
    private static final String TAG = InterstitialAds.class.getSimpleName();
    private InterstitialAd mFaceBookInterstitial;
    /**
     * Copy of the caller's platform-to-placement map, read whenever a callback reports a placement
     * id; a platform missing from it gives null there.
     */
    private Map<AdsConst.AdsPlatform, String> mPlaceMents = new HashMap<>();
    private Context mContext;
    private InterstitialAdsListener mListener;
    /**
     * Set by loadSuccess and cleared by startLoad or by show(), which takes it with compareAndSet
     * so that a ready ad is shown once.
     */
    private final AtomicBoolean isReady;
    private final AtomicBoolean isLoading;
    private final AtomicBoolean isShowing;
    private com.google.android.gms.ads.InterstitialAd mGoogleInterstitial;
    /**
     * Platform of the request in flight or of the most recent one; load() re-reports it and the
     * timeout names it.
     */
    private AdsConst.AdsPlatform mLoadingFrom;
    /**
     * Platform whose ad last loaded; show() picks the network object from it.
     */
    private AdsConst.AdsPlatform mLoadedFrom;
    private CountDownTimer mLoadTimer;
    /**
     * Milliseconds left before the timeout as of the last timer tick, 0 once it ran out, or
     * TIME_WITHOUT_LIMIT when load() got no positive time.
     */
    private long lastTime;
    /**
     * True once show() has handed an ad to a network object; reset by the next startLoad.
     */
    private boolean isShowed;
    public InterstitialAds(Context context, @NonNull Map<AdsConst.AdsPlatform, String> placementIds) {
        // The application context is stored instead of the given one, and both network objects are
        // built against it.
        this.mContext = context.getApplicationContext();
        mPlaceMents.putAll(placementIds);
        isReady = new AtomicBoolean(false);
        isLoading = new AtomicBoolean(false);
        isShowing = new AtomicBoolean(false);
        // init() must run after the map is filled, because it reads the placement ids from it.
        init();
    }

    private void init() {
        // With an empty map neither network object is created, and load() then starts no
        // request.
        if (mPlaceMents != null && mPlaceMents.size() > 0) {
            initFaceBookInterstitial(mPlaceMents.get(AdsConst.AdsPlatform.facebook));
            initGoogleInterstitial(mPlaceMents.get(AdsConst.AdsPlatform.google));
        }
    }

    /**
     * A null or empty id leaves mFaceBookInterstitial null, so startLoad and show() skip Facebook;
     * otherwise its callbacks feed the shared flags and the listener.
     */
    public void initFaceBookInterstitial(String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            mFaceBookInterstitial = new InterstitialAd(mContext, placementId);
            mFaceBookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Log.e(TAG, "facebook Interstitial Ad displayed!");
                    if (mListener != null) {
                        mListener.onShowSuccess(AdsConst.AdsPlatform.facebook.toString(), mPlaceMents.get(AdsConst.AdsPlatform.facebook));
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e(TAG, "facebook 广告展示后，用户点击了关闭");
                    if (mListener != null) {
                        mListener.onClose(AdsConst.AdsPlatform.facebook.toString());
                    }
                }

                @Override
                public void onError(Ad ad, com.facebook.ads.AdError adError) {
                    // Ad error callback
                    Log.e(TAG, "facebook 插屏广告，加载失败");
                    // A null error from the network is not reported to the listener, but the
                    // fallback below still runs.
                    AdError error = null;
                    if (adError != null) {
                        Log.e(TAG, "errcode:" + adError.getErrorCode() + ",err Msg:" + adError.getErrorMessage());
                        error = new AdError(adError.getErrorCode(), adError.getErrorMessage());
                    }
                    if (mListener != null && error != null) {
                        mListener.onOneLoadFial(AdsConst.AdsPlatform.facebook.toString(), mPlaceMents.get(AdsConst.AdsPlatform.facebook), error);
                    }
                    // 加载另一个广告,只有有剩余时间才加载
                    if (isHaveTime() && mGoogleInterstitial != null) {
                        Log.e(TAG, "还有时间，加载google的，请求 goolge 广告");
                        // isLoading stays true across the switch, and mLoadingFrom now names
                        // Google, so a timeout or a repeated load() reports Google. The last
                        // argument 2 marks this as the fallback request.
                        mLoadingFrom = AdsConst.AdsPlatform.google;
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mGoogleInterstitial.loadAd(adRequest);
                        if (mListener != null) {
                            mListener.onOneStartLoad(AdsConst.AdsPlatform.google.toString(), mPlaceMents.get(AdsConst.AdsPlatform.google), 2);
                        }
                    } else {
                        // No time left or no Google object: the load ends here without onLoadFail,
                        // which only the timer raises.
                        isLoading.compareAndSet(true, false);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.e(TAG, "facebook 广告加载成功，可以调展示");
                    loadSuccess(AdsConst.AdsPlatform.facebook);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.e(TAG, "facebook Interstitial Ad clicked!");
                }

                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.e(TAG, "Impression logged!");
                }

            });
        }

    }

    /**
     * Same setup for Google; the ad unit id is set on the object before any load.
     */
    private void initGoogleInterstitial(String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            mGoogleInterstitial = new com.google.android.gms.ads.InterstitialAd(mContext);
            mGoogleInterstitial.setAdUnitId(placementId);
            mGoogleInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.e(TAG,"google ads closed");
                    super.onAdClosed();
                    if (mListener != null) {
                        mListener.onClose(AdsConst.AdsPlatform.google.toString());
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.e(TAG,"google ads load failed");
                    // A Google failure ends the loading state with no other network to try. The
                    // timer is not stopped here, so when it runs out, onLoadFail with
                    // WAITING_TIME_ERROR still follows.
                    isLoading.compareAndSet(true, false);
                    // 检查错误
                    Log.e(TAG, "errcode:" + i);
                    // Google reports only an int code, so the message is empty.
                    AdError err = new AdError(i, "");
                    if (mListener != null) {
                        mListener.onOneLoadFial(AdsConst.AdsPlatform.google.toString(), mPlaceMents.get(AdsConst.AdsPlatform.google), err);
                    }
                }
                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.e(TAG,"google Interstitial ads show successfully");
                    if (mListener != null) {
                        mListener.onShowSuccess(AdsConst.AdsPlatform.google.toString(), mPlaceMents.get(AdsConst.AdsPlatform.google));
                    }
                }
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e(TAG,"google Interstitial ads load successfully");
                    loadSuccess(AdsConst.AdsPlatform.google);
                }
             });
        }
    }

    /**
     * Common success path for both networks. Stopping the timer keeps its onFinish from later
     * reporting a timeout for an ad that did load.
     */
    private void loadSuccess(AdsConst.AdsPlatform from) {
        if (from != null) {
            isLoading.compareAndSet(true, false);
            isReady.compareAndSet(false, true);
            mLoadedFrom = from;
            // cancel the load timeout
            stopTimer();
            if (mListener != null) {
                mListener.onLoadSuccess(mLoadedFrom.toString(), mPlaceMents.get(mLoadedFrom));
            }
        }
    }

    public void setListener(InterstitialAdsListener listener) {
        mListener = listener;
    }

    public boolean isReady() {
        return isReady.get();
    }

    /**
     * time is the limit in milliseconds for the whole load, both networks included; zero or less
     * means no limit.
     */
    public void load(long time) {
        Log.e(TAG,"Load()");
        try {
            // 首先判断，当前是否正在加载或展示
            if (isLoading.get() || isShowing.get()) {
                Log.e(TAG, "Interstitial is Loading or Showing");
                // Instead of a second request, the current attempt is announced again with from=0.
                if (mLoadingFrom != null && mListener != null) {
                    mListener.onOneStartLoad(mLoadingFrom.toString(), mPlaceMents.get(mLoadingFrom), 0);
                }
            } else {
                Log.e(TAG, "请求新的广告");
                // setTimer runs first so that lastTime holds the new limit before any network
                // callback can consult isHaveTime.
                setTimer(time);
                startLoad();
            }
        } catch (Exception e) {
            Log.e(TAG, "load() method Err ");
        }
    }

    private void setTimer(long time) {
        // Cancels any earlier countdown so two timers never report on one load.
        stopTimer();
        // For example, load(0) sets lastTime to TIME_WITHOUT_LIMIT and creates no timer, so
        // isHaveTime is true and the fallback is always allowed.
        if (time <= 0) {
            lastTime = AdsConst.TIME_WITHOUT_LIMIT;
        } else {
            lastTime = time;
            // With load(5000), lastTime starts at 5000 and each tick, about once a second, lowers
            // it to the milliseconds remaining.
            mLoadTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    InterstitialAds.this.lastTime = millisUntilFinished;
                    Log.e(TAG, "lastTime:" + millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // Zero makes isHaveTime false, so a Facebook error after this point does not
                    // start Google.
                    lastTime = 0;
                    // 超时
                    isLoading.compareAndSet(true, false);
                    if (mListener != null) {
                        // Code WAITING_TIME_ERROR (903) with an empty message. With no attempt
                        // recorded, the platform and placement are empty strings.
                        mListener.onLoadFail(mLoadingFrom != null ? mLoadingFrom.toString() : "", mLoadingFrom != null ? mPlaceMents.get(mLoadingFrom) : "", new AdError(AdError.WAITING_TIME_ERROR, ""));
                    }
                }
            };
            mLoadTimer.start();
        }
    }

    /**
     * The ready flag is cleared here, so isReady() does not stay true from an earlier load.
     */
    private void startLoad() {
        isShowed = false;
        isReady.set(false);
        // The installed Facebook app decides the first network. If the app is installed but no
        // Facebook object exists, nothing is requested and Google is not tried.
        if (Util.isPackageInstalled(AdsConst.FACEBOOK_PACKAGE, mContext.getPackageManager())) {
            if (mFaceBookInterstitial != null) {
                Log.e(TAG, " req fb");
                // Going from false is enough, since load() reaches here only while isLoading is
                // false.
                isLoading.compareAndSet(false, true);
                mLoadingFrom = AdsConst.AdsPlatform.facebook;
                mFaceBookInterstitial.loadAd();
                if (mListener != null) {
                    // The last argument 1 marks the first request of a load.
                    mListener.onOneStartLoad(AdsConst.AdsPlatform.facebook.toString(), mPlaceMents.get(AdsConst.AdsPlatform.facebook), 1);
                }
            }
        } else if (mGoogleInterstitial != null) {
            Log.e(TAG, " req google");
            isLoading.compareAndSet(false, true);
            mLoadingFrom = AdsConst.AdsPlatform.google;
            AdRequest adRequest = new AdRequest.Builder().build();
            mGoogleInterstitial.loadAd(adRequest);
            if (mListener != null) {
                mListener.onOneStartLoad(AdsConst.AdsPlatform.google.toString(), mPlaceMents.get(AdsConst.AdsPlatform.google), 1);
            }
        }
    }

    public void show() {
        Log.e(TAG,"show Plat:"+mLoadedFrom);
        try {
            // Readiness is used up before showing, so a second show() without a new load does
            // nothing.
            if (isReady.compareAndSet(true, false) && mLoadedFrom != null) {
                if (mLoadedFrom.equals(AdsConst.AdsPlatform.facebook)) {
                    if (mFaceBookInterstitial != null) {
                        mFaceBookInterstitial.show();
                        // isShowed means show was called on the network object; an actual display
                        // is reported through onShowSuccess.
                        isShowed = true;
                    }
                } else if (mLoadedFrom.equals(AdsConst.AdsPlatform.google)) {
                    if (mGoogleInterstitial != null) {
                        mGoogleInterstitial.show();
                        isShowed = true;
                    }
                }
            }
        } catch (Exception e) {

        }
    }
    public boolean isShowed() {
        return isShowed;
    }
    public boolean isLoading() {
        return isLoading.get();
    }

    public AdsConst.AdsPlatform getLoadFrom() {
        return mLoadedFrom;

    }

    /**
     * True while a timer has time left, or when no limit was set; e.g. lastTime 3000 with a timer
     * gives true, and lastTime 0 gives false.
     */
    private boolean isHaveTime() {
        return (mLoadTimer != null && lastTime > 0) || lastTime == AdsConst.TIME_WITHOUT_LIMIT;
    }
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Releases the Facebook interstitial if one was built.
     */
    public void destroy() {
        if (mFaceBookInterstitial != null) {
            mFaceBookInterstitial.destroy();
        }
    }

    private void stopTimer() {
        if (mLoadTimer != null) {
            mLoadTimer.cancel();
        }
    }
}
