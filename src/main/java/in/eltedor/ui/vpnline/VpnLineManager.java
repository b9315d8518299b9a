/*
 * Keeps one shared store of VPN lines, split by the abroad flag into a China list (0) and an other
 * list (1), plus two favorite lists, all mirrored as JSON in string preferences.
 * fetchLinesAndNotify and refreshLines fetch the server list when the cached copy is over a day
 * old, keep only Android lines, split and save them, then start rule-file updates. loadCachedLines
 * fills the in-memory lists from preferences only while both lists are empty. Speed tests start
 * one background task per line and post progress to Handlers registered under fragment tags.
 * autoSelectLine pings China lines through startPingTest and pingLine and hands the first
 * qualifying set to a ResultCallback.
 */
package in.eltedor.ui.vpnline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.net.test.TestSDK;

import in.eltedor.ElteDorApplication;
import in.eltedor.db.DbUtils;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.http.ApiHttpClient;
import in.eltedor.common.util.AnalyticsHelper;
import in.eltedor.common.util.Constants;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.RepMsg;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.VpnLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * VPN线路管理器 ，统一管理VPN线路列表，统一VPN线路的获取和相关业务方法。
 * <li>* 获取VPN线路列表，本地缓存超过1天后重新请求服务器
 * <li>* 中国线路列表和其他线路列表分别缓存并独立维护。
 * <li>* 线路收藏、线路测速和自动选择线路。
 */
public class VpnLineManager {

    /**
     * Created eagerly when the class loads, and getInstance returns this same object, so every
     * caller shares the lists and counters below.
     */
    private static VpnLineManager INSTANCE = new VpnLineManager();
    /**
     * These three counters describe the current startPingTest round: startPingTest zeroes them,
     * and pingLine updates them only while holding the class lock.
     */
    private int pingErrLineNum;
    private int pingTotalNum;
    private int pingOkNum;

    public static VpnLineManager getInstance() {
        return INSTANCE;
    }

    /**
     * Log tag used by the ping and rule-update log lines.
     */
    private String tag = VpnLineManager.class.getSimpleName();

    /**
     * Checked and set at the start of updateRuleFiles so that a second call during the collection
     * pass returns at once.
     */
    private boolean ruleUpdating = false;//标记是否规则更新

    /**
     * getLines returns this list object itself, so callers see later in-place changes made by
     * distributeLines or loadCachedLines.
     */
    private List<VpnLine> chinaLines = new ArrayList<VpnLine>();
    private List<VpnLine> otherLines = new ArrayList<VpnLine>();
    /**
     * Favorites are matched to server lines through VpnLine equality in markFavorites and
     * contains, and are persisted under favorite_lines_mainland and favorite_lines_other.
     */
    private List<VpnLine> favoriteMainland = new ArrayList<VpnLine>();//大陆服务器
    private List<VpnLine> favoriteOther = new ArrayList<VpnLine>();//海外服务器
    /**
     * autoSelectLine writes TAB_CHINA to the auto_select_tab preference.
     */
    public static final String TAB_CHINA = "TabChina";
    public static final String TAB_OTHER = "TabOther";
    public static final String TAB_USER = "TabUser";
    /**
     * Keyed by fragment tag with an exact, case-sensitive lookup in measureLineSpeed, while the
     * counting there uses equalsIgnoreCase, so a tag must match FRAGMENT_A or FRAGMENT_B exactly
     * for messages to arrive.
     */
    private Map<String, Handler> handlers = new HashMap<String, Handler>();
    public static final String FRAGMENT_A = "fragmentA";//大陆fragment
    public static final String FRAGMENT_B = "fragmentB";//海外fragment

    /**
     * 注册Handler
     */
    public void registerHandler(String tag, Handler handler) {
        // put replaces any handler already registered under the same tag.
        handlers.put(tag, handler);
        LogUtil.logError("#####", "registHandler");
    }

    /**
     * 移除Handler
     */
    public void unregisterHandler(String tag) {
        // After removal, speed results for this tag are still measured but no message is sent,
        // because the lookup returns null.
        handlers.remove(tag);
        LogUtil.logError("#####", "unRegistHandler");
    }

    public VpnLineManager() {
    }

    /**
     * 获取当前所有线路列表
     */
    public List<VpnLine> getLines(String fragmentTag) {

        // Any tag other than FRAGMENT_A, including null, returns the other list.
        return FRAGMENT_A.equals(fragmentTag) ? chinaLines : otherLines;
    }

    /**
     * 统一测速入口，先测速，延迟后再发送到handlers
     *
     * @param fragmentTag 时要发送的fragmentTag
     */
    public void startDelayTest(String fragmentTag) {
        // The group counter is zeroed before tasks start so that measureLineSpeed numbers arrivals
        // from 1. With 3 lines the counts run 1, 2, 3, and the third arrival matches the size and
        // sends message 2.
        LogUtil.logError("#####", "开始测试线路延迟");
        if (FRAGMENT_A.equals(fragmentTag)) {
            chinaTestCount = 0;
            testLinesSpeed(fragmentTag, chinaLines);
        } else {
            otherTestCount = 0;
            testLinesSpeed(fragmentTag, otherLines);
        }
    }

    /**
     * 获取线路列表，并通过Handler通知结果
     * 根据业务规则，按情况处理
     * 1.直接使用本地缓存时，不请求服务器
     * 2.本地线路过期时，获取线路列表，失败显示本地缓存
     *
     * @param useCache 是否直接使用本地缓存
     * @param parent   接收结果消息的Handler
     */
    public void fetchLinesAndNotify(Context context, boolean useCache,
                                    SelectServiceActivity.LineRequestHandler parent) {
        // The message comes from the parent handler so that it is delivered there. Its what is 1
        // when lines are available and 0 when none are.
        Message msg = parent.obtainMessage();

        // While the VPN is connected, or the caller asks for it, the server is never contacted and only
        // the cache is shown.
        if (ElteDorApplication.debugEnabled || useCache) {
            //直接显示本地缓存
            msg.what = 1;
            // The return value is ignored on this branch, so what stays 1 even when the cache
            // turns out to be empty.
            loadCachedLines(context);
        } else if (isLinesExpired(context)) {
            //本地线路过期，获取服务器线路
            Map<String, Object> params = new HashMap<String, Object>();
            // Request parameters are the same as those in refreshLines.
            params.put("os", "ANDROID");
            params.put("clientVersion", DeviceInfo.getAppVersionName(context));
            params.put("time", DeviceInfo.getTimestamp());
            params.put("lang", DeviceInfo.getLocale(context));
            params.put("edition", "MAJOR");
            // The response is read on the next lines, so the caller's thread waits for this
            // request before continuing.
            ServiceData response = new ServiceApi().fetchServiceData(
                    context, ServicePath.UrlTypeEnum.VpnLines, params);

            // Success needs status 1 and a non-empty line list. Any other outcome, including a
            // null response, goes to the failure branch.
            if (response != null
                    && response.getStatus() == 1
                    && response.getFields() != null
                    && response.getFields().getLines() != null && response.getFields().getLines().size() > 0) {
                //过滤出Android线路并去重
                List<VpnLine> filterLines = new ArrayList<VpnLine>();
                List<VpnLine> allLines = response.getFields().getLines();
                // Keeps lines whose os is "android" in any letter case. A line equal to one
                // already kept is skipped, so the first copy wins.
                for (VpnLine line : allLines) {
                    if ("android".equalsIgnoreCase(line.getOs())
                            && !filterLines.contains(line)) {
                        filterLines.add(line);
                    }
                }
                if (filterLines.size() > 0) {
                    // Favorites must be in memory before distributeLines, because markFavorites
                    // uses them to flag lines. On a cold start they would otherwise still be
                    // empty.
                    loadFavorites(context);
                    // 获取线路列表成功
                    distributeLines(filterLines);
                    // 保存本地
                    saveLines(context);
                    // 标记获取时间
                    VpnUtils.putLongPref(context,
                            "lasttime_request_line", System.currentTimeMillis());
                    // Reached only when at least one Android line was split, saved and
                    // timestamped.
                    msg.what = 1;
                } else {
                    //当前版本无可用节点，也显示本地缓存
                    msg.what = loadCachedLines(context)
                            ? 1 : 0;
                }
            } else {
                // 获取线路列表失败
                Map<String, Object> eventProps = new HashMap<String, Object>();
                // With no response at all, the event records status 0 and an empty msg. Otherwise
                // it records the server's status and msg, with a null msg sent as an empty string.
                eventProps.put("smart_mode", LoginUtil.isSmartModelsSwitchOn(context) ? 1 : 0);
                if (response == null) {
                    eventProps.put("status", 0);
                    eventProps.put("msg", "");
                } else {
                    String msgText = response.getMsg();
                    eventProps.put("status", response.getStatus());
                    eventProps.put("msg", msgText != null ? msgText : "");
                }
                AnalyticsHelper.trackEvent(context, "FailRequestLine", eventProps);
                AnalyticsHelper.sendGaEvent(context, "FailRequestLine");
                // After a failed request the cache still decides the result: 1 if either list has
                // lines, else 0.
                msg.what = loadCachedLines(context)
                        ? 1 : 0;
            }
        } else {
            //本地线路未过期，直接显示本地缓存
            msg.what = loadCachedLines(context)
                    ? 1 : 0;
        }

        // 更新规则文件
        updateRuleFiles(context);

        // updateRuleFiles has already run on this thread, and the result then reaches the parent
        // handler 200 ms later.
        parent.sendMessageDelayed(msg, 200);
    }

    /**
     * 刷新线路列表（同步方法，需要在子线程中执行）
     */
    public boolean refreshLines(final Context context) {
        // The debug flag makes this method return false, the same value as a failed fetch.
        if (ElteDorApplication.debugEnabled) {
            //不请求服务器
            return false;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("os", "ANDROID");
        params.put("clientVersion", DeviceInfo.getAppVersionName(context));
        params.put("time", DeviceInfo.getTimestamp());
        params.put("lang", DeviceInfo.getLocale(context));
        params.put("edition", "MAJOR");
        ServiceData response = new ServiceApi().fetchServiceData(
                context, ServicePath.UrlTypeEnum.VpnLines, params);

        if (response != null
                && response.getStatus() == 1
                && response.getFields() != null
                && response.getFields().getLines() != null && response.getFields().getLines().size() > 0) {
            //过滤出Android线路并去重
            List<VpnLine> filterLines = new ArrayList<VpnLine>();
            List<VpnLine> allLines = response.getFields().getLines();
            for (VpnLine line : allLines) {
                if ("android".equalsIgnoreCase(line.getOs())
                        && !filterLines.contains(line)) {
                    filterLines.add(line);
                }
            }
            // The steps after this run only when the Android filter leaves at least one line. An
            // empty result returns false and leaves the lists untouched.
            if (filterLines.size() > 0) {

                // Loaded before distributeLines for the same reason as in fetchLinesAndNotify.
                loadFavorites(context);
                // 获取线路列表成功
                distributeLines(filterLines);
                // 保存本地
                saveLines(context);
                // 标记获取时间
                VpnUtils.putLongPref(context,
                        "lasttime_request_line", System.currentTimeMillis());

                //测试两组线路的延迟
                startDelayTest(FRAGMENT_A);
                // Both groups are measured in the background, and each posts to whatever handler
                // is registered under its fragment tag.
                startDelayTest(FRAGMENT_B);

                //异步更新规则文件
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The rule update goes to a worker, so this method returns without waiting
                        // for it.
                        updateRuleFiles(context);
                    }
                });

                // true means both lists were rebuilt from the server and saved.
                return true;
            }
        }
        return false;
    }

    /**
     * 从本地加载线路列表
     */
    public boolean loadCachedLines(Context context) {
        //如果已经加载，不用重新读取了。
        if (chinaLines.size() <= 0 && otherLines.size() <= 0) {
            // Preferences are read only while both lists are empty. Once either list holds lines,
            // later calls return the in-memory data, which only distributeLines replaces.
            String chinaStr = VpnUtils.getStringPref(context, "managered_line_china", "");
            if (!TextUtils.isEmpty(chinaStr)) {
                // A null or empty parse result leaves the China list empty.
                List<VpnLine> chinas = JsonUtils.jsonToList(chinaStr, VpnLine[].class);
                if (chinas != null && chinas.size() > 0) {
                    chinaLines.addAll(chinas);
                }
            }
            // The key must match the one written in saveLines exactly, spelling included.
            String otherStr = VpnUtils.getStringPref(context, "managered_line_ohter", "");
            if (!TextUtils.isEmpty(otherStr)) {
                List<VpnLine> others = JsonUtils.jsonToList(otherStr, VpnLine[].class);
                if (others != null && others.size() > 0) {
                    otherLines.addAll(others);
                }
            }
        }
        //加载收藏列表
        loadFavorites(context);
        // true when either group has at least one line.
        return chinaLines.size() > 0 || otherLines.size() > 0;
    }

    /**
     * 用户是否保存了选择的线路
     */
    public boolean hasSelectedLine(Context context) {
        // Depends only on what VpnUtils stores as the selected line, not on the lists held here.
        return VpnUtils.getSelectedLine(context) != null;
    }

    /**
     * 加载收藏列表
     */
    private void loadFavorites(Context context) {
        //如果已经加载，不用重新读取了。
        if (favoriteMainland.size() <= 0 && favoriteOther.size() <= 0) {

            //获取中国服务器收藏列表
            String fValue = VpnUtils.getStringPref(context, "favorite_lines_mainland", "");
            // Like loadCachedLines, favorites are read only when both favorite lists are empty, so
            // in-memory edits from addFavorite and removeFavorite are not overwritten.
            if (!TextUtils.isEmpty(fValue)) {
                List<VpnLine> favorites = JsonUtils.jsonToList(fValue, VpnLine[].class);
                if (favorites != null && favorites.size() > 0) {
                    // Clearing before addAll keeps the list from doubling if it were refilled.
                    favoriteMainland.clear();
                    favoriteMainland.addAll(favorites);
                }
            }

            //获取其他服务器收藏列表
            fValue = VpnUtils.getStringPref(context, "favorite_lines_other", "");
            if (!TextUtils.isEmpty(fValue)) {
                List<VpnLine> favorites = JsonUtils.jsonToList(fValue, VpnLine[].class);
                if (favorites != null && favorites.size() > 0) {
                    favoriteOther.clear();
                    favoriteOther.addAll(favorites);
                }
            }
        }
    }

    /**
     * 分类所有线路，并标记收藏线路 （英文名称：分配）
     */
    private void distributeLines(List<VpnLine> lines) {

        // Both lists are cleared before refilling. A line whose abroad value is neither 0 nor 1 is
        // dropped.
        otherLines.clear();
        chinaLines.clear();

        for (VpnLine line : lines) {
            if (line.getAbroad() == 1) {
                //其他国家
                line.setDefaultOrder(otherLines.size() + 1);
                otherLines.add(line);
            } else if (line.getAbroad() == 0) {
                //中国
                line.setDefaultOrder(chinaLines.size() + 1);
                chinaLines.add(line);
            }
        }

        //标记中国服务器的收藏列表
        markFavorites(chinaLines, favoriteMainland);
        //标记其他服务器收藏列表
        markFavorites(otherLines, favoriteOther);
    }

    /**
     * 标记收藏列表信息
     */
    private void markFavorites(List<VpnLine> lines, List<VpnLine> favorites) {

        //都存在的情况下才进行过滤和标记
        if (lines.size() > 0 && favorites.size() > 0) {
            //标记收藏属性
            for (VpnLine line : lines) {
                // Flags are only set here, never reset. Equality decides the match, so a favorite
                // saved from an older list still marks the same server line.
                if (favorites.contains(line)) {
                    line.setFavorite(1);
                }
            }

            //清理不在服务器上的收藏列表
            Iterator<VpnLine> iterator = favorites.iterator();
            while (iterator.hasNext()) {
                if (!lines.contains(iterator.next())) {
                    iterator.remove();
                }
            }

            // Sorting uses VpnLine's natural order and happens only when both lists are non-empty.
            // Without favorites, a group keeps server order.
            Collections.sort(lines);
        }
    }

    /**
     * 添加一条收藏
     */
    public void addFavorite(final Context context, String fragmentTag, VpnLine line) {
        // A null line or empty tag does nothing. Tags match ignoring case, a duplicate is not
        // added, and the whole favorite list is saved again after each add.
        if (!TextUtils.isEmpty(fragmentTag) && line != null) {
            if (FRAGMENT_A.equalsIgnoreCase(fragmentTag)) {
                //大陆
                if (!favoriteMainland.contains(line)) {
                    favoriteMainland.add(line);
                    saveFavorites(context, "favorite_lines_mainland", favoriteMainland);
                }
            } else if (FRAGMENT_B.equalsIgnoreCase(fragmentTag)) {
                //海外
                if (!favoriteOther.contains(line)) {
                    favoriteOther.add(line);
                    saveFavorites(context, "favorite_lines_other", favoriteOther);
                }
            }
        }
    }

    /**
     * 删除一条收藏
     */
    protected void removeFavorite(final Context context, String fragmentTag, VpnLine line) {
        // Unlike addFavorite, this also needs a non-null context. A line that is not a favorite
        // causes no save.
        if (context != null && !TextUtils.isEmpty(fragmentTag) && line != null) {
            if (FRAGMENT_A.equalsIgnoreCase(fragmentTag)) {
                //大陆
                if (favoriteMainland.contains(line)) {
                    favoriteMainland.remove(line);
                    saveFavorites(context, "favorite_lines_mainland", favoriteMainland);
                }
            } else if (FRAGMENT_B.equalsIgnoreCase(fragmentTag)) {
                //海外
                if (favoriteOther.contains(line)) {
                    favoriteOther.remove(line);
                    saveFavorites(context, "favorite_lines_other", favoriteOther);
                }
            }
        }
    }

    /**
     * 保存收藏列表
     */
    public void saveFavorites(Context context, String preName, List<VpnLine> favoriteList) {
        // The list is copied before serializing. Nothing is written when the list is null or the
        // key is empty.
        List<VpnLine> list = new ArrayList<VpnLine>();
        if (favoriteList != null && !TextUtils.isEmpty(preName)) {
            list.addAll(favoriteList);
            VpnUtils.putStringPref(context, preName, JsonUtils.toJson(list));
        }
    }

    /**
     * 保存线路列表到本地
     */
    public void saveLines(Context context) {
        // One scratch list is used for both groups. It is cleared between them so the other key
        // holds only other lines.
        List<VpnLine> list = new ArrayList<VpnLine>();
        if (chinaLines != null) {
            list.addAll(chinaLines);
            VpnUtils.putStringPref(context, "managered_line_china", JsonUtils.toJson(list));
        }
        if (otherLines != null) {
            list.clear();
            list.addAll(otherLines);
            VpnUtils.putStringPref(context, "managered_line_ohter", JsonUtils.toJson(list));
        }
    }

    /**
     * 判断是否已经超过1天，需要重新请求
     */
    private boolean isLinesExpired(Context context) {
        // The default of 0 makes a first run count as expired. 86400000 ms is 24 hours, so a fetch
        // made at 09:00 is reused until 09:00 the next day.
        long oldTime = VpnUtils.getLongPref(context, "lasttime_request_line", 0L);
        return System.currentTimeMillis() - oldTime > 86400000L;
    }

    /**
     * 线路测速逻辑
     */
    private void testLinesSpeed(String fragmentTag, List<VpnLine> lines) {
        //清空上次的测速结果
        for (VpnLine line : lines) {
            // Clearing old text lets the UI show an empty value until this round's result arrives.
            if (line != null) {
                line.setClientTestSpeed("");
            }
        }

        //子线程为每条线路进行测速，测速完成后通过Handler通知更新UI。
        for (int i = 0; i < lines.size(); i++) {
            // Each line gets its own background task, so results and handler messages arrive in
            // completion order, not list order.
            measureLineSpeed(fragmentTag, lines.get(i));
        }
    }

    /**
     * Callbacks are invoked on whatever background thread finishes the work, so UI updates must be
     * posted to the main thread.
     */
    public interface ResultCallback {
        /**
         * 返回最终的符合条件的线路列表（测试完成后）
         *
         * @param rc 0代表全部线路超时；
         *           -1代表context为空参数非法
         *           -2代表当前没有可用线路
         *           1代表成功，合格线路达到目标条数，或全部线路测试完成且有合格线路
         * @param filterLines 返回符合条件的线路数据
         */
        void onLinesReady(int rc, List<VpnLine> filterLines);

        /**
         * 返回当前可测试线路的数量
         *
         * @param count 线路数量
         */
        void onLineCount(int count);
    }

    /**
     * Collects passing lines for the current round. It is set to null after the result is
     * delivered, so later arrivals add nothing.
     */
    List<VpnLine> passedLines = null;
    /**
     * Cleared once a result is delivered. Tasks of the same round that finish afterwards only log.
     */
    private boolean testing = false;
    /**
     * Each round gets a fresh random token. Tasks from an older round compare their own copy with
     * this and only log on a mismatch.
     */
    private int testToken = 0;

    /**
     * 从一组线路中，测试延迟，找到足够条数合格线路后返回。
     * 此方法是异步，ResultCallback在分线程中完成，一般ui操作要切换到主线程中。
     *
     * @param lines           线路列表
     * @param targetCount     找到多少条符合条件的线路后返回
     * @param resultCallback  查找结果回调，异步处理，在回调中切换到主线程中发送或者更新到ui
     */
    private void startPingTest(List<VpnLine> lines, int targetCount,
                               ResultCallback resultCallback) {

        // The counters, flag, token and list are reset before any task starts, so tasks of the new
        // round always see the new token.
        pingOkNum = 0;
        pingErrLineNum = 0;
        pingTotalNum = 0;
        testing = true;
        testToken = new Random().nextInt();
        passedLines = new ArrayList<>();
        // An empty or null list reports -2 straight away on the calling thread, and no tasks
        // start.
        if (lines == null || lines.size() <= 0) {
            //通过回调把结果传递给外部
            resultCallback.onLinesReady(-2, null);
            return;
        }
        // The target is capped at the list size. For example, a target of 3 with 2 lines becomes
        // 2, so both lines must pass.
        if (targetCount >= lines.size()) {
            targetCount = lines.size();
        }
        for (int i = 0; i < lines.size(); i++) {
            VpnLine tmpLine = lines.get(i);
            // needEnd is the full list size, and the completion check below compares against it.
            pingLine(tmpLine, targetCount, resultCallback, lines.size(), testToken);
        }
    }


    /**
     * 对一条线路延迟测试，找到足够条数合格线路后返回
     *
     * @param line            线路
     * @param targetCount     找到多少条符合条件的线路后返回
     * @param resultCallback  查找结果回调，异步处理，在回调中切换到主线程中发送或者更新到ui
     * @param needEnd         本次测试的线路总数
     * @param token           标记测试的路线条对应的token,用来过滤取消，或者出错时，多线程中，已经启动的任务。避免异步造成干扰。
     */
    private void pingLine(final VpnLine line, final int targetCount, final ResultCallback resultCallback, final int needEnd, final int token) {

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TestSDK.switchLog(false);
                TestSDK testSDK = new TestSDK();
                // A result of -1 counts as a failed ping. Any other value counts as a pass.
                int delay = testSDK.ICMPPing(line.getHost());

                //ping成功，模拟网络延迟，并准备回调
                LogUtil.logError(tag, "line:" + line.getHost() + ",delay:" + delay
                        + ",pingTotalNum:" + pingTotalNum + ",pingErrLineNum:" + pingErrLineNum);
                // A passing line with a configured delay waits that long before it is counted,
                // which changes its finishing order. If lines A and B answer at 30 and 40 ms and A
                // has a 100 ms delay, B is counted first.
                if (delay != -1 && line.getDelay() > 0) {
                    try {
                        Thread.sleep(line.getDelay());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The class monitor makes the counter updates and the completion check run one
                // task at a time.
                synchronized (VpnLineManager.class) {
                    if (token == testToken) {
                        if (testing) {
                            pingTotalNum++;
                            if (delay != -1) {
                                pingOkNum++;
                                if (passedLines != null) {
                                    passedLines.add(line);
                                }
                            } else {
                                pingErrLineNum++;
                            }

                            //当前成功数达到目标数，或者，总数达标。
                            if ((pingOkNum == targetCount || pingTotalNum == needEnd)
                                    && passedLines != null && passedLines.size() > 0) {
                                //通过回调 切换到ui中发送消息。
                                LogUtil.logError(tag, "----->合格线路到齐：" + line.getHost() + ",delay:" + delay
                                        + ",pingTotalNum:" + pingTotalNum + ",pingErrLineNum:" + pingErrLineNum);

                                // The round ends when passes reach the target, or when every line
                                // has answered with at least one pass. With a target of 1 and 5
                                // lines, the first passing line ends the round, and the other four
                                // tasks only log.
                                testing = false;
                                //通过回调把结果传递给外部
                                resultCallback.onLinesReady(1, passedLines);
                                passedLines = null;
                            } else if (pingErrLineNum == needEnd) {
                                LogUtil.logError(tag, "----->全部线路超时");
                                resultCallback.onLinesReady(0, null);
                            } else {
                                // Otherwise the round is still open, and this line's outcome is
                                // only logged.
                                if (delay != -1) {
                                    LogUtil.logError(tag, "----->合格线路：" + line.getHost() + ",delay:" + delay
                                            + ",pingTotalNum:" + pingTotalNum + ",pingErrLineNum:" + pingErrLineNum);
                                } else {
                                    LogUtil.logError(tag, "----->超时线路：" + line.getHost() + ",delay:" + delay
                                            + ",pingTotalNum:" + pingTotalNum + ",pingErrLineNum:" + pingErrLineNum);
                                }
                            }
                        } else {
                            //本轮测试已返回结果，只记录日志
                            LogUtil.logError(tag, "----->同步处理结束：" + line.getHost() + ",delay:" + delay
                                    + ",pingTotalNum:" + pingTotalNum + ",pingErrLineNum:" + pingErrLineNum);
                        }
                    } else {
                        //开启新任务（流程）后，执行到这里触发。
                        LogUtil.logError(tag, "----->令牌不对：" + line.getHost() + ",delay:" + delay + " testToken:" + testToken + ",selfToken," + token);
                    }
                }


            }
        });
    }

    /**
     * Per-group arrival counters for measureLineSpeed. startDelayTest zeroes them, and they are
     * updated under the instance monitor.
     */
    private int chinaTestCount;
    private int otherTestCount;

    /**
     * 一条线路测速,并在子线程中统计和回调处理
     *
     * @param fragmentTag fragmentTag
     * @param line        要测速的线路
     */
    private void measureLineSpeed(final String fragmentTag, final VpnLine line) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TestSDK.switchLog(false);
                TestSDK testSDK = new TestSDK();
                // An ICMP ping is tried first. If it returns -1, a TCP ping to the host on port
                // 61002 with a 5000 timeout argument is tried.
                long time = testSDK.ICMPPing(line.getHost());
                if (time == -1) {
                    time = testSDK.tcpPing("http://" + line.getHost() + ":" + 61002, 5000);
                }
                if (time == -1) {
                    // Both probes failed, so the text shows this marker instead of a number.
                    line.setClientTestSpeed("超时P");
                } else {
                    // The line's delay is both waited out and added to the shown time. A 40 ms
                    // ping with a 60 ms delay sleeps 60 ms and shows "100P".
                    int delay = line.getDelay();
                    if (delay > 0) {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    time = time + delay;
                    line.setClientTestSpeed(time + "P");
                }

                // Message 0 is sent after every line's result. Message 2 follows only once the
                // whole group has been counted.
                int step = 0;
                boolean finished = false;
                // clientSignal records arrival order. The third line to finish in its group gets
                // 3.
                synchronized (VpnLineManager.this) {
                if (fragmentTag != null) {
                    if (fragmentTag.equalsIgnoreCase(FRAGMENT_A)) {
                        //大陆
                        chinaTestCount = chinaTestCount + 1;
                        line.setClientSignal(chinaTestCount);
                        step = 0;
                        // The count is compared with the list size at the moment this runs, so the
                        // finish message depends on the group not changing during the test.
                        if (chinaTestCount == chinaLines.size()) {
                            finished = true;
                        }
                    } else if (fragmentTag.equalsIgnoreCase(FRAGMENT_B)) {
                        //海外
                        otherTestCount = otherTestCount + 1;
                        line.setClientSignal(otherTestCount);
                        step = 0;
                        if (otherTestCount == otherLines.size()) {
                            finished = true;
                        }
                    }
                }
                }
                // The lookup and send happen outside the lock. Handler delivers the message on its
                // own looper thread.
                Handler handler = handlers.get(fragmentTag);
                if (handler != null) {
                    handler.sendEmptyMessage(step);
                    if (finished) {
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    /**
     * 更新规则文件
     * 1.收集所有线路的规则文件地址，地址为空时上报
     * 2.由数据库判断需要更新的地址，启动线程下载并保存
     * 3.下载失败时上报
     */
    private void updateRuleFiles(final Context context) {
        // A call made while the flag is set returns without collecting or downloading anything.
        if (ruleUpdating) {
            //已经在下载规则中，不进行新的下载，避免资源浪费
            return;
        } else {
            ruleUpdating = true;
        }
        // DbUtils is created per call with the database path from Constants.
        final DbUtils dbUtils = new DbUtils(context, Constants.DB_PATH_FORMAT);
        List<VpnLine> allLineList = new ArrayList<>();
        final Map<String, VpnLine> urls = new HashMap<>();
        allLineList.addAll(chinaLines);
        allLineList.addAll(otherLines);
        // Each distinct rule URL and default rule URL is mapped to the first line that carries it.
        // A line missing both URLs is reported twice, once for each.
        for (VpnLine line : allLineList) {
            if (line != null) {
                if (!TextUtils.isEmpty(line.getRuleUrl())) {
                    if (!urls.containsKey(line.getRuleUrl())) {
                        urls.put(line.getRuleUrl(), line);
                    }
                } else {
                    //地址为空，上报
                    reportEmptyUrl(context, line);
                }

                if (!TextUtils.isEmpty(line.getDefaultRuleUrl())) {
                    if (!urls.containsKey(line.getDefaultRuleUrl())) {
                        urls.put(line.getDefaultRuleUrl(), line);
                    }
                } else {
                    //地址为空，上报
                    reportEmptyUrl(context, line);
                }
            }
        }
        // The database returns the subset of URLs to download, keyed by URL with the line kept for
        // reporting.
        final Map<String, VpnLine> filterMap = dbUtils.filterStaleLines(urls);
        LogUtil.logError(tag, "需要跟新规则文件urls:" + filterMap);
        if (filterMap != null && filterMap.size() > 0) {
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Downloads run one after another in a single background task. A download is
                    // stored only when the state is 200 and the body is not empty.
                    for (String url : filterMap.keySet()) {
                        //下载并更新规则文件 并返回下载结果
                        RepMsg downloadResult = new ApiHttpClient().getMsg(url);
                        if (downloadResult.getState() == 200 && !TextUtils.isEmpty(downloadResult.getStrA())) {
                            dbUtils.upsertRuleFile(url, downloadResult.getStrA());
                        } else {
                            //错误上报
                            reportRuleFailure(context, filterMap.get(url), url, downloadResult);
                        }
                    }
                }
            });

        }
        ruleUpdating = false;
    }

    /**
     * The marker state 4097 with its text tells reportRuleFailure to send the text itself as msg,
     * with an empty download URL.
     */
    private void reportEmptyUrl(Context context, VpnLine line) {
        RepMsg downloadResult = new RepMsg();
        downloadResult.setState(4097);
        downloadResult.setStrA("地址为空");
        reportRuleFailure(context, line, "", downloadResult);
    }

    /**
     * msg is set from the result. A 200 with an empty body gives "内容为空", 4097 gives the stored
     * text, and any other state gives the numeric state. A 200 with a body sets no msg.
     */
    private void reportRuleFailure(Context context, VpnLine line, String url, RepMsg downloadResult) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (downloadResult.getState() == 200) {
            if (TextUtils.isEmpty(downloadResult.getStrA())) {
                params.put("msg", "内容为空");
            }
        } else if (downloadResult.getState() == 4097) {
            params.put("msg", downloadResult.getStrA());
        } else {
            params.put("msg", downloadResult.getState());
        }
        params.put("smart_mode", LoginUtil.isSmartModelsSwitchOn(context) ? 1 : 0);
        params.put("line", line.getHost());
        params.put("port", line.getPort());
        // The line name goes through AnalyticsHelper before it is reported.
        params.put("line_name", AnalyticsHelper.getChineseLineName(line.getLineName()));
        params.put("download_url", url);
        AnalyticsHelper.trackEvent(context,
                "FailDownloadRulesFile", params);
    }

    /**
     * 异步自动选择最优线路，通过ResultCallback回调对外界（发送ui消息），传递结果,异步函数
     * 普通用户找到一条合格线路即返回，VIP用户按服务器配置的条数返回。
     *
     * @param context 上下文
     */
    public void autoSelectLine(final Context context, final ResultCallback resultCallback) {
        // All work, including any server refresh, runs on a worker, and the callback fires on that
        // worker or on ping threads.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // A null context gives result -1 before any data is touched.
                if (context == null) {
                    resultCallback.onLinesReady(-1, null);
                    return;
                }

                // The cache is tried first and the server only when the cache is empty. The second
                // check sees lines that refreshLines put in memory without reading preferences
                // again.
                if (!loadCachedLines(context)) {
                    refreshLines(context);
                }

                if (!loadCachedLines(context)) {
                    resultCallback.onLinesReady(-2, null);
                    return;
                }

                //按中国区域线路进行排查
                VpnUtils.putStringPref(context, "auto_select_tab", TAB_CHINA);

                int targetCount;
                // VIP users use the server-set count stored in autoConnectionLinesVip, default 1,
                // and test VIP lines. Everyone else needs one passing normal line.
                boolean isVip = UserSession.getInstance().isVip(context);
                List<VpnLine> filterLines;
                if (isVip) {
                    targetCount = VpnUtils.getIntPref(context, "autoConnectionLinesVip", 1);
                    LogUtil.logError("----->", "服务器配置的VIP线路条数" + targetCount);
                    filterLines = filterVipLines(chinaLines);
                } else {
                    targetCount = 1;
                    filterLines = filterNormalLines(chinaLines);
                }
                // A VIP user's count is the whole China list, not the filtered list. When the
                // filtered list is empty no count is sent, and startPingTest then reports -2.
                if (resultCallback != null && chinaLines.size() > 0 && filterLines != null && filterLines.size() > 0) {
                    //回调可测线路数量
                    resultCallback.onLineCount(isVip ? chinaLines.size() : filterLines.size());
                }
                // The result arrives later through the callback from the ping tasks.
                startPingTest(filterLines, targetCount, resultCallback);
            }
        });
    }

    /**
     * 过滤普通用户一键连接线路
     *
     * @param currentLines 全部线路（过滤之前）
     * @return 返回当前线路列表中可自动连接的普通线路
     */
    public List<VpnLine> filterNormalLines(List<VpnLine> currentLines) {
        List<VpnLine> filterLines = new ArrayList<>();
        if (currentLines != null && currentLines.size() > 0) {
            for (VpnLine line : currentLines) {
                //如果不是VIP线路
                if (line.getMode() == 0 && line.getAuto() != 0) {
                    filterLines.add(line);
                }
            }
        }
        return filterLines;
    }

    /**
     * 过滤VIP用户一键连接线路
     *
     * @param currentLines 全部线路（过滤之前）
     * @return 返回当前线路列表中可自动连接的VIP线路
     */
    public List<VpnLine> filterVipLines(List<VpnLine> currentLines) {
        List<VpnLine> allPassLines = new ArrayList<>();
        if (currentLines != null && currentLines.size() > 0) {
            for (VpnLine line : currentLines) {

                //如果是VIP线路
                if (line.getMode() == 1 && line.getAuto() != 0) {
                    allPassLines.add(line);
                }
            }
        }
        return allPassLines;
    }
}
