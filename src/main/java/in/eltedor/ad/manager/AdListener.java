/*
 * Callbacks for AdDataManager results. Of these, the shown manager calls only onAdsLoaded, with
 * the ad contents, and onAdsFailed, with a null manager.
 */
package in.eltedor.ad.manager;

import in.ads.AdError;
import in.eltedor.ad.entity.AdsIn;

import java.util.List;

public interface AdListener {
    void onAdsReady(AdDataManager manager);

    void onAdsError(AdDataManager manager, int severError);

    void onAdsFailed(AdDataManager manager, AdError error);

    void onAdsMessage(String message1, String message2);

    void onAdsLoaded(List<AdsIn> ads);

    void onAdsShown(AdDataManager manager);

    void onAdsClosed(AdDataManager manager);
}
