/*
 * Loads one native ad by trying up to two ad networks in turn and reports each step to a
 * NativeAdsListener. load clears readiness, sets an optional deadline timer, and then starts one
 * request. That request goes to Facebook when the Facebook app is installed and a Facebook
 * placement is set, and otherwise to the Google express view built by the constructor. A Facebook
 * error falls back to Google while the deadline still has time, and either network's success goes
 * through loadSuccess, which stops the timer and marks the ad ready. The atomic flags, the loading
 * and loaded platform fields and lastTime are shared by these SDK callbacks and the timer, and
 * callers read the result through getNativePlat.
 */
package in.ads;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.net.test.common.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAds {
    private static final String TAG = NativeAds.class.getSimpleName();
    /**
     * Placement ids keyed by platform, holding a copy of the constructor's map, so later changes
     * to the caller's map have no effect here.
     */
    private Map<AdsConst.AdsPlatform, String> mPlaceMents=new HashMap<AdsConst.AdsPlatform, String>();
    private NativeAdsListener mListener;
    private NativeAd          mFbNativeAd;
    private NativeExpressAdView    mGoogleNativeAdView;
    private Context                mContext;
    /**
     * Only loadSuccess sets this, and each load clears it, so it is true only after a success that
     * no later load call has cleared.
     */
    private AtomicBoolean isReady;
    /**
     * True from the start of a request until success, a Google failure or timer expiry; while it
     * is true, load does not start another request.
     */
    private AtomicBoolean isLoading;
    private AtomicBoolean isShowing;
    /**
     * Platform of the request in flight, used by load's step-0 re-report and by the timeout
     * failure; load does not clear it, unlike mLoadedFrom.
     */
    private AdsConst.AdsPlatform      mLoadingFrom;
    private AdsConst.AdsPlatform      mLoadedFrom;
    private CountDownTimer    mLoadTimer;
    /**
     * Remaining milliseconds of the deadline: refreshed on each timer tick, 0 once it expires, or
     * AdsConst.TIME_WITHOUT_LIMIT when load was given no limit.
     */
    private long              lastTime;

    public NativeAds(Context ctx, Map<AdsConst.AdsPlatform, String> placements, int height, int width){
        this.mContext=ctx;
        if (placements!=null){
            mPlaceMents.putAll(placements);
        }

        isReady=new AtomicBoolean(false);
        isLoading=new AtomicBoolean(false);
        isShowing=new AtomicBoolean(false);

        // height and width are passed in that order, while AdSize below takes width first.
        init(height,width);
    }

    public void setListener(NativeAdsListener l){
        this.mListener = l;
    }

    private void init(int height, int width) {
        // The Google view is built only when a Google placement is present; without one,
        // mGoogleNativeAdView stays null, and the Google request paths are never reached because
        // each checks the same placement first.
        if (mPlaceMents ==null
                || mPlaceMents.size()<=0
                || TextUtils.isEmpty(mPlaceMents.get(AdsConst.AdsPlatform.google))) {
            return ;
        }
        initGoogleNative(mPlaceMents.get(AdsConst.AdsPlatform.google), height, width);
    }

    private void initFaceBookNative(String fbPlacementId) {
        // Each Facebook attempt creates a new NativeAd that replaces the previous one, so
        // getNativePlat and destroy see only the latest.
        mFbNativeAd= new NativeAd(mContext, fbPlacementId);
        mFbNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                Log.e(TAG,"fb onError,code:"+adError.getErrorCode()
                        +",msg:"+adError.getErrorMessage());
                AdError error=new AdError(adError.getErrorCode(),adError.getErrorMessage());
                if (mListener !=null)
                    mListener.onOneLoadFial(AdsConst.AdsPlatform.facebook.toString(),mPlaceMents.get(AdsConst.AdsPlatform.facebook),error);

                // The fallback runs only while the deadline has time left, and step 2 marks it as
                // the second attempt; isLoading stays true, so the Google result or the timer ends
                // this load.
                if (isHaveTime()
                        && !TextUtils.isEmpty(mPlaceMents.get(AdsConst.AdsPlatform.google))){
                    Log.e(TAG,"还有时间，请求 goolge 广告");
                    mLoadingFrom=AdsConst.AdsPlatform.google;
                    AdRequest adRequest=new AdRequest.Builder().build();
                    mGoogleNativeAdView.loadAd(adRequest);
                    if (mListener !=null)
                        mListener.onOneStartLoad(AdsConst.AdsPlatform.google.toString(),mPlaceMents.get(AdsConst.AdsPlatform.google),2);
                }
            }
            @Override
            public void onAdLoaded(Ad ad) {
                Log.e(TAG,"fb onAdLoaded");
                loadSuccess(AdsConst.AdsPlatform.facebook);
            }
            @Override
            public void onAdClicked(Ad ad) {
                Log.e(TAG,"fb onAdClicked");
            }

            public void onLoggingImpression(Ad ad) {
                Log.e(TAG,"fb onLoggingImpression");
            }
        });
    }

    private void initGoogleNative(String gAdId, int height, int width) {
        mGoogleNativeAdView=new NativeExpressAdView(mContext);
        mGoogleNativeAdView.setAdUnitId(gAdId);

        AdSize adSize=new AdSize(width,height);
        mGoogleNativeAdView.setAdSize(adSize);

        mGoogleNativeAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e(TAG,"google onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e(TAG,"google onAdFailedToLoad:"+i);
                AdError error=new AdError(i,"");
                // Google is the last platform tried, so its failure ends loading, but the timer
                // keeps running and may still report onLoadFail with WAITING_TIME_ERROR.
                isLoading.compareAndSet(true,false);
                if (mListener !=null) {
                    mListener.onOneLoadFial(AdsConst.AdsPlatform.google.toString(),mPlaceMents.get(AdsConst.AdsPlatform.google),error);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.e(TAG,"有米 onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.e(TAG,"google onAdOpened");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e(TAG,"Google onAdLoaded");
                loadSuccess(AdsConst.AdsPlatform.google);
            }
        });

    }

    public boolean isReady(){
        return isReady.get();
    }


    public AdsConst.AdsPlatform getLoadFrom() {
        return mLoadedFrom;
    }

    public Object getNativePlat(AdsConst.AdsPlatform id){
        Object result=null;
        // Returns the object for the requested platform whether or not that platform gave the last
        // success, so check getLoadFrom first; any other platform value yields null.
        switch (id){
            case facebook:
                result=mFbNativeAd;
                break;
            case google:
                result= mGoogleNativeAdView;
                break;
        }
        return result;
    }

    private void loadSuccess(AdsConst.AdsPlatform f) {
        if (f==null)
            return;
        // Cancelling the timer here keeps onFinish from reporting a timeout after this success.
        stopTimer();
        isLoading.compareAndSet(true,false);
        isReady.compareAndSet(false,true);
        mLoadedFrom =f;
        if (mListener !=null)
            mListener.onLoadSuccess(f.toString(), mPlaceMents.get(f)==null?"":mPlaceMents.get(f));
    }


    /**
     * 加载广告
     * @param delay 设置加载多长时间还没结果时将不继续加载，单位：ms
     *              小于等于0表示不限时
     */
    public void load(long delay) {
        Log.e(TAG,"Load()");
        try {
            Log.e(TAG,"isloading:"+isLoading+",isShowing:"+isShowing);
            // Readiness and the loaded platform are cleared even when a load is already running,
            // so isReady stays false until the next success.
            isReady.compareAndSet(true,false);
            mLoadedFrom =null;
            if (!isLoading.get() && !isShowing.get()) {
                Log.e(TAG,"request new Native ad");
                setTimer(delay);
                startLoadAds();
            } else {
                Log.e(TAG,"Native is Loading or Showing");
                if (mListener !=null){
                    // While busy, the request in flight is announced again with step 0 instead of
                    // starting a new one.
                    if (mLoadingFrom!=null) {
                        mListener.onOneStartLoad(mLoadingFrom.toString(), mPlaceMents.get(mLoadingFrom), 0);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void resume(){
    }

    public void pause(){
    }

    public void destroy() {
        if (mFbNativeAd !=null)
            mFbNativeAd.destroy();
    }

    public String getPlatform(){
        return mLoadedFrom !=null?mLoadedFrom.toString():"";
    }

    /**
     * 停止定时器
     */
    private void stopTimer() {
        if (mLoadTimer !=null) {
            mLoadTimer.cancel();
        }

    }

    /**
     * 设置广告加载的最后期限
     * @param delay 毫秒为单位
     */
    private void setTimer(long delay) {
        stopTimer();
        if (delay<=0) {
            //没有时间限制
            lastTime=AdsConst.TIME_WITHOUT_LIMIT;
            return;
        }else{
            lastTime=delay;
            // Example: delay 5000 ticks about once a second, setting lastTime to the remaining
            // milliseconds; if no success cancels the timer, onFinish sets lastTime to 0, ends
            // loading and reports a timeout.
            mLoadTimer=new CountDownTimer(lastTime,1000){
                @Override
                public void onTick(long millisUntilFinished) {
                    lastTime=millisUntilFinished;
                    Log.e(TAG,"lastTime:"+lastTime);
                }

                @Override
                public void onFinish() {
                    lastTime=0L;
                    isLoading.compareAndSet(true,false);
                    if (mListener !=null) {
                        // Reports WAITING_TIME_ERROR even if a load result arrives later.
                        mListener.onLoadFail(mLoadingFrom != null?mLoadingFrom.toString():"", mLoadingFrom != null?mPlaceMents.get(mLoadingFrom):"", new AdError(AdError.WAITING_TIME_ERROR, ""));
                    }

                }
            };
            mLoadTimer.start();
        }
    }

    /**
     * 查看还有没有加载广告的时间
     */
    private boolean isHaveTime(){
        // && binds tighter than ||, so time remains either when a timer exists and lastTime is
        // positive, or when the current load has no limit.
        return mLoadTimer!=null && lastTime>0 || lastTime==AdsConst.TIME_WITHOUT_LIMIT;
    }


    private void startLoadAds() {
        //先判断是否安装fb，如果安装了，请求fb广告
        //没有安装，请求google广告
        if (Util.isPackageInstalled(AdsConst.FACEBOOK_PACKAGE, mContext.getPackageManager())) {
            String fbNativePlacementID = "";
            // An empty map or a missing key leaves an empty or null id, which the check below
            // rejects; no request then starts, and only the timer, if one is set, reports back.
            if (mPlaceMents.size()>0){
                fbNativePlacementID=mPlaceMents.get(AdsConst.AdsPlatform.facebook);
            }
            if (!TextUtils.isEmpty(fbNativePlacementID)) {
                Log.e(TAG, "start fb");
                isLoading.compareAndSet(false, true);
                mLoadingFrom = AdsConst.AdsPlatform.facebook;
                initFaceBookNative(fbNativePlacementID);
                mFbNativeAd.loadAd();
                // Step 1 marks the first attempt of this load.
                mListener.onOneStartLoad(AdsConst.AdsPlatform.facebook.toString(), mPlaceMents.get(AdsConst.AdsPlatform.facebook), 1);
            }
        }else {
            Log.e(TAG,"start google");
            //google 广告
            if (!TextUtils.isEmpty(mPlaceMents.get(AdsConst.AdsPlatform.google))) {
                isLoading.compareAndSet(false, true);
                mLoadingFrom = AdsConst.AdsPlatform.google;
                AdRequest adRequest=new AdRequest.Builder().build();
                mGoogleNativeAdView.loadAd(adRequest);
                mListener.onOneStartLoad(AdsConst.AdsPlatform.google.toString(), mPlaceMents.get(AdsConst.AdsPlatform.google), 1);

            }
        }

    }
}
