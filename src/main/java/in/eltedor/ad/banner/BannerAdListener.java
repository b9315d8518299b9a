package in.eltedor.ad.banner;

import in.ads.AdError;

/**
 * 通知App广告加载状态
 */

public interface BannerAdListener {

    /**
     * 广告位加载完毕（确切的说应该广告从图片加载完毕）
     * @param mBannerAdView 广告对应的广告位View
     */
    void onAdLoaded(BannerInAdView mBannerAdView);


    /**
     * 加载广告错误时的回调
     *
     * @param mBannerAdView 广告对应的广告位View
     * @param error         加载错误的原因
     */
    void onError(BannerInAdView mBannerAdView, AdError error);


    /**
     * 已点击广告时的回调
     *
     * @param mBannerAdView 广告对应的广告位View
     * @param url           广告的跳转地址
     */
    void onAdClicked(BannerInAdView mBannerAdView, String url);


    /**
     * 已关闭广告时的回调
     *
     * @param mBannerAdView 广告对应的广告位View
     */
    void onBannerDismissed(BannerInAdView mBannerAdView);

    /**
     * 广告图标已展示时的回调
     *
     * @param mBannerAdView 广告对应的广告位View
     */
    void onLoggingImpression(BannerInAdView mBannerAdView);

    /**
     * 广告内容展示了
     *
     * @param mBannerAdView 广告位View
     */
    void onShowBanner(BannerInAdView mBannerAdView);

}
