/*
 * Loads ads for a list of ad unit ids and delivers their contents as AdsIn lists. load(true)
 * always requests through AdsRequester, while load(false) first queries the local database and
 * requests only when nothing is stored. Delivered ads go through notifyAds, which sets loaded and
 * calls onAdsLoaded; a failed request calls onAdsFailed. A Handler on message 4097 also sets or
 * clears loaded and notifies the interstitial listener. The listener should be set before loading,
 * because results are only pushed when they are delivered.
 */
package in.eltedor.ad.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import in.ads.AdError;
import in.eltedor.ad.AdsRequester;
import in.eltedor.ad.AdsRequestCallback;
import in.eltedor.ad.util.AdSettings;
import in.eltedor.common.util.LogUtil;
import in.eltedor.ad.db.AdsDbUtils;
import in.eltedor.ad.entity.AdsDbEntity;
import in.eltedor.ad.entity.AdsIn;
import in.eltedor.ad.interstitial.InterstitialAdsLoader.AdsListener;

import java.util.ArrayList;
import java.util.List;

public class AdDataManager {
    private static final String TAG = AdDataManager.class.getSimpleName();

    private final Context context;
    /**
     * Empty by default; with no ids, load(false) does nothing, while load(true) still passes the
     * empty list to the requester.
     */
    private List<Integer> adUnitIds = new ArrayList<Integer>();
    /**
     * The request callback appends to this list without clearing it, while load(false) replaces
     * its contents; getAds reads whatever has built up.
     */
    private List<AdsDbEntity> adList = new ArrayList<>();
    private AdsDbUtils dao;
    private AdsListener interstitialListener;
    private AdListener listener;
    private AdsRequestCallback requestCallback = new AdsRequestCallback() {
        @Override
        public void onResult(int resultCode) {
            LogUtil.e(TAG, "onReqResult:" + resultCode);
            // Code 1 with stored rows delivers the ads. A failure code, and a success with no
            // rows, both fall through to REQUEST_FAILED with a null manager.
            if (resultCode == 1) {
                List<AdsDbEntity> adsList = dao.queryByPositions(adUnitIds);
                if (adsList != null && adsList.size() > 0) {
                    adList.addAll(adsList);
                    notifyAds(adsList);
                    return;
                }
            }
            if (listener != null) {
                listener.onAdsFailed(null, AdError.REQUEST_FAILED);
            }
        }
    };
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // When arg1 is 1, loaded is set and onLoaded is called; when arg1 is 0, loaded is
                // cleared and onError gets nulls; any other arg1 changes nothing. Returning true
                // marks the message as handled.
                case 4097:
                    if (msg.arg1 == 1) {
                        loaded = true;
                        if (interstitialListener != null) {
                            interstitialListener.onLoaded();
                        }
                    } else if (msg.arg1 == 0) {
                        loaded = false;
                        if (interstitialListener != null) {
                            interstitialListener.onError(null, null);
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Set by notifyAds or by message 4097; getAds returns contents only while this is true.
     */
    private boolean loaded;

    public AdDataManager(@NonNull Context context) {
        this.context = context;
        dao = new AdsDbUtils(this.context, AdSettings.DB_NAME);
    }

    public AdDataManager(@NonNull Context context, @NonNull List<Integer> adUnitIds) {
        this.context = context;
        dao = new AdsDbUtils(this.context, AdSettings.DB_NAME);
        // Copies the ids, so later changes to the caller's list do not affect this manager.
        if (adUnitIds.size() > 0) {
            this.adUnitIds.addAll(adUnitIds);
        }
    }

    public void setAdUnitIds(List<Integer> adUnitIds) {
        // A null or empty list keeps the previous ids instead of clearing them.
        if (adUnitIds != null && adUnitIds.size() > 0) {
            this.adUnitIds.clear();
            this.adUnitIds.addAll(adUnitIds);
        }
    }

    public void load(Boolean now) {
        // now is unboxed here, so passing null throws NullPointerException.
        if (now) {
            AdsRequester adsRequester = new AdsRequester();
            adsRequester.request(context, adUnitIds, requestCallback);
        } else {
            if (adUnitIds.size() > 0) {
                List<AdsDbEntity> adsList = dao.queryByPositions(adUnitIds);
                if (adsList.size() > 0) {
                    adList.clear();
                    adList.addAll(adsList);
                    notifyAds(adList);
                } else {
                    AdsRequester adsRequester = new AdsRequester();
                    adsRequester.request(context, adUnitIds, requestCallback);
                }
            }
        }
    }

    public void loadAds() {
        load(true);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Queries the database on every call and ignores adList and loaded.
     */
    public boolean hasAds() {
        return adUnitIds.size() > 0 && dao.queryByPositions(adUnitIds).size() > 0;
    }

    /**
     * Returns an empty list unless the loaded flag is set, which happens when ads are delivered
     * or through the 4097 message.
     */
    public List<AdsIn> getAds() {
        List<AdsIn> ads;
        // Example: after load(false) finds 2 rows, loaded is true and this returns their 2
        // contents; null entities are skipped, but null contents are kept.
        if (adList.size() > 0 && isLoaded()) {
            ads = new ArrayList<>();
            for (AdsDbEntity entity : adList) {
                if (entity != null) {
                    ads.add(entity.getAdsContent());
                }
            }
        } else {
            ads = new ArrayList<>();
        }
        return ads;
    }

    private void notifyAds(List<AdsDbEntity> adsDbEntities) {
        // Set even when no listener is registered, so that getAds works afterwards.
        loaded = true;
        if (listener != null) {
            List<AdsIn> ads = new ArrayList<>();
            for (AdsDbEntity entity : adsDbEntities) {
                if (entity != null) {
                    ads.add(entity.getAdsContent());
                }
            }
            listener.onAdsLoaded(ads);
        }
    }
}
