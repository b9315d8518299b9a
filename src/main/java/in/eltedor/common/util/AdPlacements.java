/*
 * Supplies placement IDs for the two external ad platforms as a map from platform to ID, one map
 * per ad slot. All getters go through placements, which fills exactly the facebook and google
 * entries. The feed slot chooses one of three ID pairs from the ad's position on the page, so
 * neighbouring feed ads use different placements.
 */
package in.eltedor.common.util;

import in.ads.AdsConst;

import java.util.HashMap;
import java.util.Map;

/**
 * 外部广告平台（facebook / google）的广告位ID。
 * 每次调用都返回新的 Map，调用方（NativeAds / InterstitialAds）会自行复制。
 * 这里的ID是占位值，发布时换成广告平台后台给出的ID。
 */
public class AdPlacements {

    // 签到奖励弹窗、登录注册奖励弹窗的原生广告
    private static final String FB_NATIVE_ID = "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID";
    private static final String GOOGLE_NATIVE_ID = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
    // 首页插屏广告
    private static final String FB_INTERSTITIAL_ID = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
    private static final String GOOGLE_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    // 签到抽屉里的原生广告
    private static final String FB_DRAWER_ID = "YOUR_FACEBOOK_DRAWER_PLACEMENT_ID";
    private static final String GOOGLE_DRAWER_ID = "YOUR_ADMOB_DRAWER_AD_UNIT_ID";
    // 发现页新闻列表里的原生广告，按广告在页面中的序号（从1开始）轮流使用
    private static final String[] FB_FEED_IDS = {
            "YOUR_FACEBOOK_FEED_PLACEMENT_ID_1",
            "YOUR_FACEBOOK_FEED_PLACEMENT_ID_2",
            "YOUR_FACEBOOK_FEED_PLACEMENT_ID_3"};
    /**
     * This array must keep the same length and order as FB_FEED_IDS, because both are read with
     * the same index.
     */
    private static final String[] GOOGLE_FEED_IDS = {
            "YOUR_ADMOB_FEED_AD_UNIT_ID_1",
            "YOUR_ADMOB_FEED_AD_UNIT_ID_2",
            "YOUR_ADMOB_FEED_AD_UNIT_ID_3"};

    public static Map<AdsConst.AdsPlatform, String> getNativeIds() {
        return placements(FB_NATIVE_ID, GOOGLE_NATIVE_ID);
    }

    public static Map<AdsConst.AdsPlatform, String> getInterstitialIds() {
        return placements(FB_INTERSTITIAL_ID, GOOGLE_INTERSTITIAL_ID);
    }

    public static Map<AdsConst.AdsPlatform, String> getDrawerIds() {
        return placements(FB_DRAWER_ID, GOOGLE_DRAWER_ID);
    }

    /**
     * @param adPos 广告在当前页中的序号，从1开始；第4个广告又用回第1组ID
     */
    public static Map<AdsConst.AdsPlatform, String> getPlacementId(int adPos) {
        // Positions wrap over the three pairs: adPos 1 gives index 0, adPos 3 gives index 2, and
        // adPos 5 gives index 1. Zero or negative positions are clamped to index 0.
        int index = Math.max(adPos - 1, 0) % FB_FEED_IDS.length;
        return placements(FB_FEED_IDS[index], GOOGLE_FEED_IDS[index]);
    }

    private static Map<AdsConst.AdsPlatform, String> placements(String facebookId, String googleId) {
        Map<AdsConst.AdsPlatform, String> ids = new HashMap<>();
        ids.put(AdsConst.AdsPlatform.facebook, facebookId);
        ids.put(AdsConst.AdsPlatform.google, googleId);
        return ids;
    }
}
