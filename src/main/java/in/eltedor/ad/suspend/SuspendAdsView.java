/*
 * Floating image ad view for one ad unit id. loadAds uses stored rows when AdsCacheManager marks
 * the unit fetched, and otherwise asks the server, whose callback marks the unit fetched once rows
 * exist. Either way, prepareAds draws an unread item by weighted chance from the first row, and
 * loadImage fetches its first image with Glide. On success, setAdEdge sizes and places the
 * container using align, bottomMarginParentTop and the row's configured size, so setAdUnitId and
 * these setters must be called before loadAds. Closing hides the view and stores the item's code
 * in the row's read list.
 */
package in.eltedor.ad.suspend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import in.ads.AdError;
import in.eltedor.ad.AdsRequestCallback;
import in.eltedor.ad.AdsRequester;
import in.eltedor.ad.AdsCacheManager;
import in.eltedor.ad.R;
import in.eltedor.ad.util.AdSettings;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.ad.db.AdsDbUtils;
import in.eltedor.ad.entity.AdsDbEntity;
import in.eltedor.ad.entity.AdsIn;
import in.eltedor.ad.entity.AdsSdkContent;

import java.util.ArrayList;
import java.util.List;

public class SuspendAdsView extends FrameLayout implements View.OnClickListener {
	private static final String TAG = SuspendAdsView.class.getSimpleName();
	private final Context context;

	private boolean loaded;
	private int adUnitId;
	private SuspendAdsListener listener;
	private ImageView adImage;

	private RelativeLayout adContainer;

	/**
	 * Unlike the interstitial loader, this acts with or without a listener. Only result 1 is
	 * handled. The unit is marked fetched only when rows came back, so an empty reply makes the
	 * next loadAds request again.
	 */
	private AdsRequestCallback requestCallback = new AdsRequestCallback() {
		@Override
		public void onResult(int result) {
			LogUtil.e(TAG, "onReqResult:" + result);
			if (listener != null) {

			}
			if (result == 1) {
				List<AdsDbEntity> resultList = dbHelper.queryByPosition(SuspendAdsView.this.adUnitId);
				if (resultList != null && resultList.size() > 0) {
					AdsCacheManager.getInstance().markAdsFetched(SuspendAdsView.this.adUnitId);
					SuspendAdsView.this.adsList.addAll(resultList);
					prepareAds();
				}
			}
		}
	};
	private AdsDbUtils dbHelper;
	private List<AdsDbEntity> adsList = new ArrayList<>();
	private AdsSdkContent currentContent;

	private ImageView closeView;

	private AdsDbEntity currentEntity;
	/**
	 * Both are read only inside setAdEdge when an image is ready, so changing them later does not
	 * move an ad already shown.
	 */
	private AlignDir align;
	private int bottomMarginParentTop;
	/**
	 * The chosen row's content; setAdEdge reads its configured width and height in dp.
	 */
	private AdsIn currentAds;


	public SuspendAdsView(@NonNull Context context) {
		this(context, null);
	}

	public SuspendAdsView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SuspendAdsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;

		initView();
	}

	private void initView() {
		dbHelper = new AdsDbUtils(context, AdSettings.DB_NAME);
		// Inflating with this view as root attaches the layout directly inside this FrameLayout.
		View view = View.inflate(context, R.layout.ad_layout_suspend, this);
		adContainer = (RelativeLayout) view.findViewById(R.id.id_rl_suspend);
		adImage = (ImageView) view.findViewById(R.id.id_suspend_img);
		closeView = (ImageView) view.findViewById(R.id.id_suspend_close);

		adImage.setOnClickListener(this);
		closeView.setOnClickListener(this);

	}

	public void setAdUnitId(int adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setSuspendAdInListener(SuspendAdsListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports the unit's cache flag, not whether an image has loaded.
	 */
	public boolean isReady() {
		return AdsCacheManager.getInstance().isAdsFetched(adUnitId);
	}

	public void reset() {

	}

	/**
	 * The cache path replaces adsList; the network path appends to it.
	 */
	public void loadAds() {
		if (AdsCacheManager.getInstance().isAdsFetched(adUnitId)) {
			List<AdsDbEntity> resultList = dbHelper.queryByPosition(adUnitId);
			if (resultList.size() > 0) {
				adsList.clear();
				adsList.addAll(resultList);
				prepareAds();
			}
		} else {
			//从服务端加载
			new AdsRequester().request(context, adUnitId, requestCallback);
		}
	}

	/**
	 * Same weighted pick as the interstitial loader, but without its type check. With chances 20
	 * and 80, the first already read, and rd 50: the first is skipped without adding to the total,
	 * the second brings it to 80, and 50 <= 80 selects it.
	 */
	private void prepareAds() {
		LogUtil.e(TAG, "preReadAds");
		LogUtil.e(TAG, "adsList:" + adsList);
		AdsSdkContent targetAdsInfo = null;
		if (adsList.size() > 0) {
			currentEntity = adsList.get(0);
			currentAds = currentEntity.getAdsContent();
			List<String> readList = currentEntity.getReadedList();
			if (readList == null) {
				readList = new ArrayList<>();
			}
			LogUtil.e(TAG, "type:" + currentAds.getType());
			List<AdsSdkContent> adList = currentAds.getInfo();
			if (adList != null && adList.size() > 0) {
				int rd = (int) (Math.random() * 99);
				LogUtil.e(TAG, "断开VPN换量广告的随机数 === " + rd);
				int index = 0;
				int base = 0;

				//根据位置判断是否已阅读过站内广告
				while (index < adList.size()) {
					if (!readList.contains(adList.get(index).getCode())) {
						base += adList.get(index).getChance();
						if (rd <= base) {
							targetAdsInfo = adList.get(index);
							break;
						}
					}
					index++;
				}
			}

			LogUtil.e(TAG, "targetAdsInfo:" + targetAdsInfo);
			if (targetAdsInfo != null) {
				if (targetAdsInfo.getImgUrls() != null && targetAdsInfo.getImgUrls().size() > 0) {
					currentContent = targetAdsInfo;
					LogUtil.e(TAG, "加载图片：" + targetAdsInfo.getImgUrls().get(0));
					loadImage(context, targetAdsInfo.getImgUrls().get(0));
				}
			}
		}
	}


	private void loadImage(Context context, String url) {
		// Used only to log how long a failed load took.
		final long startTime = System.currentTimeMillis();
		Glide.with(context).load(url).into(new SimpleTarget() {
			@Override
			public void onResourceReady(Object resource, GlideAnimation animation) {
				// The untyped SimpleTarget receives the resource as an Object, so it is cast for
				// showImage.
				showImage((GlideDrawable) resource, animation);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				long dur = System.currentTimeMillis() - startTime;
				LogUtil.e(TAG, "加载图片失败:dur:" + dur + ",error" + ":" + (e != null ? e.getMessage() : null));
				loaded = false;
				if (listener != null) {
					listener.onError(SuspendAdsView.this, AdError.IMAGE_LOAD_FAILED);
				}
			}

			public void showImage(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
				LogUtil.e(TAG, "加载图片成功");
				loaded = true;
				if (listener != null) {
					listener.onLoaded(SuspendAdsView.this);
				}

				// onLoaded fires before this check; the view becomes visible only when
				// currentContent has an image URL.
				if (currentContent != null
						&& currentContent.getImgUrls() != null
						&& currentContent.getImgUrls().size() > 0) {
					LogUtil.e(TAG, "url:" + currentContent.getImgUrls().get(0));
					SuspendAdsView.this.setVisibility(View.VISIBLE);

					adContainer.setVisibility(View.VISIBLE);

					// Only ever made visible here; nothing in this view hides it again.
					if (currentContent.getAllowClose() == 1) {
						closeView.setVisibility(View.VISIBLE);
					}
					// Sizing runs first because a background drawable stretches to the container's
					// bounds.
					setAdEdge(resource);
					adImage.setBackground(resource);
				}

			}
		});

	}

	/**
	 * Configured dp sizes win; when one side is missing it is derived from the image's aspect
	 * ratio. Example: a 200x100 px image with height 50 px gives width 50*200/100 = 100 px. With
	 * neither configured the image's own size is used.
	 */
	private void setAdEdge(Drawable imgDrawable) {

		int dHeight = imgDrawable.getIntrinsicHeight();
		int dWidth = imgDrawable.getIntrinsicWidth();
		// Configured values of zero or less count as unset.
		int configHeight = DeviceInfo.dpToPx(context, currentAds.getHeight());
		int configWidth = DeviceInfo.dpToPx(context, currentAds.getWidth());

		if (configHeight > 0 && configWidth > 0) {
			adContainer.getLayoutParams().height = configHeight;
			adContainer.getLayoutParams().width = configWidth;
		} else if (configHeight > 0 && configWidth <= 0) {
			adContainer.getLayoutParams().height = configHeight;
			adContainer.getLayoutParams().width = (int) ((double) (configHeight * dWidth) / dHeight);
		} else if (configHeight <= 0 && configWidth > 0) {
			adContainer.getLayoutParams().height = (int) ((double) (configWidth * dHeight) / dWidth);
			adContainer.getLayoutParams().width = configWidth;
		} else {
			adContainer.getLayoutParams().height = dHeight;
			adContainer.getLayoutParams().width = dWidth;
		}

		LogUtil.e(TAG, "height:" + adContainer.getLayoutParams().height + ",width:" + adContainer.getLayoutParams().width);
		if (bottomMarginParentTop > 0) {
			// Puts the container's bottom edge bottomMarginParentTop dp below the parent's top.
			// For example, 600 px from dpToPx and a 100 px high container give a top margin of 500
			// px.
			int marginTop = DeviceInfo.dpToPx(context, bottomMarginParentTop) - adContainer.getLayoutParams().height;
			((MarginLayoutParams) adContainer.getLayoutParams()).setMargins(0, marginTop, 0, 0);

			LogUtil.e(TAG, "marginTop:" + marginTop);
		}

		// Left maps to START and Right to END; a null align leaves gravity untouched.
		if (align != null) {
			((LayoutParams) adContainer.getLayoutParams()).gravity = align == AlignDir.Left ? Gravity.START : Gravity.END;
		}

	}


	public void setBottomMarginParentTop(int bottomMarginParentTop) {
		this.bottomMarginParentTop = bottomMarginParentTop;
	}

	public void setAlign(AlignDir align) {
		this.align = align;
	}

	/**
	 * Needs currentContent with at least one image URL; it loads the image straight into adImage,
	 * without setAdEdge sizing.
	 */
	private void showAd() {
		LogUtil.e(TAG, "url:" + currentContent.getImgUrls().get(0));
		this.setVisibility(View.VISIBLE);

		adContainer.setVisibility(View.VISIBLE);

		if (currentContent.getAllowClose() == 1) {
			closeView.setVisibility(View.VISIBLE);
		}
		Glide.with(context).load(currentContent.getImgUrls().get(0)).into(adImage);
	}


	@Override
	public void onClick(View v) {
		// Hides the whole view, then records the item as read so a later pick skips it.
		if (v.getId() == R.id.id_suspend_close) {
			this.setVisibility(GONE);

			recordRead();

		} else if (v.getId() == R.id.id_suspend_img) {
			// A tap only reports the click; the ad stays on screen.
			if (currentContent != null && listener != null) {
				listener.onClicked(this, currentContent);
			}

		}
	}

	/**
	 * A null read list is replaced by a new list holding just this code. The list is stored as
	 * JSON under the unit id's string form, and nothing is written when the code is already
	 * present.
	 */
	private void recordRead() {
		if (currentEntity != null) {
			List<String> readList = currentEntity.getReadedList();
			boolean isReaded = false;
			if (readList != null) {
				isReaded = readList.contains(currentContent.getCode());
			} else {
				readList = new ArrayList<>();
			}
			if (!isReaded) {
				readList.add(currentContent.getCode());
				dbHelper.updateReadInfo(String.valueOf(this.adUnitId), JsonUtils.toJson(readList));
			}
		}

	}


	/**
	 * Selects START or END gravity for the container in setAdEdge.
	 */
	public static enum AlignDir {
		Left,
		Right
	}
}
