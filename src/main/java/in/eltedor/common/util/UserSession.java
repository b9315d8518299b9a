/*
 * Holds the logged-in user's state in one process-wide instance, with most values cached in fields
 * and also stored through the VpnUtils pref helpers so they can be read back after a restart.
 * Getters fall back to the stored value when the field looks unset (zero, false, null, empty or
 * too short). Most setters update the field unconditionally but store only values that pass a
 * similar check, so clearing a field in memory does not erase what is stored. Traffic figures,
 * per-item texts and the round-based check-time map live only in memory.
 */
package in.eltedor.common.util;

import android.content.Context;
import android.text.TextUtils;

import in.eltedor.entity.VpnLine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSession {

    // 这个类记录的是登录用户的各种信息，不是序列化的文件。 如果序列化的文件，需要自己做

    private String TAG = UserSession.class.getSimpleName();
    private static UserSession instance = null;
    private long userId = 0;
    private boolean vip;
    private String userName;
    private String password;
    private String token;
    private String savedUserName;
    private String savedPassword;
    private List<VpnLine> otherLines;
    private List<VpnLine> chinaLines;
    // 用户流量情况
    private long trafficUsed;
    private long trafficLimit;
    private long trafficRemain;
    private Map<Long, String> idTexts = new HashMap<Long, String>();

    /**
     * 检查过的key用来在内存里面放着用来保持加速线路可以监测多长时间一次
     */
    private Map<String, Long> checkTimes = new HashMap<String, Long>();

    private long currentCheckTime = 0;

    private String serverHost;

    private UserSession() {
    }

    private int loginType;

    /**
     * The instance is created lazily on the first call, and every later call returns that same
     * object.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public Long getUserId(Context context) {

        // A non-positive id counts as unset and is reloaded from storage on each call; isLoggedIn
        // relies on this reload.
        if (this.userId <= 0) {
            this.userId = VpnUtils.getLongPref(context, "login_user_id", 0L);
            LogUtil.logVerbose(TAG, "数据库中读取userid=" + this.userId);
        }

        LogUtil.logVerbose(TAG, "缓存总读取userid=" + this.userId);
        return this.userId;
    }

    public void setUserId(Context context, long userId) {
        // Zero or negative ids are kept in memory only, so setting 0 leaves the stored id in place
        // and the next getUserId call reloads it.
        if (userId > 0L) {
            VpnUtils.putLongPref(context, "login_user_id", userId);
        }
        this.userId = userId;
    }

    public String getToken(Context context) {
        // A token shorter than 5 characters is treated as absent and reloaded from storage.
        if (token == null || token.length() < 5) {
            this.token = VpnUtils.getStringPref(context, "login_token", "");
        }
        return this.token;
    }

    public void setToken(Context context, String token) {
        // Only tokens longer than 5 characters are stored; a null or shorter one replaces the
        // field alone, and the next getToken call reloads the stored one.
        if (token != null && token.length() > 5) {
            VpnUtils.putStringPref(context, "login_token", token);
        }
        this.token = token;
    }

    public boolean isVip(Context context) {
        // Only a false field triggers a read, so true stays in memory while false is rechecked
        // against storage on every call.
        if (!vip) {
            vip = VpnUtils.getBooleanPref(context, "user_is_vip", false);
        }
        return this.vip;
    }

    public int getVipLevel(Context context) {
        // Returns -1 when no user id is present, otherwise 1 for a VIP and 0 for a regular user.
        if (!isLoggedIn(context)) {
            return -1;
        }
        return isVip(context) ? 1 : 0;
    }

    public void setVip(Context context, boolean vip) {
        this.vip = vip;
        VpnUtils.putBooleanPref(context, "user_is_vip", vip);
    }

    private long nextAuthorityUpdateTime;

    public long getNextAuthorityUpdateTime(Context context) {
        // Non-positive values are reloaded from storage; the setter below writes memory only and
        // never this stored value.
        if (nextAuthorityUpdateTime <= 0) {
            nextAuthorityUpdateTime = VpnUtils.getLongPref(context, "next_time_authority_update",
                    0L);
        }
        return nextAuthorityUpdateTime;
    }

    public void setNextAuthorityUpdateTime(long nextVipCheckTime) {
        nextAuthorityUpdateTime = nextVipCheckTime;
    }

    /**
     * 使用记住密码功能，让用户输入法密码的时候，可以有更快的速度
     * 这个值最好从内存读取，内存没有再去文件中找一下
     * @param context
     * @param password
     */
    public void setPassword(Context context, String password) {
        if (!TextUtils.isEmpty(password)) {
            VpnUtils.putStringPref(context, "login_user_pass", password);
        }
        this.password = password;
    }

    public String getPassword(Context context) {
        // Passwords under 6 characters are treated as unset and replaced by the stored one.
        if (TextUtils.isEmpty(this.password) || this.password.length() < 6) {
            this.password = VpnUtils.getStringPref(context, "login_user_pass", "");
        }
        return this.password;
    }

    /**
     * 使用记住名字的功能，让用户输入名字的时候，可以有更快的速度
     * 这个值最好从内存读取，内存没有再去文件中找一下
     * @param context
     * @param userName
     */
    public void setUserName(Context context, String userName) {
        if (!TextUtils.isEmpty(userName)) {
            VpnUtils.putStringPref(context, "login_user_name", userName);
        }
        this.userName = userName;
    }

    public String getUserName(Context context) {
        if (TextUtils.isEmpty(this.userName)) {
            this.userName = VpnUtils.getStringPref(context, "login_user_name", "");
        }
        return this.userName;
    }

    public void setLoginType(Context context, int loginType) {
        if (loginType > 0) {
            VpnUtils.putIntPref(context, "login_type", loginType);
        }
        this.loginType = loginType;
    }

    public int getLoginType(Context context) {
        // A login type of 0 means unset; setLoginType stores only positive types.
        if (this.loginType == 0) {
            this.loginType = VpnUtils.getIntPref(context, "login_type", 0);
        }
        return this.loginType;
    }

    public String getSavedUserName(Context context) {
        if (TextUtils.isEmpty(this.savedUserName)) {
            this.savedUserName = VpnUtils.getStringPref(context, "login_user_name_copy", "");
        }
        return this.savedUserName;
    }

    public void setSavedUserName(Context context, String savedUserName) {
        // A non-empty saved name is stored under its own copy key and also becomes the current
        // user name and its stored value, giving later edits to the current name a starting point.
        if (!TextUtils.isEmpty(savedUserName)) {
        	LogUtil.logError(TAG, "setSavedName" +savedUserName);
            VpnUtils.putStringPref(context, "login_user_name_copy", savedUserName);
            //设置一个默认值而已，设置完成之后就可以在内存中进行动态的改变。
            setUserName(context, savedUserName);
        }
        this.savedUserName = savedUserName;
    }

    public String getSavedPassword(Context context) {
        if (TextUtils.isEmpty(this.savedPassword)) {
            this.savedPassword = VpnUtils.getStringPref(context, "login_user_pass_copy", "");
        }
        return this.savedPassword;
    }

    public void setSavedPassword(Context context, String savedPassword) {
        // As with the saved name, a non-empty saved password also seeds the current password.
        if (!TextUtils.isEmpty(savedPassword)) {
            VpnUtils.putStringPref(context, "login_user_pass_copy", savedPassword);
            //设置一个默认的值而已，设置完成之后，就可以在内存中动态进行改变
            setPassword(context, savedPassword);
        }
        this.savedPassword = savedPassword;
    }

    public void setChinaLines(Context context, List<VpnLine> lines) {
        this.chinaLines = lines;
        // The list is stored as JSON so getChinaLines can rebuild it after a restart.
        VpnUtils.putStringPref(context, "managered_line_china", JsonUtils.toJson2(lines));
    }

    public List<VpnLine> getChinaLines(Context context) {
        // With no Context, storage cannot be read, so the cached list is returned as it is,
        // possibly null.
        if (context == null) {
            return this.chinaLines;
        }
        // Storage is parsed only while the field is null; an empty stored string leaves it null.
        if (this.chinaLines == null) {
            String text = VpnUtils.getStringPref(context, "managered_line_china", "");
            if (!TextUtils.isEmpty(text)) {
                this.chinaLines = JsonUtils.jsonToList(text, VpnLine[].class);
            }
        }
        return this.chinaLines;
    }

    public void setOtherLines(Context context, List<VpnLine> lines) {
        this.otherLines = lines;
        // Uses the same JSON storage as the China lines, under its own key.
        VpnUtils.putStringPref(context, "managered_line_ohter", JsonUtils.toJson2(lines));
    }

    public List<VpnLine> getOtherLines(Context context) {
        if (context == null) {
            return this.otherLines;
        }
        if (this.otherLines == null) {
            String text = VpnUtils.getStringPref(context, "managered_line_ohter", "");
            if (!TextUtils.isEmpty(text)) {
                this.otherLines = JsonUtils.jsonToList(text, VpnLine[].class);
            }
        }
        return this.otherLines;
    }

    /**
     * 仅仅是判断userid中是否有值
     * @param context
     */
    public boolean isLoggedIn(Context context) {
        return getUserId(context) > 0;
    }

    /**
     * 用户的流量情况
     */
    public long getTrafficUsed() {
        return trafficUsed;
    }

    public void setTrafficUsed(long trafficUsed) {
        this.trafficUsed = trafficUsed;
    }

    public long getTrafficLimit() {
        return trafficLimit;
    }

    public void setTrafficLimit(long trafficLimit) {
        this.trafficLimit = trafficLimit;
    }

    public long getTrafficRemain() {
        return trafficRemain;
    }

    public void setTrafficRemain(long trafficRemain) {
        this.trafficRemain = trafficRemain;
    }

    // end 用户的流量情况

    /**
     * 用来列表的时候，针对一个item，设定一个文字描述
     */
    public void putIdText(Long id, String text) {
        this.idTexts.put(id, text);
    }

    public String getIdText(Long id) {
        // Unknown ids give an empty string instead of null.
        return this.idTexts.containsKey(id) ? this.idTexts.get(id) : "";
    }

    // 为了不让一个item每次用户反复滑动产生，都会有网络请求（可能string值的内容是一样的）。检查过之后，将check的string和当前checkTime保持
    public boolean isCheckedRecently(String checkedKey) {
        if (TextUtils.isEmpty(checkedKey)) {
            return false;
        }
        // True only when the key was marked in the current round: markChecked tags it with
        // currentCheckTime, and updateCheckTime starts a new round. For example, after
        // updateCheckTime at 1000 and markChecked("a"), "a" counts as recent; after the next
        // updateCheckTime at 2000 it does not until it is marked again.
        return this.checkTimes.containsKey(checkedKey) && this.currentCheckTime == this.checkTimes.get(checkedKey);
    }

    public void markChecked(String checkedKey) {
        this.checkTimes.put(checkedKey, this.currentCheckTime);
    }

    public void updateCheckTime() {
        this.currentCheckTime = System.currentTimeMillis();
    }
    
    
    /**
     * 先看用户动态设置的host其他的可以再去取动态的获取数据
     * @param context
     * @return
     */
    public String getServerHost(Context context) {
    	if (TextUtils.isEmpty(this.serverHost)) {
    		this.serverHost =  VpnUtils.getStringPref(context, "server_dynamic_host", "");
        }
    	// With nothing in memory or in storage, one of two built-in base addresses is chosen
    	// depending on whether debug logging is enabled.
    	if (TextUtils.isEmpty(this.serverHost)) {
            return !LogUtil.isDebugEnabled() ? "https://ws.example/" : "http://devws.example/";
        }
        return serverHost;
    }

    /**
     * 请求地址的前缀，即服务器地址
     */
    public String getBaseUrl(Context context) {
        return getServerHost(context);
    }

    public void setServerHost(Context context, String serverHost) {
        // Empty input is ignored, so this method cannot clear the stored host.
        if (!TextUtils.isEmpty(serverHost)) {
            this.serverHost = serverHost;
            VpnUtils.putStringPref(context, "server_dynamic_host", this.serverHost);
        }
    }
}
