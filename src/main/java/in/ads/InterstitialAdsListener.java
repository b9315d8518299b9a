/*
 * Callbacks through which InterstitialAds reports load progress, shows and closes.
 */
package in.ads;

public interface InterstitialAdsListener {
    void onLoadSuccess(String Plat, String placementId);

    void onLoadFail(String Plat, String placementId, AdError error);

    void onOneLoadFial(String Plat, String placementId, AdError error);

    /**
     * from is 1 for a first request, 2 for the Google fallback, and 0 when a load is already
     * running.
     */
    void onOneStartLoad(String Plat, String placementId, int from);

    void onShowSuccess(String Plat, String placementId);

    void onClose(String Plat);

    void onClick(String Plat);
}
