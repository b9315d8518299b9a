/*
 * Wraps payment calls to the service: order verification, cancellation, retry of stored
 * verifications, and background loads of VIP goods, shop home blocks and payment configuration.
 * verifyOrder reports its result to a Handler. When the response is null or -5 and the user id is
 * above zero, it saves the payment details as a VerifyParams row. verifyPendingOrders and
 * verifyOrderAsync later read those rows, rebuild the request through requestVerify, and delete a
 * row once the service answers with any status other than -5. For GOOGLE and STRIPE, the payment
 * details are packed into a PayDynData, turned into JSON, encrypted and kept in the paypalId
 * field, and requestVerify decrypts them back. The loaders run on AsyncExecutor and write their
 * results to preferences.
 */
package in.eltedor.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import in.eltedor.common.ServiceApi;
import in.eltedor.db.DbUtils;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Goods;
import in.eltedor.entity.Order;
import in.eltedor.entity.OrderFields;
import in.eltedor.entity.PayDynData;
import in.eltedor.entity.RepMsg;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.VerifyData;
import in.eltedor.entity.VerifyParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayOrderHelper {
    private static final String TAG = PayOrderHelper.class.getSimpleName();
    /**
     * 订单验证
     */
    public static void verifyOrder(final Context context, VerifyData verifyData, OrderFields orderFields,
                                   String payPlatform, Handler handler, String category) {
        Map<String, Object> params = new HashMap<>(8);
        params.put("userId", UserSession.getInstance().getUserId(context));
        params.put("token", UserSession.getInstance().getToken(context));
        params.put("payPlatform", payPlatform);
        params.put("orderId", orderFields.getOrderId());
        params.put("orderCode", orderFields.getOrderCode());
        params.put("verifyData", verifyData);
        params.put("time", TimeUtil.now());
        params.put("lang", DeviceInfo.getLocale(context));

        ServiceData serviceData = new ServiceApi().fetchServiceData(context, ServicePath.UrlTypeEnum.PayVerify, params);
        // The handler is optional. It gets the service status as what and the service message as
        // obj, or what = 257 when the response is null.
        if (handler != null) {
            Message message = handler.obtainMessage();
            if (serviceData != null) {
                message.what = serviceData.getStatus();
                message.obj = serviceData.getMsg();
            } else {
                message.what = 257;
            }
            handler.sendMessage(message);
        }
        //验证失败了
        if ((serviceData == null || serviceData.getStatus() == -5 ) && UserSession.getInstance().getUserId(context) > 0) {
            VerifyParams fail = new VerifyParams();
            fail.setUserId(UserSession.getInstance().getUserId(context));
            fail.setOrderId(orderFields.getOrderId());
            fail.setOrderCode(orderFields.getOrderCode());
            fail.setPayPlatform(payPlatform);
            // paypalId and sign are copied as they are. For GOOGLE and STRIPE, paypalId is then
            // overwritten with the encrypted JSON built below.
            fail.setPaypalId(verifyData.getPaypalId());
            fail.setSign(verifyData.getSign());
            fail.setCategory(category);
            if ("GOOGLE".equalsIgnoreCase(payPlatform)) {
                PayDynData data = new PayDynData();
                data.setSignature(verifyData.getSignature());
                data.setSignData(verifyData.getSignData());
                data.setPayAccount(verifyData.getPayAccount());
                String json = JsonUtils.toJson2(data);
                String imported = VpnUtils.encryptText(json, false);

                fail.setPaypalId(imported);
            }
            else if ("ALIPAY".equalsIgnoreCase(payPlatform)) {
                // The ALIPAY verification map is stored as JSON in its own column. requestVerify
                // parses it back with jsonToStringMap.
                if (verifyData.getVerification() != null) {
                    fail.setVerification(JsonUtils.toJson2(verifyData.getVerification()));
                }
            }
            else if ("STRIPE".equalsIgnoreCase(payPlatform)) {
                PayDynData data = new PayDynData();
                data.setDescription(verifyData.getDescription());
                data.setToken(verifyData.getToken());
                data.setPayAccount(verifyData.getPayAccount());
                String json = JsonUtils.toJson2(data);
                String imported = VpnUtils.encryptText(json, false);
                fail.setPaypalId(imported);
            }
            DbUtils dbUtils = new DbUtils(context, Constants.DB_PATH_FORMAT);
            dbUtils.saveVerifyFail(fail);
        }
    }

    /**
     * 订单验证请求
     */
    public static ServiceData requestVerify(final Context context, VerifyParams param) {
        // This mirrors how verifyOrder stored the row. sign is always restored, and PAYPAL uses
        // the stored paypalId directly.
        VerifyData verifyData = new VerifyData();
        verifyData.setSign(param.getSign());
        String verification = param.getVerification();
        if ("PAYPAL".equalsIgnoreCase(param.getPayPlatform())) {
            verifyData.setPaypalId(param.getPaypalId());
        }
        else if ("ALIPAY".equalsIgnoreCase(param.getPayPlatform())) {
            if (!TextUtils.isEmpty(verification)) {
                verifyData.setVerification(JsonUtils.jsonToStringMap(verification));
            }
        }
        else if ("GOOGLE".equalsIgnoreCase(param.getPayPlatform())
                || "STRIPE".equalsIgnoreCase(param.getPayPlatform())) {
            String paypalId = param.getPaypalId();
            PayDynData payResult = null;
            if (!TextUtils.isEmpty(paypalId)) {
                // If paypalId is empty, or decrypting it yields an empty string, payResult stays
                // null.
                String json = VpnUtils.decryptText(paypalId, false);
                if (!TextUtils.isEmpty(json)) {
                    payResult = JsonUtils.fromJson2(json, PayDynData.class);
                }
            }

            if ("GOOGLE".equalsIgnoreCase(param.getPayPlatform())) {
                if (payResult != null) {
                    verifyData.setPayAccount(payResult.getPayAccount());
                    verifyData.setSignData(payResult.getSignData());
                    verifyData.setSignature(payResult.getSignature());
                }
                else {
                    // GOOGLE fallback when nothing could be decoded: the stored sign is sent as
                    // the signature and the verification column as signData.
                    verifyData.setSignature(param.getSign());
                    verifyData.setSignData(param.getVerification());
                }
            }
            else if ("STRIPE".equalsIgnoreCase(param.getPayPlatform())) {
                // A STRIPE row with nothing decoded sends only the sign.
                if (payResult != null) {
                    verifyData.setDescription(payResult.getDescription());
                    verifyData.setToken(payResult.getToken());
                    verifyData.setPayAccount(payResult.getPayAccount());
                }
            }
        }

        // Uses the same fields as verifyOrder, but the user id and token come from the current
        // session. The raw response is returned and may be null.
        Map<String, Object> map = new HashMap<>();
        map.put("verifyData", verifyData);
        map.put("userId", UserSession.getInstance().getUserId(context));
        map.put("token", UserSession.getInstance().getToken(context));
        map.put("payPlatform", param.getPayPlatform());
        map.put("orderId", param.getOrderId());
        map.put("orderCode", param.getOrderCode());
        map.put("time", TimeUtil.now());
        map.put("lang", DeviceInfo.getLocale(context));
        ServiceData fetchServiceData = new ServiceApi().fetchServiceData(context, ServicePath.UrlTypeEnum.PayVerify, map);
        return fetchServiceData;
    }

    /**
     * 取消订单
     */
    public static void cancelOrder(Context context, Order orderFields, Handler handler) {
        LogUtil.logError(TAG, "req cancel:");
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserSession.getInstance().getUserId(context));
        params.put("token", UserSession.getInstance().getToken(context));
        // The order id is sent as a string here, while the verify requests pass it unconverted.
        params.put("orderId", String.valueOf(orderFields.getOrderId()));
        params.put("time", TimeUtil.now());
        params.put("lang", DeviceInfo.getLocale(context));

        ServiceData fetchServiceData = new ServiceApi().fetchServiceData(context, ServicePath.UrlTypeEnum.OrderCancel, params);
        if (handler != null) {
            Message message = handler.obtainMessage();
            if (fetchServiceData != null) {
                message.what = fetchServiceData.getStatus();
                message.obj = fetchServiceData.getMsg();
            } else {
                // A null response gives 4097 here, whereas verifyOrder uses 257.
                message.what = 4097;
            }
            handler.sendMessage(message);
        }
    }

    /**
     * 验证本地支付失败的单子
     */
    public static void verifyPendingOrders(final Context context, final long userId) {
        // Accepts a user id of zero, while verifyOrderAsync requires a user id above zero.
        if (context != null && userId >= 0) {
            final DbUtils dbUtils = new DbUtils(context, Constants.DB_PATH_FORMAT);
            final List<VerifyParams> verifyFails = dbUtils.getVerifyFailsByUser(userId);
            // This Handler constructor binds to the calling thread's Looper, so the method must
            // run on a thread that has one. Every message it receives triggers the refresh
            // broadcast.
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    context.sendBroadcast(new Intent("in.eltedor.receiver_refresh_user_info"));
                    return true;
                }
            });

            LogUtil.logError(TAG, "这个用户需要验签的订单：" + verifyFails);

            if (verifyFails != null && verifyFails.size() > 0) {
                for (final VerifyParams params : verifyFails) {
                    // Each stored row gets its own task on the shared pool, so the verifications
                    // run concurrently with no set order.
                    AsyncExecutor.execute3(new Runnable() {
                        @Override
                        public void run() {
                            ServiceData serviceData = requestVerify(context, params);
                            // The row is deleted for any non-null response other than -5,
                            // including other error statuses. A null response or -5 keeps the row
                            // for the next call. For the "SpeedinVIP" category, the broadcasting
                            // handler is passed to refreshToken.
                            if (serviceData != null && serviceData.getStatus() != -5) {
                                dbUtils.deleteVerifyFail(userId, params.getOrderId());
                                if ("SpeedinVIP".equalsIgnoreCase(params.getCategory())) {
                                    ServiceApi serviceApi = new ServiceApi();
                                    //刷新用户信息
                                    serviceApi.refreshToken(context, handler);
                                }
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * 异步请求，每次只能验证指定订单
     */
    public static void verifyOrderAsync(final Context context, final long userId, final long orderId, final Handler handler) {
        // With no handler, nothing happens. Invalid arguments get 12291 at once, without touching
        // the database.
        if (handler != null) {
            if (context != null && userId > 0 && orderId > 0) {
                AsyncExecutor.execute3(new Runnable() {
                    @Override
                    public void run() {
                        Message message = handler.obtainMessage();
                        DbUtils dbUtils = new DbUtils(context, Constants.DB_PATH_FORMAT);
                        // Reply codes: 12289 means no stored row for this order, 12290 means
                        // verified and removed, and 12291 means the request failed or returned -5.
                        VerifyParams verifyParams = dbUtils.getVerifyFail(context, userId, orderId);

                        if (verifyParams != null) {
                            ServiceData data = requestVerify(context, verifyParams);
                            if (data != null && data.getStatus() != -5) {
                                dbUtils.deleteVerifyFail(userId, verifyParams.getOrderId());
                                message.what = 12290;
                            } else {
                                message.what = 12291;
                            }
                        } else {
                            message.what = 12289;
                        }
                        handler.sendMessage(message);
                    }
                });
            } else {
                handler.sendEmptyMessage(12291);
            }
        }
    }

    /**
     * 功能：
     * 请求vip商品，同时刷新本地的商品列表，保存最近刷新的时间
     */
    public static void loadVipCategory(final int page, final Context context) {
        // page applies only to the goods request. The category list is always read from page 1
        // with up to 10 entries.
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                //根类目
                ServiceApi serviceApi = new ServiceApi();
                RepMsg rootCategory = serviceApi.getRootCategory(context, "SpeedinVIP");

                LogUtil.logError(TAG, "rootCategory:" + rootCategory);
                // The root always comes from the service here, unlike
                // CategoryUtils.loadRootCategory, which first tries the id stored in the session.
                if (rootCategory.getState() == 1) {
                    long rootId = rootCategory.getLongA();
                    ServiceData serviceData = null;
                    Map<String, Object> params = new HashMap<>();
                    params.put("page", 1);
                    params.put("pageSize", 10);
                    params.put("parentCategoryId", rootId);
                    params.put("time", TimeUtil.now());
                    params.put("lang", DeviceInfo.getLocale(context));
                    serviceData = serviceApi.fetchServiceData(context, ServicePath.UrlTypeEnum.CategoryList, params);

                    // 保存套餐类目
                    if (serviceData != null && serviceData.getStatus() == 1
                            && serviceData.getFields() != null && serviceData.getFields().getCategorys() != null
                            && serviceData.getFields().getCategorys().size() > 0) {
                        // The first child category is saved as JSON, and its goods are then
                        // fetched on this same worker thread.
                        String key = "vip_goods_category_info";
                        String json = JsonUtils.toJson2(serviceData.getFields().getCategorys().get(0));
                        VpnUtils.putStringPref(context, key, json);
                        loadVipGoods(serviceData.getFields().getCategorys().get(0).getCategoryId(), page, context);
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread with 30 goods per page. The goods JSON and the current time are
     * written only for a non-empty list, so a failed or empty response keeps the previous cache
     * and timestamp.
     */
    private static void loadVipGoods(long categoryId, int page, Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pageSize", 30);
        params.put("categoryId", categoryId);
        params.put("time", TimeUtil.now());
        ServiceApi serviceApi = new ServiceApi();
        ServiceData shopData = serviceApi.fetchServiceDataParsedByC(context, ServicePath.UrlTypeEnum.GoodsList, params);
        if (shopData != null && shopData.getStatus() == 1) {
            Fields fields = shopData.getFields();
            if (fields != null && fields.getGoods() != null) {
                List<Goods> goods = fields.getGoods();
                LogUtil.logError(TAG, "goods:" + goods);
                if (goods != null && goods.size() > 0) {
                    LogUtil.logError(TAG, "请求vip商品成功");
                    VpnUtils.putStringPref(context, "local_vip_goods", JsonUtils.toJson2(goods));
                    VpnUtils.putLongPref(context, "last_time_local_vip_goods", System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * 后台静默拉取商城数据
     */
    public static void loadShopHome(final Context context) {
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                // Sends an empty parameter map, plus the tag string that fetchServiceDataWithTag
                // takes.
                ServiceData shopData = new ServiceApi().fetchServiceDataWithTag(context, ServicePath.UrlTypeEnum.ShopHome, new HashMap(1), "打开商城");
                LogUtil.logError(TAG, "shop data:" + shopData);
                if (shopData != null && shopData.getStatus() == 1
                        && shopData.getFields() != null && shopData.getFields().getBlocks() != null 
                        && shopData.getFields().getBlocks().size() > 0) {
                    // Shop blocks are stored encrypted, while the VIP goods above are stored as
                    // plain JSON.
                    VpnUtils.putStringPref(context, "local_shop_home",
                            VpnUtils.encryptText(JsonUtils.toJson2(shopData.getFields().getBlocks()), false));
                }
            }
        });
    }

    /**
     * 功能：更新支付渠道
     */
    public static void loadPayResource(final Context context) {
        if (UserSession.getInstance().isLoggedIn(context)) {
            // Skips the fetch unless isOver24Hours accepts the stored time. With no stored value,
            // 0 is passed.
            long last = VpnUtils.getLongPref(context, "key_pay_resource_update", 0L);
            if (!VpnUtils.isOver24Hours(last))
                return;

            AsyncExecutor.execute3(new Runnable() {
                @Override
                public void run() {
                    final Map<String, Object> params = new HashMap<>(0);
                    params.put("userId", UserSession.getInstance().getUserId(context));
                    params.put("token", UserSession.getInstance().getToken(context));
                    params.put("edition", "MAJOR");

                    ServiceData resData = new ServiceApi().fetchServiceData(context,
                            ServicePath.UrlTypeEnum.PayResource, params);
                    if (resData != null && resData.getStatus() == 1 && resData.getFields() != null) {
                        // The configuration is saved only for status 1 with non-null fields.
                        LoginUtil.savePayConfig(context, resData.getFields());
                    }
                }
            });
        }
    }
}
