/*
 * Shows a single banner ad inside a FrameLayout. loadAds reads the unit's cached ad rows from the
 * local database, or requests them while AdsCacheManager has not marked the unit as fetched and
 * reads them once the request reports success. selectAd takes the first row, draws one creative by
 * weighted chance while skipping codes already marked read, and downloads its first image through
 * AsyncExecutor. The result comes back as message 4097 on handler, which reports onAdLoaded or
 * onError and then calls showAd. showAd sizes the wrapper from the configured dp size or the image
 * proportions, and reports onShowBanner once Glide delivers the image; closing hides the view and
 * saves the creative's code as read.
 */
package in.eltedor.ad.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import in.ads.AdError;
import in.eltedor.ad.AdsCacheManager;
import in.eltedor.ad.AdsRequestCallback;
import in.eltedor.ad.AdsRequester;
import in.eltedor.ad.R;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.ad.util.AdSettings;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.ad.db.AdsDbUtils;
import in.eltedor.ad.entity.AdsDbEntity;
import in.eltedor.ad.entity.AdsIn;
import in.eltedor.ad.entity.AdsSdkContent;
import in.eltedor.ad.view.RoundedCornersTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告显示容器类
 */

public class BannerInAdView extends FrameLayout implements View.OnClickListener {


    /**
     * Kept for inflating the layout, Glide requests, dp conversion and the database helper.
     */
    private final Context context;
    private BannerAdListener listener; // 向App反馈广告加载相关的事件状态

    /**
     * Must be set before loadAds. It defaults to 0, and every cache lookup, fetched flag and
     * read-state update is keyed by it.
     */
    private int adUnitId; // 广告位ID
    private final FrameLayout wrapper;  // 整个View的容器
    private final ImageView adImage; // 广告大图
    private final ImageView closeButton; // 右上角的关闭按钮
    /**
     * Set only by destroy and checked only at the start of showAd, so a download already under way
     * still posts its message and still triggers onAdLoaded.
     */
    private boolean destroyed; // 是否被destroyed

    private AdsDbUtils adsCache; // 广告位的缓存数据库

    /**
     * Holds the rows last read for adUnitId. It is cleared and refilled on each successful read,
     * and selectAd uses only its first row.
     */
    private List<AdsDbEntity> adsList = new ArrayList<>();
    private final static String TAG = BannerInAdView.class.getSimpleName();

    private String adName; // 广告名称
    /**
     * Stays null until the first download result arrives; isLoaded treats null as false.
     */
    private Boolean loaded; // 标记是否加载完毕
    /**
     * Null behaves like Normal, since showAd only tests for RoundTop.
     */
    private BannerStyle style; // 记录下当前View的样式

    // 以下3个变量，记录下当前被选中的广告
    private AdsSdkContent adContent;
    /**
     * Set by selectAd. adsIn supplies the dp size to adjustLayoutSize, dbEntity's read list is
     * extended by markAdRead, and adContent is used by showAd and onClick.
     */
    private AdsDbEntity dbEntity;
    private AdsIn adsIn;


    public BannerInAdView(Context context) {
        this(context, null);
    }

    public BannerInAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerInAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View view = View.inflate(this.context, R.layout.ad_layout_banner, this);
        wrapper = (FrameLayout) view.findViewById(R.id.id_rl_home_banner_wrapper);
        adImage = (ImageView) view.findViewById(R.id.iv_banner_ads);
        closeButton = (ImageView) view.findViewById(R.id.iv_banner_close);
        // Every banner view shares the ads database (the one AdsRequester and AdDataManager fill)
        // through its own AdsDbUtils instance.
        adsCache = new AdsDbUtils(this.context, AdSettings.DB_NAME);
        closeButton.setOnClickListener(this);
        adImage.setOnClickListener(this);
    }


    /**
     * 设置广告位ID
     *
     * @param adUnitId - 广告位ID
     */
    public void setAdUnitId(int adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getName() {
        // Empty until showAd has run for a selected creative.
        return (adName == null) ? "" : adName;
    }

    /**
     * 加载广告
     *
     */
    public void loadAds() {
        // The fetched flag lives in the AdsCacheManager singleton, so once any view has fetched
        // this unit, later loads read the database directly.
        if (AdsCacheManager.getInstance().isAdsFetched(this.adUnitId)) {
            LogUtil.e(TAG, "\u672c\u6b21\u542f\u52a8App\uff0c\u53d6\u5230\u4e86\u5e7f\u544a");
            // 有缓存广告，读取该广告并执行后续加载逻辑
            List<AdsDbEntity> list = adsCache.queryByPosition(Integer.valueOf(this.adUnitId));
            // An empty list ends the load silently: neither selectAd nor any listener callback
            // runs.
            if (list.size() > 0) {
                adsList.clear();
                adsList.addAll(list);
                selectAd();
            }
        } else {
            LogUtil.e(TAG, "\u672c\u6b21\u542f\u52a8App\uff0c\u672a\u53d6\u5230\u5e7f\u544a\uff0c\u8bf7\u6c42\u5e7f\u544a");
            AdsRequester adsRequester;
            adsRequester = new AdsRequester();
            // The outcome arrives in requestCallback, not here.
            adsRequester.request(context, Integer.valueOf(this.adUnitId), requestCallback);
        }
    }


    /**
     * 请求广告结果回调
     */
    private AdsRequestCallback requestCallback = new AdsRequestCallback() {

        @Override
        public void onResult(int requestResult) {
            LogUtil.e(TAG, "onReqResult:" + requestResult);
            // Only result 1 counts as success; any other value reports REQUEST_FAILED. The flag is
            // set before the database read, so even if that read finds no rows, later loadAds
            // calls will not request again.
            if (requestResult == 1) {
                // 标记此adUnitId已取到广告
                AdsCacheManager.getInstance().markAdsFetched(adUnitId);

                List<AdsDbEntity> list = adsCache.queryByPosition(Integer.valueOf(adUnitId));
                if (null != list && list.size() > 0) {
                    // 读取所有的该广告位的广告信息，然后执行后续加载逻辑
                    adsList.clear();
                    adsList.addAll(list);
                    selectAd();
                }
            } else {
                if (listener != null) {
                    listener.onError(BannerInAdView.this, AdError.REQUEST_FAILED);
                }
            }
        }
    };


    private void handleCallback(int callbackTag) {
        switch (callbackTag) {
            case 0: {
                break;
            }
            case 1: {
                if (listener != null) {
                }
            }
        }
    }



    public void setBannerAdInListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Built without an explicit Looper, so it binds to the Looper of the thread that constructs
     * the view, and the download result is handled there, where showAd can change views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what) {
                // arg1 1 means the file was downloaded. onAdLoaded fires before showAd, so the
                // listener hears it even if showAd then returns early for a destroyed view; showAd
                // exceptions are only logged.
                case 4097: // 图片下载结果
                    if (message.arg1 == 1) {
                        loaded = true;
                        if (listener != null) {
                            listener.onAdLoaded(BannerInAdView.this);
                        }
                        if (adContent != null && adContent.getImgUrls() != null && adContent.getImgUrls().size() > 0) {
                            try {
                                showAd();
                            } catch (Exception e) {
                                LogUtil.e(TAG, "\u663e\u793a\u5e7f\u544a\u5f02\u5e38");
                            }
                        }
                    } else if (message.arg1 == 0) {
                        loaded = false;
                        if (listener != null) {
                            listener.onError(BannerInAdView.this, AdError.IMAGE_LOAD_FAILED);
                        }
                    }
                    break;
            }
            return true;
        }
    });

    public boolean isLoaded() {
        return Boolean.TRUE.equals(loaded);
    }

    /**
     * Reflects only the fetched flag, not whether the database actually holds rows for this unit.
     */
    public boolean hasCachedAds() {
        return AdsCacheManager.getInstance().isAdsFetched(this.adUnitId);
    }

    public void onStop() {

    }


    private void selectAd() {
        LogUtil.e(TAG, "preReadAds");
        LogUtil.e(TAG, "adsList:" + adsList);
        AdsSdkContent targetAdsInfo = null;
        if (adsList.size() > 0) {
            dbEntity = adsList.get(0);
            // 根据获取的Ads信息，进行概率选择和加载广告相应处理
            adsIn = dbEntity.getAdsContent();
            // 取出已经读过的广告
            List<String> readedList = dbEntity.getReadedList();
            // A missing read list means no creative of this row has been read yet.
            if (readedList == null) {
                readedList = new ArrayList();
            }
            // 广告类型
            LogUtil.e(TAG, "type:" + adsIn.getType());
            List<AdsSdkContent> infos = adsIn.getInfo();
            if (infos != null && infos.size() > 0) {
                // 取出该广告位对应的广告列表内容(包含概率chance_in)

                int chanceTotal = 0;
                // 随机数
                int randomHeader = (int) (Math.random() * 99);
                LogUtil.e(TAG, "\u65ad\u5f00VPN\u6362\u91cf\u5e7f\u544a\u7684\u968f\u673a\u6570 === " + randomHeader);
                // randomHeader lies in 0..98. Chances of unread creatives accumulate in list
                // order, and the first whose running total reaches randomHeader wins. For example,
                // chances 30, 50, 20 with randomHeader 45 give totals 30 then 80, so the second is
                // chosen. Read creatives add nothing, so a draw above the final total selects
                // nothing.
                for (int i = 0; i < infos.size(); i++) {
                    LogUtil.e(TAG, "chance:" + infos.get(i).getChance());
                    if (readedList.contains(infos.get(i).getCode())) {
                        continue;
                    }
                    chanceTotal += infos.get(i).getChance();
                    if (randomHeader <= chanceTotal) {
                        // 选择了该广告
                        targetAdsInfo = infos.get(i);
                        break;
                    }
                }
            }
            LogUtil.e(TAG, "targetAdsInfo:" + targetAdsInfo);
            // A creative without image URLs counts as not selected and reports NO_AD_SELECTED, the
            // same as an empty draw.
            if (targetAdsInfo != null && targetAdsInfo.getImgUrls() != null && targetAdsInfo.getImgUrls().size() > 0) {
                this.adContent = targetAdsInfo;
                LogUtil.e(TAG, "\u52a0\u8f7d\u56fe\u7247\uff1a" + targetAdsInfo.getImgUrls().get(0));
                downloadImage(this.context, targetAdsInfo.getImgUrls().get(0));

            } else {
                if (this.listener != null) {
                    listener.onError(this, AdError.NO_AD_SELECTED);
                }
            }
        }
    }


    /**
     * 下载图片
     *
     * @param context - Context
     * @param url     - string
     */
    private void downloadImage(final Context context, final String url) {
        // Glide's get() blocks until the file is ready, so it runs through AsyncExecutor rather
        // than on the view's thread. The finally block posts a 4097 message whether or not the
        // download succeeded.
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    // 在后台线程中下载图片
                    file = Glide.with(context)
                            .load(url)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 加载图片结束
                    Message message = handler.obtainMessage();
                    message.what = 4097;
                    // A null file, whether from an exception or an empty result, is reported as
                    // failure with arg1 0.
                    if (file != null) {
                        LogUtil.e(TAG, "\u4e0b\u8f7d\u6210\u529f");
                        message.arg1 = 1;
                    } else {
                        LogUtil.e(TAG, "\u4e0b\u8f7d\u5931\u8d25");
                        message.arg1 = 0;
                    }
                    handler.sendMessage(message);
                }
            }
        });
    }


    private void showAd() {

        LogUtil.e(TAG, "url:" + adContent.getImgUrls().get(0));
        // This check is the only effect of destroy.
        if (destroyed) {
            return;
        }

        adName = adContent.getName();

        // 加载完毕显示广告容器
        wrapper.setVisibility(View.VISIBLE);
        // 是否显示关闭广告
        if (adContent.getAllowClose() == 1) {
            closeButton.setVisibility(View.VISIBLE);
            // 关闭按钮只圆右上角
            Glide.with(context)
                    .load(R.drawable.ad_close)
                    .asBitmap()
                    .transform(new RoundedCornersTransformation(context, 20, 0, RoundedCornersTransformation.CornerType.TOP_RIGHT))
                    .into(closeButton);
        }

        LogUtil.e(TAG, "style:" + this.style);
        // 如果是圆角样式
        if (this.style == BannerStyle.RoundTop) {

            Glide.with(context).load(adContent.getImgUrls().get(0))
                    .asBitmap()
                    .transform(new RoundedCornersTransformation(context, 20, 0, RoundedCornersTransformation.CornerType.TOP))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                            if (resource != null) {
                                adImage.setBackground(new BitmapDrawable(context.getResources(), resource));
                                adjustLayoutSize(resource.getHeight(), resource.getWidth());
                            }
                            if (listener != null) {
                                listener.onShowBanner(BannerInAdView.this);
                            }
                        }
                    });

        } else {
            Glide.with(context).load(adContent.getImgUrls().get(0)).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                    if (resource != null) {
                        adImage.setBackground(resource);
                        adjustLayoutSize(resource.getIntrinsicHeight(), resource.getIntrinsicWidth());
                    }

                    if (listener != null) {
                        listener.onShowBanner(BannerInAdView.this);
                    }
                }
            });
        }
    }

    /**
     * 调整容器大小
     *
     * @param resHeight - 广告素材的高度
     * @param resWidth  - 广告素材的宽度
     */
    private void adjustLayoutSize(int resHeight, int resWidth) {

        // 根据每个广告上获取的宽高进行调整
        ViewGroup.LayoutParams lp = wrapper.getLayoutParams();

        // Used only by the final fallback. It is 0 if the view has not been measured yet, which
        // makes the computed height 0.
        int wrapWidth = getMeasuredWidth();
        int wrapHeight = getMeasuredHeight();
        LogUtil.e(TAG, "wrap W:" + wrapWidth + ",H: " + wrapHeight);

        LogUtil.e(TAG, "res W:" + resWidth + ",H: " + resHeight);

        // Configured sizes are in dp and converted to pixels; a value of 0 or less leaves that
        // dimension to be derived.
        int targetHeight = DeviceInfo.dpToPx(this.context, adsIn.getHeight());
        int targetWidth = DeviceInfo.dpToPx(this.context, adsIn.getWidth());

        LogUtil.e(TAG, "target  H:" + targetHeight + ", W:" + targetWidth);

        // Four cases: both sizes set, height only, width only, or neither. For example, with only
        // a width of 360 px and a 720x240 image, the height becomes 360*240/720 = 120 px. In the
        // last case only the height changes and the width keeps its current value.
        if (targetHeight > 0 && targetWidth > 0) {
            // 直接使用给出的尺寸，进行显示
            lp.height = targetHeight;
            lp.width = targetWidth;
        } else if (targetHeight > 0 && targetWidth <= 0) {
            // 固定高度，调整宽度适应
            lp.height = targetHeight;
            // Only the height is configured. The width becomes targetHeight * resWidth /
            // resHeight, computed in double and truncated.
            lp.width = (int) ((double) (targetHeight * resWidth) / resHeight);

        } else if (targetHeight <= 0 && targetWidth > 0) {
            // 固定宽度，调整高度适应
            lp.height = (int) ((double) (targetWidth * resHeight) / resWidth);
            lp.width = targetWidth;

        } else {
            // 固定广告容器宽度，调整广告高度适应
            lp.height = (int) ((double) (wrapWidth * resHeight) / resWidth);
        }
    }

    /**
     * 获取当前View的高度
     *
     * @return int型，该View的高度
     */
    public int getPicHeight() {
        // Returns the height adjustLayoutSize last set on the wrapper's params, or the layout's
        // own value before that.
        return wrapper.getLayoutParams().height;
    }

    public void setBannerStyle(BannerStyle bannerStyle) {
        // Read when showAd runs, so it only takes effect if set before the image download
        // finishes.
        this.style = bannerStyle;
    }


    @Override
    public void onClick(View view) {
        // Close hides this whole view, not just the wrapper, then saves the read mark so later
        // draws skip this creative.
        if (view.getId() == R.id.iv_banner_close) {
            // 处理关闭广告的通知外，还将处理读取该广告
            setVisibility(View.GONE);
            if (listener != null) {
                listener.onBannerDismissed(this);
            }
            markAdRead();
        } else if (view.getId() == R.id.iv_banner_ads) {
            String url = adContent.getUrl();
            if (listener != null) {
                // An empty string is passed instead of a null URL.
                listener.onAdClicked(this, url != null ? url : "");
            }
        }
    }

    /**
     * 标记已读该广告
     */
    private void markAdRead() {
        // Nothing is recorded if no ad has been selected yet, and a code already in the list is
        // not added twice. The list is saved as JSON under the unit ID, so the exclusion applies
        // the next time rows are read from the database.
        if (dbEntity != null) {
            List<String> readList = dbEntity.getReadedList();
            boolean hasRead = false;
            if (readList != null) {
                if (readList.contains(adContent.getCode())) {
                    hasRead = true;
                }
            } else {
                readList = new ArrayList<>();
            }
            if (!hasRead) {
                readList.add(adContent.getCode());
                // 更新到数据库中
                adsCache.updateReadInfo(String.valueOf(adUnitId), JsonUtils.toJson(readList));
            }
        }
    }


    public void destroy() {
        // Only stops showAd from displaying; it does not cancel a running download or clear the
        // listener.
        destroyed = true;
    }

    public enum BannerStyle {
        Normal, RoundTop
    }
}
