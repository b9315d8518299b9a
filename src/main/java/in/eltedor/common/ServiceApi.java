/*
 * Wraps the app's server calls: each request builds a parameter map, posts it through the
 * ApiHttpClient in requester to a URL from ServicePath.buildUrl, and parses the returned text with
 * JsonUtils into ServiceData or another entity class. The plain fetch methods block the calling
 * thread and return the parsed object, and callers treat a null result as a failed call. The load,
 * refresh and update methods hand that work to AsyncExecutor.execute3 and report back by writing
 * VpnUtils preferences and the UserSession singleton, by sending a broadcast, or through a Handler
 * that delivers a Message or listener callback on the thread that created it. Methods that build
 * their own Handler must be called from a thread with a Looper, and the what codes differ from
 * method to method, so each caller has to read them by that method's own scheme.
 */
package in.eltedor.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.evtatix.inesdk.sdkEntity.ConnectParam;

import in.eltedor.callback.CartNumListener;
import in.eltedor.callback.FlatListener;
import in.eltedor.callback.RespListener;
import in.eltedor.common.http.ApiHttpClient;
import in.eltedor.common.util.AnalyticsHelper;
import in.eltedor.common.util.AppStateUtils;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.ServicePath.UrlTypeEnum;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.entity.Cart;
import in.eltedor.entity.CartGoods;
import in.eltedor.entity.MessageDetail;
import in.eltedor.entity.RepMsg;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.ShareMsgData;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户端服务器交互
 */
public class ServiceApi {
    private final String logTag = ServiceApi.class.getSimpleName();
    /**
     * One client per ServiceApi instance; methods below use it both on the caller's thread and
     * from worker Runnables, while several Runnables build a fresh ServiceApi and so use a
     * separate client.
     */
    private ApiHttpClient requester = null;

    public ServiceApi() {
        requester = new ApiHttpClient();
    }

    /**
     * 从服务器获取数据，并转化为 ServiceData 类型
     * @param context 上下文对象
     * @param urlType 请求类型
     * @param params 请求参数
     * @return 转化为 ServiceData 类型的数据
     */
    public ServiceData fetchServiceData(Context context, UrlTypeEnum urlType
            , @NonNull Map<String, Object> params) {
        // Blocking request: the raw response text from postRaw goes straight to
        // JsonUtils.fromJson2 with no HTTP state check here, so callers such as updateAuthority,
        // refreshToken and getRootCategory judge success from the parsed status field.
        LogUtil.logVerbose(logTag, "调用" + urlType + "接口");
        String data = requester.postRaw(ServicePath.buildUrl(context, urlType), params);
        LogUtil.logError(logTag, urlType + "接口 服务器返回来的数据：" + data);
        return JsonUtils.fromJson2(data, ServiceData.class);
    }

    /**
     * Same parse path as fetchServiceData, but the caller supplies the full URL instead of a
     * UrlTypeEnum; fetchClientConfig uses it after building the URL itself.
     */
    public ServiceData fetchServiceDataByUrl(String url, @NonNull Map<String, Object> params) {
        String data = requester.postRaw(url, params);
        LogUtil.logError(logTag, url + "接口 服务器返回来的数据：" + data);
        return JsonUtils.fromJson2(data, ServiceData.class);
    }

    /**
     * Generic form of fetchServiceData: the response text is parsed into whatever class clazz
     * names, so the caller picks the entity type.
     */
    public <T> T fetchAs(Context context, UrlTypeEnum urlType, @NonNull Map<String, Object> params
            , Class<T> clazz) {
        LogUtil.logVerbose(logTag, "调用" + urlType + "接口");
        String data = requester.postRaw(ServicePath.buildUrl(context, urlType), params);
        LogUtil.logError(logTag, urlType + "接口 服务器返回来的数据：" + data);
        return JsonUtils.fromJson2(data, clazz);
    }

    /**
     * Like fetchAs, but posts to a URL the caller already built instead of one derived from a
     * UrlTypeEnum.
     */
    public <T> T fetchAsByUrl(Context context, String url, @NonNull Map<String, Object> params
            , Class<T> clazz) {
        LogUtil.logVerbose(logTag, "调用" + url + "接口");
        String data = requester.postRaw(url, params);
        LogUtil.logError(logTag, url + "接口 服务器返回来的数据：" + data);
        return JsonUtils.fromJson2(data, clazz);
    }

    /**
     * Parses into ShareMsgData; the three share loaders below call it on fresh ServiceApi
     * instances from worker threads.
     */
    public ShareMsgData fetchShareMsg(Context context, UrlTypeEnum urlType, Map<String, Object> params) {
        LogUtil.logVerbose(logTag, "调用" + urlType + "接口");
        String data = requester.postRaw(ServicePath.buildUrl(context, urlType), params);
        LogUtil.logError(logTag, urlType + "接口 服务器返回来的数据：" + data);
        return JsonUtils.fromJson2(data, ShareMsgData.class);
    }

    /**
     * 获取服务器返回的 RepMsg，并封装为 ServiceData
     * @param context 上下文对象
     * @param urlType 接口类型
     * @param params 请求参数
     * @param tag 请求标识
     * @return ServiceData 数据
     */
    public ServiceData fetchServiceDataWithTag(Context context, UrlTypeEnum urlType
            , @NonNull Map<String, Object> params, String tag) {
        // Unlike fetchServiceData this goes through postWithStats, which returns a RepMsg; the
        // body in getStrA is parsed only when getState equals HTTP_OK (200), so any other state
        // yields null, which login reports as 256.
        LogUtil.logVerbose(logTag, "调用" + urlType + "接口");
        ServiceData data = null;
        RepMsg result = requester.postWithStats(context, ServicePath.buildUrl(context, urlType), params, tag);
        if (result.getState() == HttpURLConnection.HTTP_OK) {
            data = JsonUtils.fromJson2(result.getStrA(), ServiceData.class);
        }
        return data;
    }

    /**
     * 请求服务器获取 RepMsg 对象。
     * @param context 上下文对象。
     * @param urlType 接口类型。
     * @param params 请求参数。
     * @return RepMsg 对象。
     */
    public RepMsg requestRepMsg(Context context, UrlTypeEnum urlType, Map<String, Object> params) {
        // Returns the RepMsg from postMsgDefault without parsing, so the caller reads state and
        // payload from it directly.
        return requester.postMsgDefault(ServicePath.buildUrl(context, urlType), params);
    }

    /**
     * 调用 ModuleControl（全局阀门控制） 接口
     * @param context 上下文对象
     */
    public void updateModuleControl(final Context context){
        // A null context returns at once, since every later step reads preferences or builds a URL
        // from it.
        if (context == null) return;
        // The whole refresh runs on a worker thread; the caller gets no return value and learns of
        // completion only through the broadcast sent at the end.
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                // module_control_version_flag holds the app version name stored after the last
                // successful fetch; when VpnUtils.isCurrentAccount returns false for it, every
                // switch is first forced off so old switches do not stay on while the request is
                // pending or if it fails.
                String moduleInfo = VpnUtils.getStringPref(context, "module_control_version_flag", "");
                if (!VpnUtils.isCurrentAccount(moduleInfo, context)){
                    VpnUtils.putBooleanPref(context, "social_share", false);
                    VpnUtils.putBooleanPref(context, "app_store_rate", false);
                    VpnUtils.putBooleanPref(context, "module_mall_cart", false);
                    VpnUtils.putBooleanPref(context, "mall_home_all_category", false);
                    VpnUtils.putBooleanPref(context, "module_stripe_name", false);
                    VpnUtils.putBooleanPref(context, "module_stripe_emial", false);
                    VpnUtils.putBooleanPref(context, "module_stripe_adress", false);
                    VpnUtils.putBooleanPref(context, "module_stripe_phone", false);
                    VpnUtils.putBooleanPref(context, "module_login_weixin", false);
                    VpnUtils.putBooleanPref(context, "module_app_vpn_praise", false);
                    VpnUtils.putBooleanPref(context, "module_app_vip_goods_google", false);
                    VpnUtils.putBooleanPref(context, "module_app_message", false);
                    VpnUtils.putBooleanPref(context, "module_app_social_share", false);
                    VpnUtils.putBooleanPref(context, "module_login_qq", false);
                    VpnUtils.putBooleanPref(context, "module_home_bottom_ads", false);
                    VpnUtils.putBooleanPref(context, "module_first_use_guide", false);
                    VpnUtils.putBooleanPref(context, "Module_more_lies", false);
                    VpnUtils.putBooleanPref(context, "module_video_child_nav", false);
                    VpnUtils.putBooleanPref(context, "module_common_ads", false);
                    VpnUtils.putBooleanPref(context, "module_third_login", false);
                    VpnUtils.putBooleanPref(context, "module_customer_service", false);
                }
                LogUtil.logVerbose(logTag, "调用 ModuleControl 接口");
                Map<String, Object> params = new HashMap<>();
                // 100000000 is passed as the default for the UMENG_CHANNEL lookup.
                params.put("promoPlatformCode",
                        AppStateUtils.getMetaString(context, "UMENG_CHANNEL", "100000000"));
                params.put("os", "ANDROID");
                params.put("clientVersion", DeviceInfo.getAppVersionName(context));
                params.put("time", DeviceInfo.getTimestamp());
                params.put("lang", DeviceInfo.getLocale(context)); // 地区编码
                params.put("edition", "MAJOR"); // 版本
                String data = requester.postRaw(
                        ServicePath.buildUrl(context, UrlTypeEnum.ModuleControl), params);
                LogUtil.logError(logTag, "ModuleControl 接口 服务器返回来的数据：" + data);
                ServiceData serviceData = JsonUtils.fromJson2(data, ServiceData.class);
                // A failed parse, a status other than 1 or a missing open list stops here, leaving
                // preferences as they are, including any all-off values just written, and sending
                // no broadcast.
                if (serviceData == null || serviceData.getStatus() != 1
                        || serviceData.getFields() == null
                        || serviceData.getFields().getOpen() == null) return;
                // Success time and version flag are written only after a usable response, so the
                // next call compares against this version.
                VpnUtils.putLongPref(context, "module_control_success_time", System.currentTimeMillis());
                VpnUtils.putStringPref(context, "module_control_version_flag",
                        DeviceInfo.getAppVersionName(context));
                // Every switch starts false and is turned on only when its key appears in the open
                // list, so a key the server omits is written back as off below.
                boolean show_app_store_rate = false;
                boolean show_cart = false;
                boolean show_category = false;
                boolean show_stripe_name = false;
                boolean show_stripe_adress = false;
                boolean show_stripe_email = false;
                boolean show_stripe_phone = false;
                boolean login_weixin = false;
                boolean show_app_vpn_paise = false;
                boolean show_vip_goods_google = false;
                boolean show_message = false;
                boolean show_social_share = false;
                boolean show_login_qq = false;
                boolean show_home_bottom_ads = false;
                boolean show_first_use_guide = false;
                boolean show_more_lines = false;
                boolean show_video_child = false;
                boolean show_common_ads = false;
                boolean showThird =false;
                boolean showCustomer = false; // 客服开关
                // Worked example: open = ["mall.cart", "shop.categoryId42", "guide"] sets
                // show_cart and show_first_use_guide, stores "42" under module_shop, and writes
                // false for every other switch; keys matched by no branch are ignored.
                for (String key : serviceData.getFields().getOpen()) {
                    if (TextUtils.equals(key, "appstore.rate")) {
                        show_app_store_rate = true;
                    } else if (TextUtils.equals(key, "mall.home.all.category")) {
                        show_category = true;
                    } else if (key.contains("shop.categoryId")) {
                        // A key that is exactly shop.categoryId has nothing past the prefix length
                        // and writes nothing; otherwise the first 15 characters are dropped, so
                        // shop.categoryId42 stores 42.
                        if (key.length() > "shop.categoryId".length()){
                            VpnUtils.putStringPref(context, "module_shop",
                                    key.substring("shop.categoryId".length()));
                        }
                    } else if (TextUtils.equals(key, "mall.cart")) {
                        show_cart = true;
                    } else if (TextUtils.equals(key, "stripe.email")) {
                        show_stripe_email = true;
                    } else if (TextUtils.equals(key, "stripe.name"))
                        show_stripe_name = true;
                    else if (TextUtils.equals(key, "stripe.adress"))
                        show_stripe_adress = true;
                    else if (TextUtils.equals(key, "stripe.phone"))
                        show_stripe_phone = true;
                    else if (TextUtils.equals(key, "wx.login"))
                        login_weixin = true;
                    else if (TextUtils.equals(key, "home.rating"))
                        show_app_vpn_paise = true;
                    else if (TextUtils.equals(key, "vip.change.pay.platform"))
                        show_vip_goods_google = true;
                    else if (TextUtils.equals(key, "message"))
                        show_message = true;
                    else if (TextUtils.equals(key, "social.share"))
                        show_social_share = true;
                    else if (TextUtils.equals(key, "qq.login"))
                        show_login_qq = true;
                    else if (TextUtils.equals(key, "home.bottom.ads"))
                        show_home_bottom_ads = true;
                    else if (TextUtils.equals(key, "guide"))
                        show_first_use_guide = true;
                    else if (TextUtils.equals(key, "morelines"))
                        show_more_lines = true;
                    else if (TextUtils.equals(key, "video.child.nav"))
                        show_video_child = true;
                    else if (TextUtils.equals(key, "ad"))
                        show_common_ads = true;
                    else if (TextUtils.equals(key, "third.party.login"))
                        showThird = true;
                    else if (TextUtils.equals(key, "mine.customer.service")) {
                        showCustomer = true;
                    }
                }
                // Each of these twenty switches is written on every successful response, so its
                // preference matches the server's list; social_share is touched only by the reset
                // block above.
                VpnUtils.putBooleanPref(context, "app_store_rate", show_app_store_rate);
                VpnUtils.putBooleanPref(context, "mall_home_all_category", show_category);
                VpnUtils.putBooleanPref(context, "module_mall_cart", show_cart);
                VpnUtils.putBooleanPref(context, "module_stripe_name", show_stripe_name);
                VpnUtils.putBooleanPref(context, "module_stripe_emial", show_stripe_email);
                VpnUtils.putBooleanPref(context, "module_stripe_adress", show_stripe_adress);
                VpnUtils.putBooleanPref(context, "module_stripe_phone", show_stripe_phone);
                VpnUtils.putBooleanPref(context, "module_login_weixin", login_weixin);
                VpnUtils.putBooleanPref(context, "module_app_vpn_praise", show_app_vpn_paise);
                VpnUtils.putBooleanPref(context, "module_app_vip_goods_google", show_vip_goods_google);
                VpnUtils.putBooleanPref(context, "module_app_message", show_message);
                VpnUtils.putBooleanPref(context, "module_app_social_share", show_social_share);
                VpnUtils.putBooleanPref(context, "module_login_qq", show_login_qq);
                VpnUtils.putBooleanPref(context, "module_home_bottom_ads", show_home_bottom_ads);
                VpnUtils.putBooleanPref(context, "module_first_use_guide", show_first_use_guide);
                VpnUtils.putBooleanPref(context, "Module_more_lies", show_more_lines);
                VpnUtils.putBooleanPref(context, "module_video_child_nav", show_video_child);
                VpnUtils.putBooleanPref(context, "module_common_ads", show_common_ads);
                VpnUtils.putBooleanPref(context, "module_third_login", showThird);
                VpnUtils.putBooleanPref(context, "module_customer_service", showCustomer);
                // 发送刷新消息
                context.sendBroadcast(new Intent("in.eltedor.module_control"));
            }
        });
    }

    /**
     * 开启子线程请求分享数据。
     */
    public void loadShareMsg(Context context){
        // Fetches shareType 1 in the background; the cached JSON in share_msg_string and its time
        // are replaced only when the server returns status 1 with a non-empty info list, so a
        // failure keeps the previous cache.
        LogUtil.logWarn(logTag, "SplashActivity 开启子线程请求分享数据");
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", UserSession.getInstance().getUserId(context)); // 用户ID
                params.put("token", UserSession.getInstance().getToken(context));   // 用户登录的token
                params.put("time", DeviceInfo.getTimestamp());
                params.put("lang", DeviceInfo.getLocale(context)); // 地区编码
                params.put("shareType", 1);
                // A fresh ServiceApi, and so a fresh ApiHttpClient, is made for this request
                // rather than reusing requester.
                ServiceApi api = new ServiceApi();
                ShareMsgData result = api.fetchShareMsg(context, UrlTypeEnum.ShareMsg, params);
                // Only the info list is serialized back with toJson2, so the cache holds that list
                // rather than the whole response.
                if (result != null && result.getStatus() == 1
                        && result.getFields() != null && result.getFields().getInfo() != null
                        && result.getFields().getInfo().size() > 0){
                    VpnUtils.putStringPref(context, "share_msg_string",
                            JsonUtils.toJson2(result.getFields().getInfo()));
                    VpnUtils.putLongPref(context, "share_msg_success_time", System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * 开启子线程请求每日分享数据。
     */
    public void loadEveryDayShareMsg(Context context){
        // Same flow as loadShareMsg with shareType 2, cached under every_share_msg and
        // every_share_msg_success_time.
        LogUtil.logWarn(logTag, "开启子线程请求每日分享数据");
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", UserSession.getInstance().getUserId(context)); // 用户ID
                params.put("token", UserSession.getInstance().getToken(context));   // 用户登录的token
                params.put("time", DeviceInfo.getTimestamp());
                params.put("lang", DeviceInfo.getLocale(context)); // 地区编码
                params.put("shareType", 2);
                ServiceApi api = new ServiceApi();
                ShareMsgData result = api.fetchShareMsg(context, UrlTypeEnum.ShareMsg, params);
                if (result != null && result.getStatus() == 1
                        && result.getFields() != null && result.getFields().getInfo() != null
                        && result.getFields().getInfo().size() > 0){
                    VpnUtils.putStringPref(context, "every_share_msg",
                            JsonUtils.toJson2(result.getFields().getInfo()));
                    VpnUtils.putLongPref(context, "every_share_msg_success_time", System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * 开启子线程请求最新活动分享数据。
     */
    public void loadActivityShareMsg(Context context){
        // Same flow as loadShareMsg with shareType 3, cached under activity_share_msg and
        // activity_share_msg_success_time.
        LogUtil.logWarn(logTag, "开启子线程请求最新活动分享数据");
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", UserSession.getInstance().getUserId(context)); // 用户ID
                params.put("token", UserSession.getInstance().getToken(context));   // 用户登录的token
                params.put("time", DeviceInfo.getTimestamp());
                params.put("lang", DeviceInfo.getLocale(context)); // 地区编码
                params.put("shareType", 3);
                ServiceApi api = new ServiceApi();
                ShareMsgData result = api.fetchShareMsg(context, UrlTypeEnum.ShareMsg, params);
                if (result != null && result.getStatus() == 1
                        && result.getFields() != null && result.getFields().getInfo() != null
                        && result.getFields().getInfo().size() > 0){
                    VpnUtils.putStringPref(context, "activity_share_msg",
                            JsonUtils.toJson2(result.getFields().getInfo()));
                    VpnUtils.putLongPref(context, "activity_share_msg_success_time",
                            System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * 调用测速地址接口，并存储。
     * @param context 上下文对象
     * @param urlType 接口参数。
     */
    public void refreshSpeedUrl(final Context context, final UrlTypeEnum urlType){
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                LogUtil.logError(logTag, "调用测速地址接口");
                // Posts with a null parameter map, unlike the other requests here, and the whole
                // raw response is what gets stored below.
                String data = requester.postRaw(ServicePath.buildUrl(context, urlType), null);
                LogUtil.logError(logTag, "测速地址 接口 服务器返回来的数据：" + data);
                // An empty or null body is skipped before parsing, so nothing is stored and the
                // next-update time is left unchanged.
                if (!TextUtils.isEmpty(data)){
                    ServiceData result = JsonUtils.fromJson2(data, ServiceData.class);
                    if (result != null && result.getStatus() == 1
                            && result.getFields() != null) {
                        // speed_url_download_time holds a future deadline rather than the fetch
                        // time: a fetch at time t stores t + 86400000 ms, and it is set only
                        // together with a saved body.
                        VpnUtils.putStringPref(context, "speed_url", data);
                        // 下次更新时间：一天后
                        VpnUtils.putLongPref(context, "speed_url_download_time",
                                System.currentTimeMillis() + 86400000L);
                    }
                }
            }
        });
    }

    /**
     * 获取广告接口
     * @param context 上下文对象
     * @param params 包含广告参数的Map对象
     * @return 封装后的 RepMsg 对象
     */
    private RepMsg requestFlatAd(Context context, Map<String, Object> params) {
        // Runs on a worker thread from loadAds and blocks on the request; the RepMsg carries the
        // position in strA so the listener can tell which slot finished, with state 1 only when
        // the server returned status 1 and 0 otherwise.
        RepMsg msg = new RepMsg();
        LogUtil.logVerbose(logTag, "调用 AppFlat 接口");
        msg.setState(0);
        String key = (String) params.get("position");
        msg.setStrA(key);
        // Reads the same map entry as key; loadAds always puts a non-empty position, so the switch
        // below never receives null.
        String position = (String) params.get("position");
        String data = requester.postRaw(ServicePath.buildUrl(
                context, UrlTypeEnum.AppFlat), params);
        LogUtil.logError(logTag, "AppFlat 服务器返回来的数据：" + data);
        // An empty body leaves state at 0, stores nothing and does not mark the position, so a
        // later loadAds call asks for it again.
        if (!TextUtils.isEmpty(data)) {
            ServiceData result = JsonUtils.fromJson2(data, ServiceData.class);
            if (result != null && result.getStatus() == 1) {
                String saveKey = "";
                msg.setState(1);
                // Each case label is a constant string, for example 200 + "" is "200"; a position
                // with no case leaves saveKey empty, so its response is not cached, though it is
                // still marked checked.
                switch (position){
                    case 200 + "": // "200" 个人中心广告位
                        saveKey = "user_info_banner";
                        LogUtil.logVerbose(logTag, "保存banner换量json" + data);
                        break;
                    case 600 + "": // "600" 首页广告位
                        saveKey = "home_page_ad";
                        LogUtil.logVerbose(logTag, "保存首页广告位换量json" + data);
                        break;
                    case 700 + "": // "700" 商城首页广告位
                        saveKey = "store_page_ad";
                        LogUtil.logVerbose(logTag, "保存首页广告位换量json" + data);
                        break;
                    case 800 + "": // "800" 首页签到广告位
                        saveKey = "home_check_ad";
                        LogUtil.logVerbose(logTag, "保存首页签到广告位换量json" + data);
                        break;
                    case 900 + "": // "900" 线路页头部广告位
                        saveKey = "lines_top_ad";
                        LogUtil.logVerbose(logTag, "保存线路页头部广告位换量json" + data);
                        break;
                    case 1000 + "": // "1000" 断开VPN广告位
                        saveKey = "home_stop_vpn_ad"; // 断网广告位
                        LogUtil.logVerbose(logTag, "保存断开VPN广告位换量json" + data);
                        break;
                    case 1100+ "": // "1100" 首页视频标签广告位
                        saveKey = "home_tab_video_ad";
                        LogUtil.logVerbose(logTag, "保存断开VPN广告位换量json" + data);
                        break;
                    case 1400+ "": // "1400" VIP 头部广告位
                        saveKey = "vip_page_head_ad";
                        LogUtil.logVerbose(logTag, "保存VIP头部广告位换量json" + data);
                        break;
                    case 1500+ "": // "1500" HOME主页轮播
                        saveKey = "home_cycler_ad";
                        break;
                    case 1700+"":
                        saveKey = "lines_top_unLogin_ad";
                        break;
                    case 1800+"":
                        saveKey = "module_app_home_mid_ad";
                        break;
                    case 1900+"":
                        saveKey = "module_app_home_suspend_ad";
                }
                // The cached value is the full response JSON for that slot, replacing whatever was
                // stored there.
                if (!TextUtils.isEmpty(saveKey))
                    VpnUtils.putStringPref(context, saveKey, data);
                // Marking happens only after status 1, which is what lets loadAds skip this
                // position while UserSession still counts it as recent.
                UserSession.getInstance().markChecked(position);
            } else {
                msg.setState(0);
            }
        }
        return msg;
    }

    /**
     * 获取广告接口，可批量请求。
     * 已经获取过的已保存的广告数据将不会重复请求。
     */
    public void loadAds(final Context context, List<String> allPosition, final FlatListener listener){
        // Nothing happens, and the listener is never called, for a null context or an empty list.
        if (context == null || allPosition == null || allPosition.size() <= 0) return;
        List<String> positions = new ArrayList<>();
        // Drops empty strings, positions UserSession reports as recently checked, and duplicates,
        // so ["600", "600", ""] becomes ["600"]. The check runs now while marking happens only
        // after a successful reply, so two calls made before the first reply both request the same
        // position.
        for (String item : allPosition) {
            if (!TextUtils.isEmpty(item)
                    && !UserSession.getInstance().isCheckedRecently(item)
                    && !positions.contains(item)) {
                positions.add(item);
            }
        }
        // If every position was filtered out the method returns without any callback.
        if (positions.size() <= 0) return;
        // The Handler binds to the calling thread's Looper, so this method must be called from a
        // thread that has one; onRefreshAds then runs on that thread once per requested position.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    // 257 is the only what value posted below; the RepMsg state and the position
                    // it carries are passed on unchanged.
                    case 257:
                        RepMsg result = (RepMsg) msg.obj;
                        if (listener != null) listener.onRefreshAds(result.getState(), result.getStrA());
                        break;
                }
                return true;
            }
        });
        for (final String position : positions) {
            // A separate map per position is needed because each Runnable keeps its own reference
            // and may run after the loop has moved on.
            final Map<String, Object> params = new HashMap<>();
            LogUtil.logError(logTag, String.valueOf("请求广告position:" + position));
            params.put("page", "1");
            params.put("pageSize", "50");
            params.put("time", DeviceInfo.getTimestamp());
            // userId and token are added only for a logged-in user; other requests carry just the
            // paging, time, position, os and edition fields.
            if (LoginUtil.isLoggedIn(context)){
                params.put("userId", UserSession.getInstance().getUserId(context)); // 用户ID
                params.put("token", UserSession.getInstance().getToken(context));   // 用户登录的token
            }
            params.put("position", position);
            params.put("os", "ANDROID");
            params.put("edition", "MAJOR");
            // A copy without token is logged so the token stays out of the log output.
            Map<String, Object> logParams = new HashMap<>(params);
            logParams.remove("token");
            LogUtil.logError(logTag, "请求广告参数：" + logParams);
            // Each position is requested in its own task and reported through its own message.
            AsyncExecutor.execute3(new Runnable() {
                @Override
                public void run() {
                    RepMsg msg = requestFlatAd(context, params);
                    Message message = handler.obtainMessage();
                    message.what = 257;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * 获取广告接口
     */
    public void loadAd(final Context context, String position, final FlatListener listener){
        // Wraps one position in a list, so it gets the same filtering as loadAds: an empty or
        // recently checked position produces no request and no callback.
        List<String> positions = new ArrayList<>();
        positions.add(position);
        loadAds(context, positions, listener);
    }

    /**
     * 调用接口，尝试更新VPN权限
     * @param context 上下文对象。
     */
    public void updateAuthority(Context context){
        // Blocks the calling thread; login calls it from its worker thread. Only status 1 saves
        // the fields through LoginUtil.saveVpnAuthority.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserSession.getInstance().getUserId(context));
        params.put("token", UserSession.getInstance().getToken(context));
        ServiceData data = fetchServiceData(context, UrlTypeEnum.ElteDorAuthority, params);
        if (data != null && data.getStatus() == 1){
            LoginUtil.saveVpnAuthority(context, data.getFields());
            // Stores a deadline one minute ahead: a success at time t writes t + 60000 ms. A
            // failed call leaves both the authority and this deadline unchanged.
            VpnUtils.putLongPref(context, "next_time_authority_update",
                    System.currentTimeMillis() + 60000L);
        }
    }

    /**
     * 获取免费用户VPN权限。
     */
    public ConnectParam requestFreeConnectParam(Context context) {
        // Blocking; sends the MAC address read through the application context and returns the
        // ConnectParam from saveFreeVpnAuthority only on status 1, otherwise null.
        Map<String, Object> params = new HashMap<>();
        params.put("mac", DeviceInfo.getMacAddress(context.getApplicationContext()));
        ServiceData data = fetchServiceData(context, UrlTypeEnum.FreeAuthority, params);
        if (data != null && data.getStatus() == 1){
            return LoginUtil.saveFreeVpnAuthority(context, data.getFields());
        }
        return null;
    }

    /**
     * 登录接口（请求成功后，发送消息处理回调）
     * @param context 上下文对象。
     * @param uName 用户名。
     * @param uPasswd 密码。
     * @param loginType 登录类型。
     * @param handler 处理回调结果的Handler。
     */
    public void login(final Context context, final String uName, final String uPasswd
            , final int loginType, final Handler handler){
        // The whole login runs on a worker thread and ends by posting exactly one Message to
        // handler, whose arg1 echoes loginType.
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                // The user name is stored before the request is made, so it is kept even when the
                // login fails.
                VpnUtils.putStringPref(context, "login_user_name", uName);
                ServiceApi api = new ServiceApi();
                Map<String, Object> params = LoginUtil.buildLoginParams(context, uName, uPasswd, loginType + "");
                // Null unless the HTTP state was 200 and the body parsed, which becomes what = 256
                // below.
                ServiceData result = api.fetchServiceDataWithTag(context, UrlTypeEnum.UserLogin, params, "用户登录");
                Message msg = handler.obtainMessage();
                if (result != null){
                    // Statuses 1 and 119 both take the success path; any other server status is
                    // only passed on to the handler.
                    if (result.getStatus() == 1
                            || result.getStatus() == 119){
                        LoginUtil.saveLoginInfo(context, result.getFields(), uPasswd);
                        // For a VIP account the authority refresh runs here, blocking this worker
                        // thread before the handler hears of the result.
                        if (result.getFields().isVip()){
                            updateAuthority(context.getApplicationContext());
                        }
                        long userId = UserSession.getInstance().getUserId(context);
                        // Analytics login and push aliasing use the user id saved by saveLoginInfo
                        // just above, so they are skipped while that id is not positive.
                        if (userId > 0) {
                            SensorsDataAPI.sharedInstance(context).login(String.valueOf(userId));
                            // The alias result is ignored by the empty callback.
                            PushAgent.getInstance(context).addAlias(String.valueOf(userId),
                                    "SpeedInId", new UTrack.ICallBack() {
                                @Override
                                public void onMessage(boolean b, String s) {
                                }
                            });
                            VpnUtils.bindPushAlias(context);
                        }
                    }
                    // what is the raw server status, such as 1 or 119 on success, and obj the
                    // server message.
                    msg.what = result.getStatus();
                    msg.obj = result.getMsg();
                } else {
                    // 256 marks a missing parsed response; obj stays unset in this case.
                    msg.what = 256;
                }
                msg.arg1 = loginType;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 刷新token等信息
     * @param context 上下文对象
     * @param handler 处理回调信息的handler。若处理成功，则msg.what为1；
     *                若登录过期，则msg.what为-5；
     *                若失败，则msg.what为-1。
     */
    public void refreshToken(final Context context, final Handler handler){
        // A null context returns without sending anything, so a handler waiting for a result gets
        // no message.
        if (context == null) return;
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", UserSession.getInstance().getUserId(context));
                params.put("lang", DeviceInfo.getLocale(context));
                params.put("token", UserSession.getInstance().getToken(context));
                ServiceData result = new ServiceApi().fetchServiceData(context, UrlTypeEnum.Refresh, params);
                // Starts at -1 so a null response or any status other than 1 or -5 is reported as
                // failure.
                int handleResult = -1;
                if (result != null){
                    if (result.getStatus() == 1){
                        // An empty string is passed as the third argument here, where login
                        // passes the password.
                        LoginUtil.saveUserInfo(context, result.getFields(), "");
                        AnalyticsHelper.registerSensorsSuperProperties(context);
                        handleResult = 1;
                        LogUtil.logError(logTag, "得到的刷新信息：" + result);
                    } else if (result.getStatus() == -5){
                        handleResult = -5;
                    }
                }
                // handler may be null, in which case the refresh still updates local state but
                // reports nothing; only the code in what is sent.
                if (handler != null) handler.sendEmptyMessage(handleResult);
            }
        });
    }

    /**
     * 检测更新
     * @param context 上下文对象
     * @param handler 处理回调信息的handler。若处理成功，则msg.what为1，
     *                msg.obj为ServiceData对象；若失败，则msg.what为256。
     */
    public void checkUpdate(final Context context, final Handler handler){
        // A null context returns without any message.
        if (context == null) return;
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("clientVersion", DeviceInfo.getAppVersionName(context));
                params.put("os", "ANDROID");
                params.put("time", DeviceInfo.getTimestamp());
                params.put("edition", "MAJOR");
                ServiceData result = new ServiceApi().fetchServiceData(context, UrlTypeEnum.CheckUpdate, params);
                if (handler != null){
                    Message msg = handler.obtainMessage();
                    // what = 1 means only that a response was parsed; the server status inside obj
                    // is not checked here, so the handler must read it. 256 means nothing was
                    // parsed.
                    if (result != null){
                        msg.what = 1;
                        msg.obj = result;
                    } else {
                        msg.what = 256;
                    }
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 获取商品根分类ID。
     *
     * @param context        上下文对象。
     * @param rootCategoryId 商品根分类名称
     * @return 根分类ID。
     * 当 {@link RepMsg#getState()} 返回 1 时，则成功，否则失败。
     */
    public RepMsg getRootCategory(Context context, String rootCategoryId) {
        // Blocking lookup. Result codes: 8193 for a null or empty name, 1 with the id in longA on
        // success, the server status and message when it is not 1, and 4097 when no response was
        // parsed.
        RepMsg msg = new RepMsg();
        if (null == rootCategoryId || rootCategoryId.length() == 0) {
            msg.setState(8193);
        } else {
            // rootCatId 0 and type -1 mean no cached value and no cache slot; names other than the
            // two cases below keep these and always go to the server.
            long rootCatId = 0;
            byte type = -1;
            // SpeedinVIP reads its cached id from getTrafficLimit and SpeedinGoods from
            // getTrafficUsed, and a positive cached value answers without a request.
            switch (rootCategoryId) {
                case "SpeedinVIP":
                    rootCatId = UserSession.getInstance().getTrafficLimit();
                    type = 0;
                    break;
                case "SpeedinGoods":
                    rootCatId = UserSession.getInstance().getTrafficUsed();
                    type = 1;
                    break;
            }
            // Only a positive cached id counts; 0 or below falls through to the request.
            if (rootCatId > 0) {
                msg.setState(1);
                msg.setLongA(rootCatId);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("rootCategoryName", rootCategoryId);
                ServiceData result = fetchServiceData(context, UrlTypeEnum.RootCategory, params);
                if (result != null) {
                    if (result.getStatus() == 1) {
                        // Status 1 with missing fields or an id of 0 or below sets neither state
                        // nor longA, so the RepMsg keeps its initial values and is not reported as
                        // state 1.
                        if (result.getFields() != null && result.getFields().getRootCategoryId() > 0) {
                            rootCatId = result.getFields().getRootCategoryId();
                            // The fetched id is written back to the slot chosen by type, so the
                            // next call for the same name skips the request; type -1 matches no
                            // case and caches nothing.
                            switch (type) {
                                case 0:
                                    UserSession.getInstance().setTrafficLimit(rootCatId);
                                    break;
                                case 1:
                                    UserSession.getInstance().setTrafficUsed(rootCatId);
                                    break;
                            }
                            msg.setState(1);
                            msg.setLongA(rootCatId);
                        }
                    } else {
                        msg.setState(result.getStatus());
                        msg.setStrA(result.getMsg());
                    }
                } else {
                    msg.setState(4097);
                }
            }
        }
        return msg;
    }

    /**
     * 接口请求方法
     *
     * @param context 用于获取一些常量信息
     * @param url     接口类型
     * @param params  请求参数
     * @return 根据接口文档返回 ServiceData 对象
     */
    public ServiceData fetchServiceDataParsedByC(Context context, UrlTypeEnum url
            , @NonNull Map<String, Object> params) {
        // Same request and logging as fetchServiceData; only the parsing differs, going through
        // fromJsonWithPropertyValueAdapter.
        LogUtil.logVerbose(logTag, "调用" + url + "接口");
        String data = requester.postRaw(ServicePath.buildUrl(
                context, url), params);
        LogUtil.logError(logTag, url + "接口 服务器返回来的数据：" + data);
        return JsonUtils.fromJsonWithPropertyValueAdapter(data, ServiceData.class);
    }

    /**
     * 接口请求方法，适用金额类接口
     *
     * @param context 用于获取一些常量信息
     * @param url     接口类型
     * @param params  请求参数
     * @return 根据接口文档返回 ServiceData 对象
     */
    public ServiceData fetchServiceDataParsedByD(Context context, UrlTypeEnum url
            , @NonNull Map<String, Object> params) {
        // Same as fetchServiceData apart from parsing with fromJsonWithPayDataAdapter.
        LogUtil.logVerbose(logTag, "调用" + url + "接口");
        String data = requester.postRaw(ServicePath.buildUrl(
                context, url), params);
        LogUtil.logError(logTag, url + "接口 服务器返回来的数据：" + data);
        return JsonUtils.fromJsonWithPayDataAdapter(data, ServiceData.class);
    }

    /**
     * 获取ServiceData数据。
     * 接口请求方法，适用商品优惠类接口
     *
     * @param context 用于获取一些常量信息
     * @param url     接口类型
     * @param params  请求参数
     * @return 根据接口文档返回 ServiceData 对象
     */
    public ServiceData fetchServiceDataParsedByE(Context context, UrlTypeEnum url
            , @NonNull Map<String, Object> params) {
        // Same as fetchServiceData apart from parsing with fromJsonWithPromotionAdapter.
        LogUtil.logVerbose(logTag, "调用" + url + "接口");
        String data = requester.postRaw(ServicePath.buildUrl(
                context, url), params);
        LogUtil.logError(logTag, url + "接口 服务器返回来的数据：" + data);
        return JsonUtils.fromJsonWithPromotionAdapter(data, ServiceData.class);
    }

    /**
     * 请求客户端服务器配置，并将信息保存到本地。
     * @param context 上下文对象
     * @param listener 服务器配置信息保存后的回调
     */
    public void fetchClientConfig(final Context context, final RespListener listener){
        // A null context returns with no callback.
        if (context == null) return;
        // Built on the calling thread, which must have a Looper; the listener runs there and
        // always gets an empty string as its message.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (listener != null){
                    switch (msg.what){
                        case 4097:
                            listener.onSuccess(msg.what, "");
                            break;
                        case 4098:
                            listener.onFailed(msg.what, "");
                            break;
                        case 4099:
                            listener.onNoUpdate(msg.what, "");
                            break;
                    }
                }
                return true;
            }
        });
        // 每天最多请求一次
        if (System.currentTimeMillis() > VpnUtils.getLongPref(context, "req_client_cfg_info_time", 0L)
                + 86400 * 1000){
            // Reached only when more than 86400 * 1000 = 86,400,000 ms (one day) have passed since
            // req_client_cfg_info_time, which defaults to 0, so the first call always fetches.
            AsyncExecutor.execute3(new Runnable() {
                @Override
                public void run() {
                    // Defaults to 4098, so a null response or a status other than 1 reports
                    // onFailed.
                    int what = 4098;
                    // Like every request, this goes to the server host set in server_dynamic_host.
                    String url = ServicePath.buildUrl(context, UrlTypeEnum.ClientConf);
                    Map<String, Object> params = new HashMap<>();
                    params.put("os", "ANDROID");
                    ServiceData data = fetchServiceDataByUrl(url, params);
                    if (data != null){
                        // Status 1 counts as success and stamps the time even when fields is null,
                        // so that case also waits a day before the next request.
                        if (data.getStatus() == 1){
                            if (data.getFields() != null){
                                LoginUtil.saveServiceConfig(context, data.getFields());
                            }
                            VpnUtils.putLongPref(context, "req_client_cfg_info_time", System.currentTimeMillis());
                            what = 4097;
                        }
                    }
                    handler.sendEmptyMessage(what);
                }
            });
        } else {
            // Within the one-day window onNoUpdate still goes through the handler, so it arrives
            // on a later turn of the looper, not before this method returns.
            handler.sendEmptyMessage(4099);
        }
    }

    /**
     * 调用接口，尝试绑定第三方账号。
     * @param context 上下文对象。
     * @param params 调用接口的参数。
     */
    public void bindAccount(final Context context, final Map<String, Object> params
            , final Handler handler){
        // Posts the caller's params map as given; the handler receives the server status in what
        // and its message in obj, or 4097 in what when no response was parsed.
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                ServiceData data = fetchServiceData(context, UrlTypeEnum.BindAccount, params);
                Message msg = handler.obtainMessage();
                if (data != null){
                    msg.what = data.getStatus();
                    msg.obj = data.getMsg();
                } else {
                    msg.what = 4097;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 调用推送注册接口
     * @param context 上下文对象
     * @param params 接口需要的参数
     * @param pushProvider 推送类型。JPUSH等。
     */
    public void registerPush(final Context context, final Map<String, Object> params
            , final String pushProvider){
        // Nothing is reported to the caller; the only local effect is the j_push_updata_id_success
        // flag, set when a JPUSH registration (matched case-insensitively) gets status 1, while
        // other providers change nothing locally.
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                ServiceData result = fetchServiceData(context, UrlTypeEnum.PushRegisterId, params);
                if (result != null && result.getStatus() == 1){
                    if ("JPUSH".equalsIgnoreCase(pushProvider)){
                        VpnUtils.putBooleanPref(context, "j_push_updata_id_success", true);
                    }
                }
            }
        });
    }

    /**
     * 上传 FCM token
     * @param context 上下文对象
     * @param type 上传地址。
     */
    public void uploadFcmToken(Context context, UrlTypeEnum type){
        // Blocks the calling thread for the request, unlike the load methods that go through
        // AsyncExecutor.
        Long userId = UserSession.getInstance().getUserId(context);
        String token = VpnUtils.getStringPref(
                context, "fcm_token", "");
        LogUtil.logWarn(logTag, "调用FCM推送上传接口 userId === " + userId);
        // Needs both a positive user id and a stored fcm_token, otherwise nothing is sent; the
        // outcome is only logged, never stored or retried.
        if (userId > 0 && !TextUtils.isEmpty(token)){
            Map<String, Object> params = new HashMap<>();
            params.put("pushProvider", "FCM");
            params.put("userId", userId);
            params.put("registid", token);
            String data = requester.postRaw(ServicePath.buildUrl(
                    context, type), params);
            LogUtil.logError(logTag, "FCM上传 接口 服务器返回来的数据：" + data);
            ServiceData result = JsonUtils.fromJson2(data, ServiceData.class);
            if (result != null){
                LogUtil.logWarn(logTag, "FCM上传 接口 上传结果 status === " + result.getStatus()
                        + " msg === " + result.getMsg());
            } else {
                LogUtil.logError(logTag, "FCM上传 接口 网络请求失败");
            }
        }
    }

    /**
     * 请求消息列表。
     *
     * @param context 上下文对象。
     */
    public void loadMessages(final Context context) {
        // Runs in the background with no callback; its only effect is the unread count
        // VpnUtils.updateUnreadCount derives from the fetched list and the stored read ids.
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // Logged-in users send type 2 with credentials, others type 1 without them.
                if (UserSession.getInstance().isLoggedIn(context)) {
                    params.put("token", UserSession.getInstance().getToken(context));
                    params.put("userId", UserSession.getInstance().getUserId(context));
                    params.put("type", 2);
                } else {
                    params.put("type", 1);
                }
                // Only the first page of up to 100 messages is fetched, so the unread count covers
                // at most those 100.
                params.put("page", 1);
                params.put("pageSize", 100);
                params.put("time", DeviceInfo.getTimestamp());
                params.put("lang", DeviceInfo.getLocale(context));
                params.put("os", "ANDROID");
                ServiceData result = new ServiceApi().fetchServiceData(context, UrlTypeEnum.MyMessage, params);
                // The server status is not checked; any parsed response with a list updates the
                // count, and otherwise the stored count is left alone.
                if (result != null && result.getFields() != null
                        && result.getFields().getList() != null) {
                    List<MessageDetail> ls = result.getFields().getList();
                    List<Integer> readMsgIds = VpnUtils.getReadMessageIds(context);
                    VpnUtils.updateUnreadCount(context, ls, readMsgIds);
                }
            }
        });
    }

    /**
     * 请求购物车数量信息。获取成功后，将在消息回调中返回。
     * 若用户未登录，则什么都不执行。此方法在子线程中工作。
     *
     * @param context  上下文对象。
     * @param listener 购物车数量信息变更监听器。
     *                 当数量信息改变时，将通过此回调通知数量。
     */
    public void loadCartCount(final Context context, final CartNumListener listener) {
        // A user id of 0 or below or an empty token returns before any Handler is built, and the
        // listener is never called.
        if (UserSession.getInstance().getUserId(context) <= 0
                || TextUtils.isEmpty(UserSession.getInstance().getToken(context))) {
            return;
        }
        // Created on the calling thread, which must have a Looper; onNumChange runs there with the
        // total passed in arg1.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 4097:
                        if (listener != null)
                            listener.onNumChange(msg.arg1);
                        break;
                }
                return true;
            }
        });
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>(2);
                params.put("userId",
                        UserSession.getInstance().getUserId(context));
                params.put("token",
                        UserSession.getInstance().getToken(context));
                ServiceData result = fetchServiceData(context, UrlTypeEnum.CartList, params);
                // Only status 1 posts a message; a failed or non-1 response leaves the listener
                // silent, so any count shown earlier stays.
                if (result != null && result.getStatus() == 1) {
                    Message msg = handler.obtainMessage();
                    // Sums getCount over goods whose isPresent() is false. Example: one cart with
                    // goods of count 2 and 3 plus an isPresent item of count 1 gives 5; no carts
                    // give 0, which is still reported.
                    int count = 0;
                    if (result.getFields().getCart() != null
                            && result.getFields().getCart().size() > 0) {
                        for (Cart supplyCart : result.getFields().getCart()) {
                            List<CartGoods> goods = supplyCart.getGoods();
                            // Carts with no goods list are skipped rather than counted.
                            if (goods == null)
                                continue;
                            for (CartGoods g : goods) {
                                if (g.isPresent())
                                    continue;
                                count += g.getCount();
                            }
                        }
                    }
                    msg.what = 4097;
                    msg.arg1 = count;
                    handler.sendMessage(msg);
                }
            }
        });
    }
}
