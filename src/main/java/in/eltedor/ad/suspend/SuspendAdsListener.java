/*
 * Callbacks a SuspendAdsView raises, each passing the view that raised it.
 */
package in.eltedor.ad.suspend;

import in.ads.AdError;
import in.eltedor.ad.entity.AdsSdkContent;

public interface SuspendAdsListener {

	void onLoaded(SuspendAdsView ad);

	void onClicked(SuspendAdsView suspend, AdsSdkContent content);

	void onError(SuspendAdsView suspend, AdError adError);

	void onClosed(SuspendAdsView suspend);
}
