/*
 * Fetches ads for one or more ad units on a background executor, writes answered units to the ad
 * database, and posts a single result of 0 or 1 to the main thread. request copies the unit list
 * and hands it to requestAndSave. requestAndSave posts once per unit in turn and keeps one
 * database entity per answered unit. It writes them in one updateAds call and marks units that
 * have an ad in AdsCacheManager.
 */
package in.eltedor.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import in.eltedor.ad.db.AdsDbUtils;
import in.eltedor.ad.entity.AdsDbEntity;
import in.eltedor.ad.entity.AdsIn;
import in.eltedor.ad.entity.AdsServiceData;
import in.eltedor.ad.util.AdSettings;
import in.eltedor.ad.utils.http.HttpClient;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 向服务器请求广告位的广告，写入缓存数据库后回调结果。
 * 每个广告位单独请求一次（参数 position），应答中 fields.ad 的第一项就是该广告位的广告；
 * 应答 status 为 1 但没有广告时写入空内容，覆盖旧的缓存，之后读库得到的就是没有广告。
 * 取到广告的广告位在 AdsCacheManager 中记为已取到。网络请求在后台线程执行，回调在主线程。
 */
public class AdsRequester {

    private static final String TAG = AdsRequester.class.getSimpleName();

    /**
     * Bound to the main looper, so callbacks run on the main thread whichever thread called
     * request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void request(Context context, int adUnitId, AdsRequestCallback callback) {
        request(context, Collections.singletonList(adUnitId), callback);
    }

    public void request(Context context, List<Integer> adUnitIds, final AdsRequestCallback callback) {
        // The application context is kept instead of the caller's, so the background task holds no
        // activity.
        final Context appContext = context.getApplicationContext();
        // The ids are copied, so later changes to the caller's list do not affect a running
        // request.
        final List<Integer> positions = new ArrayList<>(adUnitIds);
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    result = requestAndSave(appContext, positions);
                } catch (Exception e) {
                    LogUtil.e(TAG, "request ads error:" + e.toString());
                    result = 0;
                }
                final int resultCode = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed; the request still runs and the cache is
                        // still updated.
                        if (callback != null) {
                            callback.onResult(resultCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * @return 至少一个广告位得到服务器应答时为 1，否则为 0
     */
    private int requestAndSave(Context context, List<Integer> positions) {
        // An empty list makes no request and returns 0.
        if (positions.isEmpty()) {
            return 0;
        }
        HttpClient httpClient = new HttpClient();
        String url = ServicePath.buildUrl(context, ServicePath.UrlTypeEnum.AdDetail);
        List<AdsDbEntity> entities = new ArrayList<>();
        // Units are requested one after another on the same thread, so total time grows with the
        // number of units.
        for (Integer position : positions) {
            Map<String, Object> params = new HashMap<>();
            params.put("position", String.valueOf(position));
            params.put("time", DeviceInfo.getTimestamp());
            params.put("lang", DeviceInfo.getLocale(context));
            params.put("os", "ANDROID");
            params.put("edition", "MAJOR");
            // 登录用户带上用户ID和token，服务器按用户决定投放
            if (UserSession.getInstance().isLoggedIn(context)) {
                params.put("userId", UserSession.getInstance().getUserId(context));
                params.put("token", UserSession.getInstance().getToken(context));
            }
            String data = httpClient.post(url, params);
            LogUtil.e(TAG, "position " + position + " 返回数据：" + data);
            // A failed or empty reply adds no entity, so that unit's cached row is left as it was.
            if (TextUtils.isEmpty(data)) {
                continue;
            }
            AdsServiceData response = JsonUtils.fromJson(data, AdsServiceData.class);
            if (response == null || response.getStatus() != 1) {
                continue;
            }
            AdsIn ads = null;
            if (response.getFields() != null && response.getFields().getAd() != null
                    && response.getFields().getAd().size() > 0) {
                ads = response.getFields().getAd().get(0);
            }
            AdsDbEntity entity = new AdsDbEntity();
            entity.setPositon(position);
            // ads may be null here; the entity is still written, so the stored row is cleared and
            // later reads see no ad.
            entity.setAdsContent(ads);
            entities.add(entity);
        }
        if (entities.isEmpty()) {
            return 0;
        }
        // Only units answered with status 1 are written. For example, for [3, 7] where 3 has an ad
        // and 7 fails, only 3 is updated and marked, and the result is 1.
        new AdsDbUtils(context, AdSettings.DB_NAME).updateAds(entities);
        // 取到广告的广告位记为已取到，之后（如预先加载后弹出的广告控件）直接读缓存数据库
        for (AdsDbEntity entity : entities) {
            // Units answered with no ad are saved but not marked, so isAdsFetched stays false for
            // them.
            if (entity.getAdsContent() != null) {
                AdsCacheManager.getInstance().markAdsFetched(entity.getPositon());
            }
        }
        return 1;
    }

}
