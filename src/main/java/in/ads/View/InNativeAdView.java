/*
 * Turns a loaded NativeAds into a view: the Facebook ad is drawn with the SDK template for the
 * given type, and the Google express view is returned as it is. Each method returns null when no
 * object of its platform exists.
 */
package in.ads.View;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.NativeExpressAdView;

import in.ads.AdsConst;
import in.ads.NativeAds;

public class InNativeAdView {
    public static View RenderFbNative(@NonNull Context context,@NonNull NativeAds ads, NativeAdView.Type type){
        Object aFBNativeAdObj = ads.getNativePlat(AdsConst.AdsPlatform.facebook);
        if (aFBNativeAdObj == null || !(aFBNativeAdObj instanceof NativeAd))
        {
            return null;
        }
        NativeAd aCoreNativeAd = (NativeAd)aFBNativeAdObj;
        return NativeAdView.render(context, aCoreNativeAd, type);
    }

    public static View renderGoogleNative(Context context, NativeAds ads) {
        Object aGoogleAdObj = ads.getNativePlat(AdsConst.AdsPlatform.google);
        if (aGoogleAdObj == null || !(aGoogleAdObj instanceof NativeExpressAdView))
        {
            return null;
        }
        // This is the same view instance that NativeAds holds, so it can have only one parent at a
        // time.
        return (NativeExpressAdView)aGoogleAdObj;
    }
}
