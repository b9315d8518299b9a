/*
 * Maps ad-network adapter class names to short platform labels, and picks the placement or ad unit
 * id out of server extras. Both methods return an empty string when nothing matches.
 */
package com.mopub.mobileads;

import java.util.Map;

public class AdsEventHelper {

    public static String getPlatform(String className) {
        switch (className) {
            case "com.mopub.mobileads.FacebookInterstitial":
                return "facebook";
            case "com.mopub.mobileads.GooglePlayServicesInterstitial":
                return "google";
            default:
                return "";
        }
    }

    public static String getAdsId(Map<String, String> serverExtras) {
        String adsId = "";
        // A non-empty placement_id wins; otherwise adUnitID is used whenever the key exists, so a
        // key mapped to null yields null.
        if (serverExtras.get("placement_id") != null && serverExtras.get("placement_id").length() > 0)
            adsId = serverExtras.get("placement_id");
        else if (serverExtras.containsKey("adUnitID"))
            adsId = serverExtras.get("adUnitID");
        return adsId;
    }
}
