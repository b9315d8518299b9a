/*
 * Builds the login request and keeps the signed-in user's state in preferences through VpnUtils
 * and UserSession. saveLoginInfo stores a server response via saveUserInfo, clearLoginInfo resets
 * those keys plus check-in and VPN data, and isLoggedIn reads back the stored user id. VPN
 * credentials are kept as JSON under "vpn_authority_info". Free-line credentials are stored
 * encrypted under their own key and must be decrypted with the same flag. The other helpers save
 * service and payment configuration and map share platforms to numeric codes and string resources.
 */
package in.eltedor.common.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evtatix.inesdk.sdkEntity.ConnectParam;

import in.eltedor.R;
import in.eltedor.ad.AdsCacheManager;
import in.eltedor.encryption.jni.JNI;
import in.eltedor.entity.Fields;
import in.eltedor.entity.ServerDomain;
import in.eltedor.entity.ServiceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户登录注册
 */

public class LoginUtil {

    private static String TAG = LoginUtil.class.getSimpleName();

    /**
     * The timestamp is read once, so the "time" entry and the verify code share one value. The MAC
     * is looked up twice, and the channel code is read from the UMENG_CHANNEL meta-data with the
     * fixed string passed as its default.
     */
    public static Map<String, Object> buildLoginParams(Context context, String openId, String password, String accountType) {
        Map<String, Object> map = new HashMap<String, Object>();
        String time = DeviceInfo.getTimestamp();

        map.put("openId", openId);
        map.put("loginType", accountType);
        map.put("password", password);
        map.put("imei", "");
        map.put("mac", DeviceInfo.getMacAddress(context));
        map.put("os", "ANDROID");
        map.put("osVersion", DeviceInfo.getOsVersion(context));
        map.put("deviceType", DeviceInfo.getModel());
        map.put("clientVersion", DeviceInfo.getAppVersionName(context));
        map.put("promoPlatformCode", AppStateUtils.getMetaString(context, "UMENG_CHANNEL", "100000000"));
        map.put("manufacture", DeviceInfo.getManufacturer());
        map.put("time", time);
        map.put("verify", JNI.getInstance().getVerifyCode(DeviceInfo.getMacAddress(context), time));
        map.put("Signature", JNI.getInstance().getKeyHash(context));
        map.put("certification", JNI.getInstance().getCertification(context));
        map.put("packageName", context.getPackageName());
        map.put("appId", "3");
        map.put("lang", DeviceInfo.getLocale(context));
        map.put("edition", "MAJOR");
        return map;
    }

    /**
     * Logs before the null check. User fields are stored first, so the login type, open id and
     * ad-refresh check that follow see the new user id.
     */
    public static void saveLoginInfo(Context context, Fields field, String password) {
        LogUtil.logError(TAG, "要保存的用于信息：" + field);
        if (context == null || field == null) {
            return;
        }
        saveUserInfo(context, field, password);

        UserSession userSession = UserSession.getInstance();
        userSession.setLoginType(context, field.getLoginType());

        VpnUtils.putStringPref(context, "login_open_id", field.getOpenId());

        /**
         * 刷新广告缓存数据
         */
        boolean isVip = AdsCacheManager.getInstance().shouldRefresh(UserSession.getInstance().getUserId(context));
        // The flag holds AdsCacheManager's answer for the newly saved user id; only when it is
        // true is the ad-refresh broadcast sent.
        if (isVip) {
            context.sendBroadcast(new Intent("in.eltedor.refresh.ad.in"));
        }
    }

    public static void saveUserInfo(Context context, Fields field, String password) {
        if (context == null || field == null) {
            return;
        }
        // A null or empty token leaves the stored token in place. The user id, VIP flag and VIP
        // end time are overwritten on every call.
        if (field.getToken() != null && field.getToken().length() > 0) {
            UserSession userSession = UserSession.getInstance();
            userSession.setToken(context, field.getToken());
        }

        UserSession userSession = UserSession.getInstance();
        userSession.setUserId(context, field.getUserId());
        // A null password, or one shorter than six characters, is not stored, so any earlier saved
        // password remains.
        if (password != null && password.length() >= 6) {
            userSession.setPassword(context, password);
        }

        userSession.setVip(context, field.isVip());

        VpnUtils.putLongPref(context, "user_vip_end_time", field.getVipEndTime());
    }


    public static void clearLoginInfo(Context context) {
        if (context != null) {

            // Clears the preference keys directly, then again through the UserSession setters. The
            // zero user id written here is what makes isLoggedIn return false.
            VpnUtils.putStringPref(context, "login_token", "");
            VpnUtils.putLongPref(context, "login_user_id", 0);
            VpnUtils.putStringPref(context, "login_user_name", "");
            VpnUtils.putStringPref(context, "login_user_pass", "");
            VpnUtils.putIntPref(context, "login_type", 0);
            VpnUtils.putStringPref(context, "login_open_id", "");
            UserSession userSession = UserSession.getInstance();
            userSession.setUserName(context, "");
            userSession.setUserId(context, 0);
            userSession.setToken(context, "");
            userSession.setNextAuthorityUpdateTime(0);
            userSession.setPassword(context, "");
            userSession.setVip(context, false);
            userSession.setLoginType(context, 0);

            VpnUtils.putIntPref(context, "unread_count", 0);

            //clear signIn info
            LoginUtil.clearCheckInInfo(context);

            VpnUtils.putLongPref(context, "next_check_in_time", 0);

            // An empty string here makes getVpnAuthority return null until a new authority is
            // saved.
            VpnUtils.putStringPref(context, "vpn_authority_info", "");

            //清空userProperty缓存
            VpnUtils.putStringPref(context, "key_user_property_list", "");

        }
    }

    public static boolean isLoggedIn(Context context) {
        // Only a stored user id above zero counts as logged in; both the default 0 and the value
        // written by clearLoginInfo read as signed out.
        return VpnUtils.getLongPref(context, "login_user_id", 0) > 0;
    }

    /**
     * 保存checkin相关信息
     *
     * @param context
     */
    public static void saveCheckInGift(Context context, ServiceData sData) {
        // Nothing is saved when the message is empty. The progress counts are written only when
        // the award count is positive, and sData itself must be non-null.
        if (!TextUtils.isEmpty(sData.getMsg())) {
            VpnUtils.putStringPref(context, "Check_in_gift_rule_msg", sData.getMsg());
            Fields fields = sData.getFields();
            if (fields != null && fields.getAwardCheckins() > 0) {
                VpnUtils.putIntPref(context, "Check_in_process_mem", sData.getFields().getContinuousCheckins());
                VpnUtils.putIntPref(context, "Check_in_process_deno", sData.getFields().getAwardCheckins());
            }
        }
    }

    /**
     * 清除checkIn信息
     *
     * @param context
     */
    public static void clearCheckInInfo(Context context) {
        VpnUtils.putStringPref(context, "Check_in_gift_rule_msg", "");
        VpnUtils.putIntPref(context, "Check_in_process_mem", 0);
        VpnUtils.putIntPref(context, "Check_in_process_deno", 0);
    }

    /**
     * 判断签到进度是否有数据
     *
     * @param context
     * @return
     */
    public static boolean hasCheckInProgress(Context context) {
        String msg = VpnUtils.getStringPref(context, "Check_in_gift_rule_msg", "");
        int mem = VpnUtils.getIntPref(context, "Check_in_process_mem", 0);
        int deno = VpnUtils.getIntPref(context, "Check_in_process_deno", 0);
        // All three must be present: a non-empty message and both counts above zero.
        return (!TextUtils.isEmpty(msg) && mem > 0 && deno > 0);
    }


    /**
     * 保存VPN authority
     *
     * @param context
     * @param fields
     */
    public static void saveVpnAuthority(Context context, Fields fields) {
        if (fields == null) {
            return;
        }
        // A null fields returns without touching the stored value. Otherwise authKey, flow limit,
        // current flow and token are stored as JSON, which getVpnAuthority parses back from the
        // same key.
        ConnectParam vpnAuthority = new ConnectParam();
        vpnAuthority.setAuthKey(fields.getAuthKey());
        vpnAuthority.setFlowLimit(fields.getFlowLimit());
        vpnAuthority.setFlowCurrent(fields.getFlowCurrent());
        vpnAuthority.setToken(fields.getToken());

        String vpnStr = JsonUtils.toJson2(vpnAuthority);

        //储存vpn信息
        VpnUtils.putStringPref(context, "vpn_authority_info", vpnStr);
    }


    /**
     * 获取vpn 的authoityInfo
     *
     * @param context
     */
    public static ConnectParam getVpnAuthority(Context context) {
        String authors = VpnUtils.getStringPref(context, "vpn_authority_info", "");
        LogUtil.logError(TAG, "存储的author" + authors);


        // An empty stored string gives null, not an empty ConnectParam.
        if (!TextUtils.isEmpty(authors)) {
            ConnectParam vpnAuthority = JsonUtils.fromJson2(authors, ConnectParam.class);
            return vpnAuthority;
        }
        return null;
    }

    /**
     * 判断vpn的认证信息是否有效
     *
     * @param authority
     * @return
     */
    public static boolean isAuthorityValid(ConnectParam authority) {
        // Valid means non-null with both a token and an auth key present; the flow values are not
        // checked.
        if (authority == null) {
            return false;
        }
        if (TextUtils.isEmpty(authority.getToken())) {
            return false;
        }
        //密钥为空
        if (TextUtils.isEmpty(authority.getAuthKey())) {
            return false;
        }

        return true;
    }


    /**
     * 保存免费vpn的连接信息
     * 先加密，然后保存
     *
     * @return
     */
    public static ConnectParam saveFreeVpnAuthority(Context context, Fields fields) {
        // When fields is null or lacks either key, an empty ConnectParam is returned, not null.
        // Nothing is written, so any previously stored free credentials stay.
        ConnectParam vpnAuthority = new ConnectParam();
        if (fields == null) {
            return vpnAuthority;
        }
        if (TextUtils.isEmpty(fields.getAuthKey()) || TextUtils.isEmpty(fields.getToken())) {
            return vpnAuthority;
        }

        vpnAuthority.setAuthKey(fields.getAuthKey());

        vpnAuthority.setToken(fields.getToken());

        String vpnStr = JsonUtils.toJson2(vpnAuthority);
        // The JSON is encrypted with the false flag before storing; getFreeVpnAuthority decrypts
        // with the same flag.
        if (!TextUtils.isEmpty(vpnStr)) {
            VpnUtils.putStringPref(context, "free_vpn_authority_info"
                    , VpnUtils.encryptText(vpnStr, false));
        }
        return vpnAuthority;
    }

    /**
     * 获取免费vpn的连接信息
     * 先解密，然后返回
     *
     * @return
     */
    public static ConnectParam getFreeVpnAuthority(Context context) {
        ConnectParam vpnAuthor = null;
        // Returns null when the context is null or nothing has been stored.
        if (context == null) {
            return vpnAuthor;
        }

        String encrypText = VpnUtils.getStringPref(context, "free_vpn_authority_info", "");
        if (!TextUtils.isEmpty(encrypText)) {
            String inText = VpnUtils.decryptText(encrypText, false);
            vpnAuthor = JsonUtils.fromJson2(inText, ConnectParam.class);
        }
        return vpnAuthor;
    }

    /**
     * 保存服务配置信息
     *
     * @param context
     * @param fields
     */
    public static void saveServiceConfig(Context context, Fields fields) {
        if (context == null || fields == null) {
            return;
        }
        String groupNum = fields.getCustomServiceQQGroup();
        String groupKey = fields.getCustomServiceQQGroupKey();
        String payWays = fields.getPayPlatforms();
        String qqCode = fields.getCustomServiceQQ();
        String domain = fields.getDomain();

        // Missing strings are written as "", so these keys are always overwritten rather than left
        // holding older values.
        VpnUtils.putStringPref(context, "qq_group_num_qq", groupNum == null ? "" : groupNum);
        VpnUtils.putStringPref(context, "qq_group_num_key", groupKey == null ? "" : groupKey);
        VpnUtils.putStringPref(context, "qq_custom_qq", qqCode == null ? "" : qqCode);
        VpnUtils.putStringPref(context, "pay_way_order", payWays == null ? "" : payWays);

        int linesVip = fields.getAutoConnectionLinesVip();
        int linesFread = fields.getAutoConnectionLinesFree();
        int speedTime = fields.getLineSpeedCheckPeriod();

        // A non-positive line count falls back to 1 and a non-positive check period to 3600. For
        // example, a server value of 0 stores 1.
        VpnUtils.putIntPref(context, "autoConnectionLinesVip", linesVip > 0 ? linesVip : 1);
        VpnUtils.putIntPref(context, "autoConnectionLinesFree", linesFread > 0 ? linesFread : 1);
        VpnUtils.putIntPref(context, "lineSpeedCheckPeriod", speedTime > 0 ? speedTime : 3600);

        //视频群
        if (!TextUtils.isEmpty(fields.getVideoServiceQQGroup())
                && !TextUtils.isEmpty(fields.getVideoServiceQQGroupKey())) {
            // The video group pair is written only when both parts are present; otherwise earlier
            // values are kept.
            VpnUtils.putStringPref(context, "qq_group_num_video_qq", fields.getVideoServiceQQGroup());
            VpnUtils.putStringPref(context, "qq_group_num_video_key", fields.getVideoServiceQQGroupKey());
        }

        if (!TextUtils.isEmpty(domain)) {
            // The domain field holds ServerDomain JSON; only a non-empty ws value replaces the
            // session's server host.
            ServerDomain domainObj = JsonUtils.fromJson2(domain, ServerDomain.class);
            if (domainObj != null && !TextUtils.isEmpty(domainObj.getWs())) {
                UserSession.getInstance().setServerHost(context, domainObj.getWs());
            }
        }
        //VIP商品列表
        String shoppingList = fields.getVIPGoodsCategoryIds();
        if (!TextUtils.isEmpty(shoppingList)) {
            List<Long> cateList = new ArrayList<Long>();
            // Ids are split on a literal pipe. Entries that fail to parse become 0 and are dropped
            // along with other non-positive ids, so "12|abc|0|7" stores [12,7] as JSON. If no id
            // survives, the stored list is left unchanged.
            String[] idStr = shoppingList.split("\\|");
            Long id = 0l;
            for (int i = 0; i < idStr.length; i++) {
                try {
                    id = Long.valueOf(idStr[i]);
                } catch (Exception e) {
                    id = 0l;
                }
                if (id != null && id > 0) {
                    cateList.add(id);
                }
            }
            if (cateList.size() > 0) {
                String iteString = JsonUtils.toJson2(cateList);
                VpnUtils.putStringPref(context, "key_vip_goods_category", iteString);
            }
        }

    }

    /**
     * Unlisted platforms map to 0. A null type throws NullPointerException, as any switch on a
     * null enum does.
     */
    public static int shareMediaToCode(SHARE_MEDIA type) {
        int code = 0;
        switch (type) {
            case QQ:
                code = 2;
                break;
            case WEIXIN:
                code = 5;
                break;
            case GOOGLEPLUS:
                code = 6;
                break;
            case FACEBOOK:
                code = 7;
                break;
        }
        return code;
    }

    /**
     * Inverse of shareMediaToCode for the same four codes; any other code gives null.
     */
    public static SHARE_MEDIA codeToShareMedia(int code) {
        SHARE_MEDIA shareMedia = null;
        switch (code) {
            case 2:
                shareMedia = SHARE_MEDIA.QQ;
                break;
            case 5:
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
            case 6:
                shareMedia = SHARE_MEDIA.GOOGLEPLUS;
                break;
            case 7:
                shareMedia = SHARE_MEDIA.FACEBOOK;
                break;

        }
        return shareMedia;
    }

    /**
     * Uses the same code set as codeToShareMedia; an unknown code falls back to the app name
     * string.
     */
    public static int getShareMediaStringRes(int code) {
        int stringId = R.string.app_name;
        switch (code) {
            case 2:
                stringId = R.string.ac_qq;
                break;
            case 5:
                stringId = R.string.ac_we_chat;
                break;
            case 6:
                stringId = R.string.ac_goolge;
                break;
            case 7:
                stringId = R.string.ac_facebook;
                break;

        }
        return stringId;
    }

    /**
     * 判断smartmodels开关是否生开启
     */
    public static boolean isSmartModelsSwitchOn(Context mContext) {
        // Defaults to on when the preference has never been written.
        boolean isOn = VpnUtils.getBooleanPref(mContext, "smartmodels_switch_b", true);
        return isOn;
    }

    /**
     * 保存支付设置信息
     *
     * @param context
     */
    public static void savePayConfig(Context context, Fields params) {
        if (params == null) {
            return;
        }

        // The update time is written before any check, so it advances even when every payment
        // value is empty.
        VpnUtils.putLongPref(context, "key_pay_resource_update", System.currentTimeMillis());
        //paypal
        if (!TextUtils.isEmpty(params.getClientId())) {
            // Each non-empty value is encrypted with the false flag and stored under its own key.
            // An empty value leaves any earlier stored value untouched.
            VpnUtils.putStringPref(context, "key_pay_cfg_paypal_id",
                    VpnUtils.encryptText(params.getClientId(), false));
        }

        //stripe
        if (!TextUtils.isEmpty(params.getPublishKey())) {
            VpnUtils.putStringPref(context, "key_pay_stripe_key",
                    VpnUtils.encryptText(params.getPublishKey(), false));
        }

        if (!TextUtils.isEmpty(params.getAppId())) {
            VpnUtils.putStringPref(context, "key_pay_we_chat_app_id",
                    VpnUtils.encryptText(params.getAppId(), false));
        }

        if (!TextUtils.isEmpty(params.getGooglePublicKey())) {
            VpnUtils.putStringPref(context, "key_pay_google_public_key",
                    VpnUtils.encryptText(params.getGooglePublicKey(), false));
        }
    }

}
