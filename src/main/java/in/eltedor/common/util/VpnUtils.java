/*
 * Static helpers with no instance state. They store several kinds of data as JSON strings in the
 * app's default preferences: the selected line, the managed lines, read message ids and the
 * accelerate apps. The line and rule section reads these back, together with rule files from the
 * database, to build rule text for the VPN SDK controller. Text encryption goes to the native JNI
 * singleton with mode 1. Call saveSelectedLine before applyVpnRules or resetSmartModeLine, because
 * both read the stored selection.
 */
package in.eltedor.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.widget.EditText;

import com.evtatix.inesdk.INEControler;
import com.evtatix.inesdk.sdkEntity.Line;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.jpush.android.api.JPushInterface;

import in.eltedor.ElteDorApplication;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.db.DbUtils;
import in.eltedor.encryption.jni.JNI;
import in.eltedor.entity.AppInfo;
import in.eltedor.entity.LineRuleFileState;
import in.eltedor.entity.MessageDetail;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.VpnLine;
import in.eltedor.entity.VpnLineName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 应用的通用工具：偏好设置读写、语言、校验、加解密、线路与规则、消息计数等
 */
public class VpnUtils {

    private static final String TAG = VpnUtils.class.getSimpleName();

    /**
     * 网络请求与本地存储共用的加密方式（与 ApiHttpClient.postRaw 的默认值一致）
     */
    private static final int DEFAULT_ENCRYPT_MODE = 1;

    /**
     * 三方登录时生成的临时账号邮箱的后缀，见 LoginActivity 注册临时账号
     */
    private static final String TEMP_EMAIL_PREFIX = "user-";
    private static final String TEMP_EMAIL_SUFFIX = "-tmp@vpn.example";

    // ==================== 偏好设置 ====================

    /**
     * 整个应用只用这一个偏好文件（应用默认的 SharedPreferences）
     */
    private static SharedPreferences getPrefs(Context context) {
        // Using the application context means every helper sees the same file whatever context the
        // caller passes, and the preferences never hold on to an Activity.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * All get/put pairs share one file, so a key must be read with the type it was written with,
     * since a mismatch throws ClassCastException; getters return defValue when the key is absent.
     */
    public static String getStringPref(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putStringPref(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put already sees the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putIntPref(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getLongPref(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void putLongPref(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    // ==================== 语言 ====================

    /**
     * 当前语言，格式 语言_地区，例如 zh_CN，与线路名称的 language 字段比较
     */
    public static String getLocaleUnderscore(Context context) {
        // A language-only locale has an empty country, giving "en_", which equals no name language
        // such as "en_US" in buildLineList's exact comparison.
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    // ==================== 校验 ====================

    public static boolean isValidEmail(String email) {
        // null and "" are rejected before the matcher runs; anything else must match the
        // platform's Patterns.EMAIL_ADDRESS in full.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 是否是三方登录时自动生成的临时账号邮箱（user-xxx-tmp@...），这类邮箱视为未绑定
     */
    public static boolean isTempAccountEmail(String email) {
        // A null email gives false rather than throwing.
        return email != null && email.startsWith(TEMP_EMAIL_PREFIX) && email.endsWith(TEMP_EMAIL_SUFFIX);
    }

    public static boolean isNumeric(String text) {
        // isDigitsOnly tests each char with Character.isDigit, so there is no sign or decimal
        // point: "-1" and "1.5" both give false, and null or "" gives false.
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    /**
     * 距离 time 是否已经超过24小时
     */
    public static boolean isOver24Hours(long time) {
        // time is epoch milliseconds and exactly 24 hours counts as over; a time in the future
        // gives a negative difference and false.
        return System.currentTimeMillis() - time >= Constants.ONE_DAY_MILLIS;
    }

    /**
     * 本地保存的模块管控版本标记是否就是当前版本（ModuleControl 成功后保存的版本名）
     */
    public static boolean isCurrentAccount(String versionFlag, Context context) {
        // TextUtils.equals is null-safe: two nulls count as equal, while one null against a value
        // does not.
        return TextUtils.equals(versionFlag, DeviceInfo.getAppVersionName(context));
    }

    /**
     * 是否已到签到时间（上次签到失败时下次签到时间为0，也可签到）
     */
    public static boolean isCheckDue(Context context) {
        // When no next_check_in_time is stored, the default 0 makes check-in due at once, the same
        // as the 0 saved after a failed check-in.
        return System.currentTimeMillis() >= getLongPref(context, "next_check_in_time", 0L);
    }

    // ==================== 输入框 ====================

    /**
     * 设置密码的mask
     */
    public static void applyPasswordMask(EditText editText) {
        // Replaces whatever transformation was set before, so a show-password toggle must call
        // this again to re-mask.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * 禁止输入空格，保留输入框原有的过滤器
     */
    public static void blockSpaceInput(EditText editText) {
        InputFilter noSpace = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // sb stays null until the first whitespace char is seen, so input without
                // whitespace costs no copy and is accepted as typed.
                StringBuilder sb = null;
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        if (sb == null) {
                            // On the first whitespace, the chars before it are copied, and later
                            // non-whitespace chars are appended: pasting "a b\tc" inserts "abc".
                            sb = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (sb != null) {
                        sb.append(source.charAt(i));
                    }
                }
                // null 表示原样接受
                return sb == null ? null : sb.toString();
            }
        };
        // Existing filters such as a length limit are kept, and noSpace runs after them; calling
        // this twice on one EditText adds a second copy.
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = noSpace;
        editText.setFilters(filters);
    }

    // ==================== 文本 ====================

    /**
     * 取 open 与 close 之间的文字（第一次出现），includeBounds 为 true 时连同 open、close 一起返回；
     * 找不到时返回 null
     */
    public static String substringBetween(String text, String open, String close, boolean includeBounds) {
        // Any null argument gives null, the same result as a missing bound.
        if (text == null || open == null || close == null) {
            return null;
        }
        int start = text.indexOf(open);
        if (start < 0) {
            return null;
        }
        // The search for close starts after open, so one string can be both bounds: for "x|ab|y"
        // with "|" and "|", start is 1 and end is 4, returning "ab", or "|ab|" with includeBounds.
        int end = text.indexOf(close, start + open.length());
        if (end < 0) {
            return null;
        }
        return includeBounds ? text.substring(start, end + close.length())
                : text.substring(start + open.length(), end);
    }

    /**
     * 优惠券时长单位的显示文字
     */
    public static String getTimeUnitLabel(String unit) {
        // null or "" gives ""; matching ignores case, so "month" gives "Months", and an unknown
        // unit such as "MINUTE" comes back unchanged.
        if (TextUtils.isEmpty(unit)) {
            return "";
        }
        if ("YEAR".equalsIgnoreCase(unit)) {
            return "Years";
        } else if ("MONTH".equalsIgnoreCase(unit)) {
            return "Months";
        } else if ("WEEK".equalsIgnoreCase(unit)) {
            return "Weeks";
        } else if ("DAY".equalsIgnoreCase(unit)) {
            return "Days";
        } else if ("HOUR".equalsIgnoreCase(unit)) {
            return "Hours";
        }
        return unit;
    }

    /**
     * 支付方式的显示名称，未知的支付方式返回空串
     */
    public static String getPayDisplayName(String payWay) {
        // Each test calls equalsIgnoreCase on the constant, so a null payWay matches nothing and
        // falls through to "".
        if (Constants.PAYPAL_PAY_WAY.equalsIgnoreCase(payWay)) {
            return "PayPal";
        } else if (Constants.PAYPAL_CREDIT_PAY_WAY.equalsIgnoreCase(payWay)) {
            return "PayPal Credit";
        } else if (Constants.WEIXIN_PAY_WAY.equalsIgnoreCase(payWay)) {
            return "WeChat Pay";
        } else if (Constants.ALIPAY_PAY_WAY.equalsIgnoreCase(payWay)) {
            return "Alipay";
        } else if (Constants.GOOGLE_PAY_WAY.equalsIgnoreCase(payWay)) {
            return "Google Play";
        } else if (Constants.STRIPE_PAY_WAY.equalsIgnoreCase(payWay)) {
            return "Credit Card";
        } else if (Constants.APP_STORE_IAP_PAY_WAY.equalsIgnoreCase(payWay)) {
            return "App Store";
        }
        return "";
    }

    /**
     * 支付方式的图标，未知的支付方式返回0（列表不设置图标）
     */
    public static int getPayLogoRes(String payWay) {
        // Same order as getPayDisplayName, but APP_STORE_IAP_PAY_WAY has no branch here, so it
        // gets 0 like an unknown way.
        if (Constants.PAYPAL_PAY_WAY.equalsIgnoreCase(payWay)) {
            return R.drawable.pic_pay_way_paypal;
        } else if (Constants.PAYPAL_CREDIT_PAY_WAY.equalsIgnoreCase(payWay)) {
            return R.drawable.pic_pay_way_paypal_credit;
        } else if (Constants.WEIXIN_PAY_WAY.equalsIgnoreCase(payWay)) {
            return R.drawable.pic_pay_way_wechat;
        } else if (Constants.ALIPAY_PAY_WAY.equalsIgnoreCase(payWay)) {
            return R.drawable.pic_pay_way_alipay;
        } else if (Constants.GOOGLE_PAY_WAY.equalsIgnoreCase(payWay)) {
            return R.drawable.pic_pay_way_google;
        } else if (Constants.STRIPE_PAY_WAY.equalsIgnoreCase(payWay)) {
            return R.drawable.pic_pay_way_stripe;
        }
        return 0;
    }

    // ==================== 加解密 ====================

    /**
     * 请求/响应的加密，由 native 库完成
     *
     * @param gzip 是否先 gzip 压缩
     * @param mode 加密方式
     */
    public static String encryptTextWithMode(String text, boolean gzip, int mode) {
        // The gzip flag and mode used here must be passed again to decryptTextWithMode for the
        // text to come back.
        return JNI.getInstance().getEncrypt(text, gzip, mode);
    }

    public static String decryptTextWithMode(String text, boolean gzip, int mode) {
        return JNI.getInstance().getDecrypt(text, gzip, mode);
    }

    /**
     * 本地保存的加密数据使用与网络请求相同的加密方式
     */
    public static String encryptText(String text, boolean gzip) {
        // Data saved with encryptText(x, gzip) must be read with decryptText using the same gzip
        // flag, since both sides fix the mode at DEFAULT_ENCRYPT_MODE (1).
        return encryptTextWithMode(text, gzip, DEFAULT_ENCRYPT_MODE);
    }

    public static String decryptText(String text, boolean gzip) {
        return decryptTextWithMode(text, gzip, DEFAULT_ENCRYPT_MODE);
    }

    // ==================== 服务器返回 ====================

    /**
     * 把返回的状态放进 msg.what，ServiceData 放进 msg.obj；没有返回时为 4097
     */
    public static void applyStatusToMessage(ServiceData data, Message msg) {
        // When data is null, msg.obj is left as it was, so handlers must check msg.what before
        // casting obj to ServiceData.
        if (data != null) {
            msg.what = data.getStatus();
            msg.obj = data;
        } else {
            msg.what = 4097;
        }
    }

    public static void sendStatusMessage(ServiceData data, Handler handler) {
        // obtainMessage returns a pooled Message already targeted at this handler, and sendMessage
        // delivers it on that handler's thread.
        Message msg = handler.obtainMessage();
        applyStatusToMessage(data, msg);
        handler.sendMessage(msg);
    }

    // ==================== 消息 ====================

    /**
     * 本地记录的已读消息id
     */
    public static List<Integer> getReadMessageIds(Context context) {
        List<Integer> ids = null;
        // The ids are stored as a JSON array; an empty pref or a null parse result gives a new
        // empty mutable list, so callers never see null.
        String text = getStringPref(context, "read_msg_list", "");
        if (!TextUtils.isEmpty(text)) {
            ids = JsonUtils.jsonToList(text, Integer[].class);
        }
        return ids == null ? new ArrayList<Integer>() : ids;
    }

    /**
     * 按消息列表与已读id重新计算未读数，保存并广播
     */
    public static void updateUnreadCount(Context context, List<MessageDetail> messages, List<Integer> readIds) {
        // A message counts as unread when it is non-null, its read flag is not 1, and its id is
        // not in readIds; a null readIds means nothing was read locally. Example: three messages,
        // one with read 1 and one whose id is in readIds, give count 1.
        int count = 0;
        if (messages != null) {
            for (MessageDetail detail : messages) {
                if (detail != null && detail.getRead() != 1
                        && (readIds == null || !readIds.contains(detail.getMessageId()))) {
                    count++;
                }
            }
        }
        LogUtil.logError(TAG, "未读消息数：" + count);
        // The count is saved before the broadcast, so a receiver that reads unread_count gets the
        // same number as the count extra.
        putIntPref(context, "unread_count", count);
        Intent intent = new Intent(Constants.MSG_COUNT_ACTION);
        intent.putExtra("count", count);
        context.sendBroadcast(intent);
    }

    // ==================== 三方平台 ====================

    /**
     * 向微信注册本应用，分享、登录前调用
     */
    public static void configureWeixin() {
        // Registers with the application instance rather than a caller's context, so any screen
        // can call this.
        WXAPIFactory.createWXAPI(ElteDorApplication.getInstance(), Constants.WECHAT_APP_ID, true)
                .registerApp(Constants.WECHAT_APP_ID);
    }

    /**
     * 把 JPush 的注册id与当前用户绑定（上传到服务器）
     */
    public static void bindPushAlias(Context context) {
        long userId = UserSession.getInstance().getUserId(context);
        String registrationId = JPushInterface.getRegistrationID(context);
        LogUtil.logError(TAG, "JPush registrationId:" + registrationId + ",userId:" + userId);
        // Nothing is sent while no user is logged in (id 0 or below) or while push has not yet
        // given a registration id. No record is kept, so every call checks again.
        if (userId > 0 && !TextUtils.isEmpty(registrationId)) {
            Map<String, Object> params = new HashMap<>();
            params.put("pushProvider", "JPUSH");
            params.put("userId", userId);
            params.put("token", UserSession.getInstance().getToken(context));
            params.put("registid", registrationId);
            // The provider name goes both into params and as the third argument.
            new ServiceApi().registerPush(context, params, "JPUSH");
        }
    }

    // ==================== 线路 ====================

    /**
     * 用户选择的线路，没有选择时为 null
     */
    public static VpnLine getSelectedLine(Context context) {
        // saveSelectedLine writes "" for no selection, so an empty pref maps back to null here.
        String text = getStringPref(context, "selected_line_obj", "");
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return JsonUtils.fromJson2(text, VpnLine.class);
    }

    public static void saveSelectedLine(Context context, VpnLine line) {
        // Saving null stores "", so getSelectedLine returns null afterwards.
        putStringPref(context, "selected_line_obj", line == null ? "" : JsonUtils.toJson2(line));
    }

    /**
     * 本地保存的全部线路（大陆线路在前，港台海外线路在后），不会返回 null
     */
    public static List<VpnLine> getManagedLines(Context context) {
        List<VpnLine> lines = new ArrayList<>();
        // The keys are read in this order, so lines from the first key come first and
        // getRuleLine's fallback takes one of them when that key has any.
        String[] keys = {"managered_line_china", "managered_line_ohter"};
        for (String key : keys) {
            String text = getStringPref(context, key, "");
            if (!TextUtils.isEmpty(text)) {
                List<VpnLine> saved = JsonUtils.jsonToList(text, VpnLine[].class);
                // An empty or unparseable entry adds nothing instead of failing, so the result can
                // be an empty list.
                if (saved != null) {
                    lines.addAll(saved);
                }
            }
        }
        return lines;
    }

    /**
     * 是否由程序自动选择线路（用户没有在线路页手动选择线路）
     */
    public static boolean shouldAutoSelectTab(Context context) {
        // The default "TabChina" means automatic selection; only a stored "TabUser", in any case,
        // turns it off.
        return !"TabUser".equalsIgnoreCase(getStringPref(context, "auto_select_tab", "TabChina"));
    }

    /**
     * 转换为 SDK 的线路，名称取当前语言的线路名
     */
    public static List<Line> buildLineList(Context context, List<VpnLine> lines) {
        List<Line> result = new ArrayList<>();
        if (lines == null) {
            return result;
        }
        String language = getLocaleUnderscore(context);
        for (VpnLine vpnLine : lines) {
            // null entries are skipped, so the result can be shorter than the input.
            if (vpnLine == null) {
                continue;
            }
            Line line = new Line();
            line.setIp(vpnLine.getHost());
            line.setPort(vpnLine.getPort());
            if (vpnLine.getLineName() != null) {
                // There is no break: when several names share the current language the last one
                // wins, and with no match setName is never called.
                for (VpnLineName name : vpnLine.getLineName()) {
                    if (name != null && language.equals(name.getLanguage())) {
                        line.setName(name.getName());
                    }
                }
            }
            result.add(line);
        }
        return result;
    }

    // ==================== 规则 ====================

    /**
     * 按当前模式把规则交给 VPN SDK，返回使用的规则文件内容。
     * 智能模式（且线路不是海外线路）：线路的智能规则加上加速应用；否则：线路的默认规则（全局）。
     */
    public static String applyVpnRules(Context context, INEControler ineControler) {
        // The steps are ordered so that the line decides the mode, and the mode decides which of
        // the line's rule URLs is read.
        VpnLine line = getRuleLine(context);
        boolean smart = isSmartRule(context, line);
        // Smart mode reads ruleUrl and global mode reads defaultRuleUrl; with no line at all the
        // rule text is "".
        String rules = readRuleFile(context, line == null ? null : (smart ? line.getRuleUrl() : line.getDefaultRuleUrl()));
        LogUtil.logError(TAG, "smart:" + smart + ",line:" + line);
        if (smart) {
            // In smart mode, each stored accelerate app is appended as a line after the rule file;
            // with no line and no rule file, the result is only the app lines.
            String appRules = buildAppRules(rules, getAccelerateApps(context));
            // With a null controller nothing is pushed and the text is only returned.
            if (ineControler != null) {
                ineControler.setAppFilterRule(appRules);
            }
            return appRules;
        }
        if (ineControler != null) {
            ineControler.setRuleFile(rules);
        }
        return rules;
    }

    /**
     * 加速应用改变后，智能模式下重新设置应用规则；全局模式不受加速应用影响
     */
    public static void applyAppFilter(Context context, INEControler ineControler, List<AppInfo> apps) {
        VpnLine line = getRuleLine(context);
        // Does nothing in global mode or without a controller. It uses the apps argument rather
        // than the stored list, so the caller can push a list that is not saved yet.
        if (ineControler != null && isSmartRule(context, line)) {
            String rules = readRuleFile(context, line == null ? null : line.getRuleUrl());
            ineControler.setAppFilterRule(buildAppRules(rules, apps));
        }
    }

    /**
     * 选择了海外线路后（不支持智能模式）重新设置规则
     */
    public static void resetSmartModeLine(Context context) {
        // Takes the controller from the application and runs the full applyVpnRules path, so the
        // mode is re-decided from the currently stored line.
        applyVpnRules(context, ElteDorApplication.getInstance().getIneControler());
    }

    /**
     * 规则所属的线路：用户选择的线路，没有时为第一条线路
     */
    private static VpnLine getRuleLine(Context context) {
        // Falls back to the first of getManagedLines, and gives null when no line is stored at
        // all.
        VpnLine line = getSelectedLine(context);
        if (line == null) {
            List<VpnLine> lines = getManagedLines(context);
            if (lines.size() > 0) {
                line = lines.get(0);
            }
        }
        return line;
    }

    private static boolean isSmartRule(Context context, VpnLine line) {
        // A null line counts as not abroad, so with the switch on and no lines stored the mode is
        // still smart.
        return LoginUtil.isSmartModelsSwitchOn(context) && (line == null || line.getAbroad() != VpnLine.ABROAD);
    }

    /**
     * 读取下载到数据库中的规则文件，没有时为空串
     */
    private static String readRuleFile(Context context, String ruleUrl) {
        // A null or empty URL gives "" without opening the database.
        if (TextUtils.isEmpty(ruleUrl)) {
            return "";
        }
        LineRuleFileState state = new DbUtils(context, Constants.DB_PATH_FORMAT).getLineRuleFile(ruleUrl);
        // A row with no rule text gives "", so callers never get null here.
        return state.getRuleFile() == null ? "" : state.getRuleFile();
    }

    private static List<AppInfo> getAccelerateApps(Context context) {
        String text = getStringPref(context, "accelerate_app_list", "");
        // Returns null rather than an empty list when nothing is stored; buildAppRules reads null
        // as no apps.
        List<AppInfo> apps = null;
        if (!TextUtils.isEmpty(text)) {
            apps = JsonUtils.jsonToList(text, AppInfo[].class);
        }
        return apps;
    }

    /**
     * 规则文件后加上每个加速应用一行：d,包名,域名,策略（域名 * 即应用的全部域名；INE.sendAppRules 发送时把包名换成应用的uid）
     */
    private static String buildAppRules(String rules, List<AppInfo> apps) {
        StringBuilder sb = new StringBuilder(rules == null ? "" : rules);
        if (apps != null) {
            // A newline is inserted only when there is rule text that does not already end in one,
            // so each app line starts on its own line; a null apps list returns the rules
            // unchanged.
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
                sb.append("\n");
            }
            for (AppInfo app : apps) {
                // Apps without a package name are skipped, because the line has nothing to
                // identify them.
                if (app != null && !TextUtils.isEmpty(app.getPackageName())) {
                    // An empty per-app rule becomes "proxy". Example: rules "x" plus app com.a
                    // with no rule give "x\nd,com.a,*,proxy\n".
                    String policy = TextUtils.isEmpty(app.getRule()) ? "proxy" : app.getRule();
                    sb.append("d,").append(app.getPackageName()).append(",*,").append(policy).append("\n");
                }
            }
        }
        return sb.toString();
    }
}
