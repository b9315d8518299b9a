/*
 * Loads one interstitial ad for a single position and launches InterstitialInActivity to show it.
 * loadAds either asks the server through AdsRequester or reads stored rows from AdsDbUtils. When
 * the stored rows are empty it falls back to a request. Both paths feed adsList into prepareAds,
 * which picks an unread item by weighted chance and downloads its first image on a background
 * runnable. The result returns through the handler, which sets loaded and calls the listener. show
 * launches the activity only once loaded is true.
 */
package in.eltedor.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import in.ads.AdError;
import in.eltedor.ad.AdsRequestCallback;
import in.eltedor.ad.AdsRequester;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.LogUtil;
import in.eltedor.ad.util.AdSettings;
import in.eltedor.ad.db.AdsDbUtils;
import in.eltedor.ad.entity.AdsDbEntity;
import in.eltedor.ad.entity.AdsIn;
import in.eltedor.ad.entity.AdsSdkContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InterstitialAdsLoader {
	private static final String TAG = InterstitialAdsLoader.class.getSimpleName();
	private final Context context;
	private final int position;

	private AdsDbUtils dbHelper;

	/**
	 * Holds the position only when it is positive; when it is empty, loadAds(false) does nothing.
	 */
	private List<Integer> positionIds = new ArrayList<>();

	/**
	 * The request callback appends to this list and the cache path replaces it; prepareAds reads
	 * only the first entry.
	 */
	private List<AdsDbEntity> adsList = new ArrayList<>();

	/**
	 * Both are set by prepareAds and read by show, which passes them on to the activity.
	 */
	private AdsDbEntity currentEntity;
	private AdsSdkContent currentContent;


	private AdsListener listener;
	private boolean loaded;

	/**
	 * A result of 1 re-reads the stored rows for these positions. Nothing happens without a
	 * listener, so setListener must come before loading if a request is to lead to an ad.
	 */
	private AdsRequestCallback requestCallback = new AdsRequestCallback() {
		@Override
		public void onResult(int result) {
			LogUtil.e(TAG, "onReqResult:" + result);
			if (listener != null) {
				if (result == 1) {
					List<AdsDbEntity> resultList = dbHelper.queryByPositions(positionIds);
					if (resultList != null && resultList.size() > 0) {
						adsList.addAll(resultList);
						prepareAds();
					}
				}
			}
		}
	};


	/**
	 * Uses the constructing thread's Looper, so results posted from the background runnable arrive
	 * on that thread. arg1 is 1 for a downloaded image and 0 for a failure.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// image download finished
				case 4097:
					if (msg.arg1 == 1) {
						loaded = true;
						if (listener != null) {
							listener.onLoaded();
						}
					} else if (msg.arg1 == 0) {
						loaded = false;
						if (listener != null) {
							listener.onError(null, null);
						}

					}
					break;
			}
			return true;
		}
	});

	public InterstitialAdsLoader(@NonNull Context context, @NonNull int position) {
		this.context = context;
		this.position = position;
		this.dbHelper = new AdsDbUtils(context, AdSettings.DB_NAME);

		if (this.position > 0) {
			positionIds.add(position);
		}
	}

	/**
	 * true always requests from the server. false reads the stored rows first and requests only
	 * when none come back.
	 */
	public void loadAds(Boolean requestIfCacheExpired) {
		if (requestIfCacheExpired) {
			new AdsRequester().request(context, positionIds, requestCallback);
		} else {
			if (positionIds.size() > 0) {
				List<AdsDbEntity> resultList = dbHelper.queryByPositions(positionIds);
				if (resultList.size() > 0) {
					adsList.clear();
					adsList.addAll(resultList);
					prepareAds();
				} else {
					new AdsRequester().request(context, positionIds, requestCallback);
				}
			}
		}
	}


	public void preload() {
		loadAds(true);
	}

	public void setListener(AdsListener listener) {
		this.listener = listener;
	}


	public boolean isLoaded() {
		return this.loaded;
	}

	public void show(Activity activity) {
		LogUtil.e(TAG, "展示In插屏广告");
		if (activity != null && loaded) {
			// Copied into an ArrayList so start can put it in the intent; a null read list becomes
			// an empty one.
			List<String> readList = currentEntity.getReadedList();
			ArrayList<String> tmpList = new ArrayList<String>();
			if (readList != null) {
				tmpList.addAll(readList);
			}
			InterstitialInActivity.start(activity, position, currentContent, tmpList, listener);
		}
	}


	/**
	 * Each unread item adds its chance to a running total, and the first item whose total reaches
	 * rd wins. With chances 30, 50, 20, none read, and rd 40, the totals are 30 and then 80, so
	 * the second item is chosen. Read items add nothing, so when the unread chances sum below rd,
	 * nothing is picked and no callback fires.
	 */
	private void prepareAds() {
		LogUtil.e(TAG, "preReadAds");
		LogUtil.e(TAG, "adsList:" + adsList);
		AdsSdkContent targetAdsInfo = null;
		if (adsList.size() > 0) {
			currentEntity = adsList.get(0);
			AdsIn adsContent = currentEntity.getAdsContent();
			List<String> readList = currentEntity.getReadedList();
			if (readList == null) {
				readList = new ArrayList<>();
			}
			List<AdsSdkContent> adList = adsContent.getInfo();
			LogUtil.e(TAG, "type:" + adsContent.getType());

			// Only type 4 rows are drawn from; any other type leaves targetAdsInfo null.
			if (adsContent.getType() == 4) {
				if (adList != null && adList.size() > 0) {
					// Ranges from 0 to 98, because Math.random() is below 1 and the cast
					// truncates.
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
			}

			LogUtil.e(TAG, "targetAdsInfo:" + targetAdsInfo);
			if (targetAdsInfo != null) {
				if (targetAdsInfo.getImgUrls() != null && targetAdsInfo.getImgUrls().size() > 0) {
					currentContent = targetAdsInfo;
					LogUtil.e(TAG, "加载图片：" + targetAdsInfo.getImgUrls().get(0));
					downloadImage(context, targetAdsInfo.getImgUrls().get(0));
				}
			}
		}
	}

	/**
	 * downloadOnly(...).get() blocks until Glide has the file, so it runs through AsyncExecutor.
	 * The finally block posts 4097 whether a file came back or an exception was thrown.
	 */
	private void downloadImage(final Context context, final String url) {
		AsyncExecutor.execute3(new Runnable() {
			@Override
			public void run() {

				File f = null;
				try {
					f = Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					Message msg = handler.obtainMessage();
					msg.what = 4097;
					if (f != null) {
						LogUtil.e(TAG, "下载成功");
						msg.arg1 = 1;
					} else {
						LogUtil.e(TAG, "下载失败");
						msg.arg1 = 0;
					}
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * The handler calls onLoaded and onError; InterstitialInActivity calls onClicked with a null
	 * loader.
	 */
	public interface AdsListener {
		/**
		 * 广告加载完毕
		 */
		void onLoaded();

		/**
		 * 广告展示
		 */
		void onShown(InterstitialAdsLoader ads);

		/**
		 * 展示失败
		 */
		void onFailed(InterstitialAdsLoader ads, int reason);

		/**
		 * 加载失败
		 */
		void onError(InterstitialAdsLoader ads, AdError error);

		/**
		 * 广告点击
		 */
		void onClicked(InterstitialAdsLoader ads, AdsSdkContent content);

		/**
		 * 事件记录
		 */
		void onEvent(String event, String extra);

		/**
		 * 广告关闭
		 */
		void onDismissed(InterstitialAdsLoader ads);

	}
}
