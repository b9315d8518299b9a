/*
 * Callbacks through which CarouselAdIn and its image listener report loaded ads, failures and ad
 * clicks.
 */
package in.eltedor.ad.carousel;

import in.ads.AdError;
import in.eltedor.ad.entity.AdsSdkContent;

public interface CarouselAdInListener {

    void onAdsLoaded(CarouselAdIn carousel);

    void onAdsFailed(CarouselAdIn carousel, AdError error);

    void onAdClicked(CarouselAdIn carousel, AdsSdkContent adsSdkContent);

    void onAdsRefreshed(CarouselAdIn carousel);

}
