/*
 * A carousel view that shows rotating ad images for one ad unit. loadAds reads stored ads from the
 * local database when AdsCacheManager reports the unit as fetched. Otherwise it starts a request
 * through AdsRequester, whose callback marks the unit fetched, rereads the database and reports to
 * the listener. Either way updateImages turns the stored entity into image URLs for
 * ImageCycleView. A CarouselImageListener sizes the view from the first image and maps clicks back
 * to infos. setAdUnitId should be called before loadAds, and setCarouselAdInListener before
 * results arrive.
 */
package in.eltedor.ad.carousel;

import android.content.Context;
import android.util.AttributeSet;

import in.ads.AdError;
import in.eltedor.ad.AdsCacheManager;
import in.eltedor.ad.AdsRequester;
import in.eltedor.ad.AdsRequestCallback;
import in.eltedor.ad.util.AdSettings;
import in.eltedor.common.util.LogUtil;
import in.eltedor.ad.db.AdsDbUtils;
import in.eltedor.ad.entity.AdsDbEntity;
import in.eltedor.ad.entity.AdsSdkContent;
import in.eltedor.view.ImageCycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面内滚动图广告
 */
public class CarouselAdIn extends ImageCycleView {

    /**
     * Package-private so CarouselImageListener can log under the same tag.
     */
    static final String TAG = CarouselAdIn.class.getSimpleName();
    /**
     * Stays 0 until setAdUnitId is called; used both as the database query key and as the request
     * key.
     */
    private int adUnitId;
    /**
     * Rows read for adUnitId; updateImages only displays index 0.
     */
    private List<AdsDbEntity> adList = new ArrayList<>();
    private AdsDbUtils dao;
    /**
     * Screen width in pixels, read by CarouselImageListener to scale the view height.
     */
    int screenWidth;
    CarouselAdInListener listener;
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Content entries of the shown entity; CarouselImageListener uses a clicked position as an
     * index into this list.
     */
    List<AdsSdkContent> infos = new ArrayList<>();
    private AdsRequestCallback requestCallback = new AdsRequestCallback() {
        @Override
        public void onResult(int resultCode) {
            LogUtil.e(TAG, "onReqResult:" + resultCode);
            // Result code 1 is success; marking the unit fetched makes later loadAds calls read
            // the database instead of requesting again.
            if (resultCode == 1) {
                AdsCacheManager.getInstance().markAdsFetched(adUnitId);
                List<AdsDbEntity> adsList = dao.queryByPosition(adUnitId);
                if (adsList != null && adsList.size() > 0) {
                    adList.clear();
                    adList.addAll(adsList);
                    updateImages();
                    if (listener != null) {
                        listener.onAdsLoaded(CarouselAdIn.this);
                    }
                } else {
                    // A successful request with no stored rows reports NO_AD; any other result
                    // code reports REQUEST_FAILED.
                    if (listener != null) {
                        listener.onAdsFailed(CarouselAdIn.this, AdError.NO_AD);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onAdsFailed(CarouselAdIn.this, AdError.REQUEST_FAILED);
                }
            }
        }
    };
    /**
     * A single listener for the view's lifetime, so its heightSet flag resizes the view only once.
     */
    private ImageCycleViewListener imageCycleListener = new CarouselImageListener(this);
    /**
     * This constructor sets up dao and screenWidth the same way as the AttributeSet constructor.
     */
    public CarouselAdIn(Context context) {
        super(context);
        dao = new AdsDbUtils(this.mContext, AdSettings.DB_NAME);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public CarouselAdIn(Context context, AttributeSet attrs) {
        super(context, attrs);
        dao = new AdsDbUtils(this.mContext, AdSettings.DB_NAME);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public void setAdUnitId(int adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAds() {
        // In this branch onAdsLoaded is never called; only updateImages can report, and only
        // NO_AD.
        if (AdsCacheManager.getInstance().isAdsFetched(adUnitId)) {
            LogUtil.e(TAG,"\u672c\u6b21\u542f\u52a8App\uff0c\u53d6\u5230\u4e86\u5e7f\u544a");
            List<AdsDbEntity> adsList = dao.queryByPosition(adUnitId);
            if (adsList.size() > 0) {
                adList.clear();
                adList.addAll(adsList);
                updateImages();
            }
        } else {
            LogUtil.e(TAG,"\u672c\u6b21\u542f\u52a8App\uff0c\u672a\u53d6\u5230\u5e7f\u544a\uff0c\u8bf7\u6c42\u5e7f\u544a");
            // The result arrives later in requestCallback.
            new AdsRequester().request(mContext, adUnitId, requestCallback);
        }
    }

    public void setCarouselAdInListener(CarouselAdInListener listener) {
        this.listener = listener;
    }

    private void updateImages() {
        if (adList.size() > 0) {
            // Only the first entity is shown. Example: its content has three infos and the second
            // has no image, so infos keeps three entries while imageUrls gets two.
            AdsDbEntity entity = adList.get(0);
            if (entity.getAdsContent() != null) {
                List<AdsSdkContent> infos = entity.getAdsContent().getInfo();
                if (infos != null && infos.size() > 0) {
                    this.infos.clear();
                    imageUrls.clear();
                    this.infos.addAll(infos);
                    for (AdsSdkContent adsContent : infos) {
                        if (adsContent.getImgUrls().size() > 0) {
                            imageUrls.add(adsContent.getImgUrls().get(0));
                        }
                    }
                }
            }
            // With no URL collected, NO_AD is reported instead of showing an empty carousel.
            if (imageUrls.size() > 0) {
                LogUtil.e(TAG, "\u5e7f\u544a\u56fe\u7247\u5217\u8868\uff1a" + imageUrls);
                setImageResources(imageUrls, imageCycleListener);
            } else {
                if (listener != null) {
                    listener.onAdsFailed(CarouselAdIn.this, AdError.NO_AD);
                }
            }
        }
    }

}
