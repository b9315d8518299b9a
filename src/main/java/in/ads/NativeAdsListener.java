/*
 * Callbacks for NativeAds results. onOneStartLoad carries a step: 1 for the first request, 2 for
 * the Google fallback, and 0 when load is called again while busy; onOneLoadFial reports each
 * failed attempt.
 */
package in.ads;

public interface NativeAdsListener {
    /**
     * 广告加载成功
     */
    void onLoadSuccess(String platformId, String placementId);

    /**
     * 广告加载失败 见 {@link in.ads.AdError}
     */
    void onLoadFail(String platformId, String placementId,AdError error);
    /**
     * 广告即将出现
     */
    void onShowSuccess(String platformId, String placementId);

    /**
     * 广告被点击
     */
    void onClick(String platformId);

    /**
     * 广告点击关闭
     */
    void onClose(String platformId);

    /**
     * 开始加载广告
     */
    void onOneStartLoad(String platformId,String placementId,int step);
    /**
     * 一个广告加载失败
     */
    void onOneLoadFial(String platformId,String placementId,AdError error);
}
