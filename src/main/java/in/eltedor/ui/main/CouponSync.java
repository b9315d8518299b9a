/*
 * Keeps two lists of coupon ids in preferences as JSON arrays, one for exchange coupons and one
 * for all other types. initLocalCoupons and resetCouponCache both empty the lists and differ only
 * in the init flags they write. recordCouponIds adds ids after coupons are shown.
 * showNewUserRewards asks the server for new-user rewards off the main thread, drops any coupon
 * whose id is in either list and broadcasts the rest for the reward dialog.
 */
package in.eltedor.ui.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.Constants;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.Coupon;
import in.eltedor.entity.ServiceData;
import in.eltedor.view.RewardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地记录已经展示给当前用户的奖励优惠券（现金券与兑换券分开记录），
 * 收到优惠券推送时只展示还没有展示过的优惠券
 */
public class CouponSync {

    private static final String TAG = CouponSync.class.getSimpleName();

    /**
     * 兑换券的类型，其它类型为现金券
     */
    private static final int EXCHANGE_COUPON_TYPE = 3;

    /**
     * 登录成功后为当前用户建立新的记录
     */
    public static void initLocalCoupons(Context context) {
        VpnUtils.putStringPref(context, Constants.CASH_COUPON_LIST_KEY, "");
        VpnUtils.putStringPref(context, Constants.EXCHANGE_COUPON_LIST_KEY, "");
        VpnUtils.putBooleanPref(context, Constants.CASH_COUPON_INIT_KEY, true);
        VpnUtils.putBooleanPref(context, Constants.EXCHANGE_COUPON_INIT_KEY, true);
    }

    /**
     * 退出登录时清除记录
     */
    public static void resetCouponCache(Context context) {
        VpnUtils.putStringPref(context, Constants.CASH_COUPON_LIST_KEY, "");
        VpnUtils.putStringPref(context, Constants.EXCHANGE_COUPON_LIST_KEY, "");
        VpnUtils.putBooleanPref(context, Constants.CASH_COUPON_INIT_KEY, false);
        VpnUtils.putBooleanPref(context, Constants.EXCHANGE_COUPON_INIT_KEY, false);
    }

    /**
     * 记录已经展示过的优惠券id
     */
    public static void recordCouponIds(Context context, List<Coupon> coupons) {
        // Null or empty input returns early and leaves the preferences untouched.
        if (coupons == null || coupons.size() <= 0) {
            return;
        }
        List<Long> cashIds = readIds(context, Constants.CASH_COUPON_LIST_KEY);
        List<Long> exchangeIds = readIds(context, Constants.EXCHANGE_COUPON_LIST_KEY);
        for (Coupon coupon : coupons) {
            if (coupon == null) {
                continue;
            }
            // Type 3 goes to the exchange list and any other type to the cash list; e.g. coupons
            // {id 7 type 3, id 9 type 1} with stored cash [9] give exchange [7] and cash [9],
            // since the duplicate 9 is skipped.
            List<Long> ids = coupon.getCouponType() == EXCHANGE_COUPON_TYPE ? exchangeIds : cashIds;
            if (!ids.contains(coupon.getId())) {
                ids.add(coupon.getId());
            }
        }
        // Both lists are written back even when only one of them changed.
        VpnUtils.putStringPref(context, Constants.CASH_COUPON_LIST_KEY, JsonUtils.toJson2(cashIds));
        VpnUtils.putStringPref(context, Constants.EXCHANGE_COUPON_LIST_KEY, JsonUtils.toJson2(exchangeIds));
    }

    /**
     * 查询当前用户的新人奖励，有没展示过的优惠券时广播展示奖励弹窗
     */
    public void showNewUserRewards(final Context context) {
        // The background task holds only the application context, not the context of the caller.
        final Context appContext = context.getApplicationContext();
        // Without a login there is no user id or token to query with, so no request is made.
        if (!UserSession.getInstance().isLoggedIn(appContext)) {
            return;
        }
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", UserSession.getInstance().getUserId(appContext));
                params.put("token", UserSession.getInstance().getToken(appContext));
                params.put("lang", DeviceInfo.getLocale(appContext));
                params.put("rewardType", 1);
                ServiceData data = new ServiceApi().fetchServiceData(appContext,
                        ServicePath.UrlTypeEnum.QueryReward, params);
                // Any failure, including a status other than 1 or a missing coupon list, is only
                // logged and no broadcast is sent.
                if (data == null || data.getStatus() != 1 || data.getFields() == null
                        || data.getFields().getCoupons() == null) {
                    LogUtil.logError(TAG, "query reward failed:" + data);
                    return;
                }
                // Ids from both lists are merged because this check ignores coupon type; readIds
                // returns a new mutable list, so addAll on it is allowed.
                List<Long> shownIds = readIds(appContext, Constants.CASH_COUPON_LIST_KEY);
                shownIds.addAll(readIds(appContext, Constants.EXCHANGE_COUPON_LIST_KEY));
                ArrayList<Coupon> newCoupons = new ArrayList<>();
                for (Coupon coupon : data.getFields().getCoupons()) {
                    // Null entries are skipped, so a reply that holds only nulls shows nothing.
                    if (coupon != null && !shownIds.contains(coupon.getId())) {
                        newCoupons.add(coupon);
                    }
                }
                // Nothing is broadcast when every coupon was already shown. The coupons are not
                // recorded here, so unless recordCouponIds is called after they are displayed,
                // they count as new on the next query.
                if (newCoupons.size() > 0) {
                    Intent intent = new Intent(Constants.NEW_USER_ACTION);
                    intent.putExtra("params_coupon", newCoupons);
                    intent.putExtra("param_coupon_type", RewardDialog.DialogType.TYPE_NEW_USER);
                    appContext.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Reads a stored JSON array of ids. An empty or missing value, or a null result from
     * JsonUtils, gives an empty list, and the result is always a new ArrayList that callers may
     * change.
     */
    private static List<Long> readIds(Context context, String key) {
        List<Long> ids = null;
        String text = VpnUtils.getStringPref(context, key, "");
        if (!TextUtils.isEmpty(text)) {
            ids = JsonUtils.jsonToList(text, Long[].class);
        }
        return ids == null ? new ArrayList<Long>() : new ArrayList<>(ids);
    }
}
