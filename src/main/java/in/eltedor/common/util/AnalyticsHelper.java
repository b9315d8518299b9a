/*
 * Sends app analytics through the Sensors Data SDK and a Google Analytics tracker, turning Map
 * payloads into JSONObject properties for events, timed events, screen views and a user profile.
 * updateSensorsProfile first registers super properties through registerSensorsSuperProperties
 * and, for a positive id, calls login. It then uploads the profile only when it differs from the
 * JSON last stored under Constants.SENSOR_PROFILE_KEY, which isSensorProfileUnchanged compares
 * against. uploadSmartModelLogs works on a background executor, parsing newline-separated JSON
 * objects into SmartModelLog entries and tracking each one as an "AutoChoseTest" event. All
 * members are static, and the only state kept between calls is that stored profile string.
 */
package in.eltedor.common.util;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.analytics.HitBuilders;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import in.eltedor.ElteDorApplication;
import in.eltedor.entity.SmartModelLog;
import in.eltedor.entity.VpnLineName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {

    /**
     * Evaluates to "AnalyticsHelper" and tags every log call in the class except those in
     * uploadSmartModelLogs, which use "#####".
     */
    private static final String LOG_TAG = AnalyticsHelper.class.getSimpleName();

    /**
     * 获取中文线路名称
     */
    public static String getChineseLineName(final List<VpnLineName> labels) {
        // The result is "" rather than null when the list is null or empty, or when no entry
        // matches.
        String name = "";
        if (labels == null || labels.size() == 0) {
            return name;
        }
        // The first matching entry wins, and null entries or null languages are skipped. The
        // comparison ignores case, so "zh_cn", "zh_CN" and "ZH_CN" all match, while "zh" or
        // "zh_tw" do not.
        for (VpnLineName label : labels) {
            if (label != null && label.getLanguage() != null
                    && label.getLanguage().equalsIgnoreCase("zh_cn")) {
                name = label.getName();
                break;
            }
        }
        return name;
    }

    public static void registerSensorsSuperProperties(Context context) {
        try {
            JSONObject superJson = new JSONObject();
            superJson.put("is_vip", UserSession.getInstance().getVipLevel(context));
            superJson.put("iso_code", DeviceInfo.getSimCountryIso(context));
            SensorsDataAPI.sharedInstance(context).registerSuperProperties(superJson);
            LogUtil.logError(LOG_TAG, "sensor registerSuperProperties");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventData) {

        // A null context, name or map drops the event silently, with nothing tracked or logged.
        if (context == null || eventName == null || eventData == null) {
            return;
        }
        JSONObject properties = new JSONObject();

        try {
            // Each map entry is copied with JSONObject.put. On Android a null value leaves that
            // key out, and a value put rejects, such as a non-finite Double, throws JSONException,
            // which skips the whole event.
            for (String key : eventData.keySet()) {
                properties.put(key, eventData.get(key));
            }
            LogUtil.logError(LOG_TAG, "sensor Data:" + properties.toString());
            SensorsDataAPI.sharedInstance(context).track(eventName, properties);
        } catch (JSONException exception) {
            LogUtil.logError(LOG_TAG, "sensor 数据错误");
        }
    }

    /**
     * 向GoogleAnalytics 进行事件跟踪上传
     * @param context 页面，其类名作为事件分类
     * @param actionInfo 事件动作
     */
    public static void sendGaEvent(Context context, String actionInfo) {
        // Nothing is sent while no application instance is available. Otherwise context is
        // dereferenced without a check, so it must be non-null.
        ElteDorApplication studyApplication = ElteDorApplication.getInstance();
        if (studyApplication != null) {
            // The category is the runtime simple class name of context, so a call from an activity
            // class MainActivity is filed under "MainActivity".
            studyApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(context.getClass().getSimpleName())
                    .setAction(actionInfo)
                    .build());
        }
    }

    /**
     * 更新SensorsProfile
     */
    public static void updateSensorsProfile(Context context, long userId) {
        // 注册super属性
        registerSensorsSuperProperties(context);
        // Zero or negative ids skip login, so the SDK's current identity stays as it is while the
        // profile below is still built and compared.
        if (userId > 0) {
            // 数据ID打包
            SensorsDataAPI.sharedInstance(context).login(String.valueOf(userId));
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("iso_code", DeviceInfo.getSimCountryIso(context));
            properties.put("operator", DeviceInfo.getOperatorName(context));
            properties.put("app_version", DeviceInfo.getAppVersionName(context));
            properties.put("promo_platform_code",
                    AppStateUtils.getMetaString(context,
                            Constants.UMENG_CHANNEL_KEY,
                            Constants.DEFAULT_PROMO_CODE));
            properties.put("msg_on", DeviceInfo.isNotificationEnabled(context));
            properties.put("mac", DeviceInfo.getMacAddress(context));
            // The push registration id is added only when non-empty. The profile therefore holds
            // six or seven keys, and that count is checked in isSensorProfileUnchanged.
            String jPushId = JPushInterface.getRegistrationID(context);
            if (!TextUtils.isEmpty(jPushId)) {
                properties.put("JPushID", jPushId);
            }
            // The new JSON is stored before profileSet, and both use the same properties, so the
            // next comparison sees exactly what was just sent.
            if (!isSensorProfileUnchanged(context, properties)) {
                LogUtil.logError(LOG_TAG, "profile 数据不相同");
                VpnUtils.putStringPref(context, Constants.SENSOR_PROFILE_KEY, properties.toString());
                SensorsDataAPI.sharedInstance(context).profileSet(properties);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only if the stored JSON parses to a map with the same key count as properties
     * and every stored key maps to an equal fresh value. Any other case counts as changed, so the
     * profile is sent.
     */
    private static boolean isSensorProfileUnchanged(Context context, JSONObject properties) {
        String sensorProfile = VpnUtils.getStringPref(context, Constants.SENSOR_PROFILE_KEY, "");
        // With no stored profile, for example on first run or after the key is cleared, the
        // profile counts as changed and is uploaded.
        if (TextUtils.isEmpty(sensorProfile)) {
            return false;
        }
        Map sensorProfileMap = JsonUtils.fromJson2(sensorProfile, Map.class);
        // A count mismatch is enough to differ: a stored profile with JPushID (7 keys) against a
        // fresh one without it (6 keys) counts as changed.
        if (sensorProfileMap == null || sensorProfileMap.size() != properties.length()) {
            return false;
        }
        // Starts as false, so a stored map with no keys, where the loop body never runs, also
        // reports changed.
        boolean unchanged = false;
        Set<String> keySet = sensorProfileMap.keySet();
        for (String key : keySet) {
            if (properties.has(key)) {
                Object val = null;
                // If get throws, val stays null and is compared as null against the stored value.
                try {
                    val = properties.get(key);
                } catch (Exception e) {

                }
                Object oriVal = sensorProfileMap.get(key);
                // equals is called on the fresh value, so it must match the parsed stored value in
                // both content and Java type to count as unchanged.
                unchanged = (val == null && oriVal == null)
                        || (val != null && val.equals(oriVal));
            } else {
                unchanged = false;
            }
            // The loop stops at the first differing key, because one difference already decides
            // the result.
            if (!unchanged) {
                break;
            }
        }
        return unchanged;
    }

    /**
     * 推送消息到达时打开的事件统计
     */
    public static void trackAppMsgOpened(Context context, String title,
                                         String msgContent, String msgSource) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("msg_title", title);
        data.put("msg_content", msgContent);
        data.put("msg_source", msgSource);
        // The open time is the current clock formatted by TimeUtil. Null title, content or source
        // values drop out when trackEvent copies them.
        data.put("msg_time", TimeUtil.formatTime(System.currentTimeMillis()));
        trackEvent(context, EVENT_APP_MSG_OPENED, data);
    }

    /**
     * The string values, not the field names, are the event names passed to the SDK, so renaming a
     * field is harmless but changing a value starts a differently named event.
     */
    public static final String EVENT_START_CONNECT_VPN = "StartConnectVPN";
    public static final String EVENT_DAIL_TEST = "DailTest";
    public static final String EVENT_END_CONNECT_VPN = "EndConnectVPN";
    public static final String EVENT_FAIL_REQUEST_LINE = "FailRequestLine";
    public static final String EVENT_ENTER_PAYMENT_PAGE = "EnterPaymentPage";
    public static final String EVENT_OPERATE_RULES = "OperateRules";
    public static final String EVENT_CHECKIN_DURATION = "CheckinDuration";
    public static final String EVENT_CUSTOMIZED_CLICK = "CustomizedClick";
    public static final String EVENT_FAIL_DOWNLOAD_RULES_FILE = "FailDownloadRulesFile";
    public static final String EVENT_AD_SHOW = "AdShow";
    public static final String EVENT_DURATION_KEY = "EVENT_DURATION";
    public static final String EVENT_SPEEDIN_AD = "SpeedinAd";
    public static final String EVENT_APP_MSG_OPENED = "AppMsgOpened";
    public static final String EVENT_API_REQUEST = "ApiRequest";
    public static final String EVENT_BUY_GOODS_DETAIL = "BuyGoodsDetail";
    public static final String EVENT_ADD_TO_CART = "AddToCart";
    public static final String EVENT_REMOVE_FROM_CART = "RemoveFromCart";
    public static final String EVENT_GENERATE_ORDER = "GenerateOrder";
    public static final String EVENT_GENERATE_ORDER_DETAIL = "GenerateOrderDetail";
    public static final String EVENT_CONFIRM_PAYMENT = "ConfirmPayment";
    public static final String EVENT_CANCEL_ORDER = "CancelOrder";

    /**
     * 开始进行事件计时的触发调用
     */
    public static void beginTimerEvent(Context context, String event) {
        // Every exception is swallowed, so a timer that fails to start gives no sign.
        // endTimerEvent has to be called later with the same event name to close it.
        try {
            SensorsDataAPI.sharedInstance(context).trackTimerBegin(event);
        } catch (Exception e) {

        }
    }

    /**
     * 计时结束之后进行调用
     */
    public static void endTimerEvent(Context context, String eventName, Map<String, Object> eventData) {
        // Uses the same null rules and map-to-JSON copy as trackEvent, but ends the timer for
        // eventName instead of sending a plain event.
        if (context == null || eventName == null || eventData == null) {
            return;
        }
        JSONObject properties = new JSONObject();

        try {
            for (String key : eventData.keySet()) {
                properties.put(key, eventData.get(key));
            }
            LogUtil.logError(LOG_TAG, "sensor Data:" + properties.toString());
            // Sends these properties with the timer end for the same name that beginTimerEvent
            // started.
            SensorsDataAPI.sharedInstance(context).trackTimerEnd(eventName, properties);
        } catch (JSONException exception) {
            LogUtil.logError(LOG_TAG, "sensor 数据错误");
        }
    }

    /**
     * 展示Speedin广告位的触发统计
     */
    public static void trackSpeedinAdShow(Context context, String adTitle, String adUrl, String position) {
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put("page_title", adTitle);
        eventData.put("page_url", adUrl);
        eventData.put("page_position", position);
        trackEvent(context, EVENT_SPEEDIN_AD, eventData);
    }

    public static void uploadSmartModelLogs(final Context context, final String logText) {
        // The work runs through AsyncExecutor.execute3, not on the caller's thread. logText is
        // read only inside run, so a null text fails there rather than in the caller.
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                // Empty text, or text whose first character is not '{', is ignored with no log.
                // The check looks at the untrimmed text.
                if (logText.length() > 0 && logText.startsWith("{")) {
                    // Joins one JSON object per line into an array. For example "{a}\n{b}\n" is
                    // trimmed to "{a}\n{b}" and becomes "[{a},{b}]".
                    String log = "[" + logText.trim().replaceAll("\n", ",") + "]";
                    LogUtil.logError("#####", "log=" + log);

                    // The array is parsed through SmartModelLog[].class into a list, and a null or
                    // empty result goes to the error log below.
                    List<SmartModelLog> logs = JsonUtils.jsonToList(
                            log, SmartModelLog[].class);

                    if (logs != null && logs.size() > 0) {
                        // A single try wraps the loop, so the first entry that throws stops
                        // processing: entries already tracked stay sent and the later ones are
                        // dropped.
                        try {
                            for (SmartModelLog smartModelLog : logs) {
                                JSONObject eventData = new JSONObject();
                                // Removes every '-', ':' and 'T' from the timestamp. A value
                                // shaped like YYYY-MM-DDTHH:MM:SS becomes 14 digits, and the
                                // session id drops the last two, leaving 12.
                                String sessionId = smartModelLog.getTimestamp()
                                        .replaceAll("-", "").replaceAll(":", "")
                                        .replaceAll("T", "");
                                String lineInfo = smartModelLog.getLine();
                                // line is expected as host:port split at the first colon, so
                                // "a.b:443" gives line "a.b" and port "443". Without a colon,
                                // indexOf is -1 and the line substring throws.
                                String portStr = lineInfo
                                        .substring(lineInfo.indexOf(":") + 1,
                                                lineInfo.length());
                                // A timestamp that shrinks to fewer than two characters makes this
                                // substring throw, which ends the loop.
                                eventData.put("session_id", sessionId.substring(0, sessionId.length()-2));
                                eventData.put("domain", smartModelLog
                                        .getTarget());
                                eventData.put("domainip", smartModelLog
                                        .getTarget2());
                                eventData.put("line",
                                        lineInfo.substring(0,
                                                lineInfo.indexOf(":")));
                                // A non-numeric port makes Integer.valueOf throw
                                // NumberFormatException, which also ends the loop.
                                eventData.put("port", Integer.valueOf(portStr));
                                eventData.put("delay", smartModelLog.getDelay());
                                // is_chosen is true only when getFirst() is exactly 1, and any
                                // other value reports false.
                                eventData.put("is_chosen",
                                        smartModelLog.getFirst() == 1);

                                SensorsDataAPI.sharedInstance(context).track(
                                        "AutoChoseTest", eventData);
                                LogUtil.logError("#####", "--->"
                                        + eventData.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Reached when the joined text yields no entries; nothing is tracked in
                        // that case.
                        LogUtil.logError("#####",
                                "================== error =================");
                    }
                }

            }
        });

    }

    /**
     * 页面进入统计
     */
    public static void trackScreenView(String pageTitle, String screenName, String url) {
        try {
            JSONObject properties = new JSONObject();
            // "$title" and "$screen_name" fill the SDK's preset screen properties, and the title
            // is repeated as page_title next to webpage_url.
            properties.put("$title", pageTitle).put("$screen_name", screenName)
                    .put("page_title", pageTitle).put("webpage_url", url);
            // Uses the no-argument shared instance, so it relies on the SDK having been set up
            // with a context earlier, such as by the context-taking calls above. A null first
            // argument means no screen URL is passed.
            SensorsDataAPI.sharedInstance().trackViewScreen(null, properties);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
