/*
 * Keeps a foreground notification with a VPN on/off switch, the current line name and a
 * line-change button, and turns taps on it into VPN actions. A bound client turns the notification
 * on or off through the binder. Turning it on registers vpnReceiver, sets the
 * notification_use_switch preference and posts the notification; while that preference is false,
 * later UI updates are skipped. Taps arrive as broadcasts in handleCommandIntent, which
 * disconnects, opens screens, or starts a connection through startVpnFromNotification,
 * checkNetworkAndConnect, loadLinesAndConnect, connectLines and connectWithParam. Line selection,
 * authority failures and connection status come back as messages on handler, which flips the
 * switch image.
 */
package in.eltedor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.evtatix.inesdk.INEControler;
import com.evtatix.inesdk.sdkEntity.ConnectParam;
import com.evtatix.inesdk.sdkEntity.Line;

import in.eltedor.ElteDorApplication;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AnalyticsHelper;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.VpnLine;
import in.eltedor.entity.VpnLineName;
import in.eltedor.iniResolve.IniUtil2;
import in.eltedor.iniResolve.IneRule;
import in.eltedor.iniResolve.Leaf;
import in.eltedor.ui.main.MainActivity;
import in.eltedor.ui.main.VpnStatusDispatcher;
import in.eltedor.ui.vpnline.SelectServiceActivity;
import in.eltedor.ui.vpnline.VpnLineManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import speedin.notification.IVpnNotification;

/**
 * vpn贴士
 */
public class VpnNotifyService extends Service {
    private static final String TAG = VpnNotifyService.class.getSimpleName();
    private static final String VPN_NOTIFY_ACTION = "in.eltedor.notification.vpn";
    private static final String CHANGE_LINE_ACTION = "in.eltedor.change_line";
    public final static String SELECT_LINE_ACTION = "in.eltedor.select_line";
    public final static String WIDGET_TO_MAIN_ACTION = "in.eltedor.widget_to_main";
    public static final String START_VPN_CMD = "start_vpn";
    private static final String EXTRA_COMMAND_TOKEN = "command_token";
    /**
     * Random for each service instance and attached to the switch and change-line PendingIntents.
     * handleCommandIntent drops those two actions when the extra doesn't match, so such a
     * broadcast built without this instance's token is ignored.
     */
    private final String commandToken = UUID.randomUUID().toString();

    /**
     * updateNotificationState maps Open to the on switch image and Close to the off image.
     */
    private enum State {
     Open, Close
    }

    //    service的binder对象
    private VpnNotificationBinder binder;
    private INEControler ineController;
    private int NOTIFICATION_ID = 1;
    private int counter = 0;
    private Notification notification;
    private NotificationManager notificationManager;
    private static NotificationCompat.Builder notificationBuilder;
    /**
     * Shared by every update: the switch image, line name and traffic text are changed on this
     * object and then reposted through notificationBuilder, whose content view it is.
     */
    private RemoteViews remoteViews;

    @Override
    public void onCreate() {
        // buildNotification must run here before any binder call or start command, because
        // startVpnNotification uses remoteViews and notificationBuilder without a null check. The
        // notification field is still null at this point, so buildNotification takes its branch
        // that creates a fresh builder.
        super.onCreate();
        binder = new VpnNotificationBinder();
        ineController = ElteDorApplication.getInstance().getIneControler();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = buildNotification(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a string extra cmd equal to startVpn turns the notification on; a null intent is
        // skipped.
        if ((intent != null) && "startVpn".equals(intent.getStringExtra("cmd"))) {
            startVpnNotification();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    //    client与本service进行绑定
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class VpnNotificationBinder extends IVpnNotification.Stub {
        @Override
        public void showNotification(int stateCode, long upRate, boolean VPNProtect, float loadPercent, double loadImum, String timeReamin) throws RemoteException {

        }

        /**
         * Runs startVpnNotification, which registers vpnReceiver, sets notification_use_switch to
         * true and puts the service in the foreground.
         */
        @Override
        public void hideNotification() throws RemoteException {
            startVpnNotification();
        }

        /**
         * Takes the notification down: stopForeground(true) removes it, the receiver is
         * unregistered, and notification_use_switch is set false. After that,
         * updateNotificationState and updateNotificationLineName return early until
         * startVpnNotification runs again.
         */
        @Override
        public void updateNotification() throws RemoteException {
            LogUtil.logError(TAG, "关闭notify");
            stopForeground(true);
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example when this runs before startVpnNotification or twice in a
            // row; that exception is swallowed.
            try {
                unregisterReceiver(vpnReceiver);
            }
            catch (Exception ignore) {
            }
            VpnUtils.putBooleanPref(VpnNotifyService.this, "notification_use_switch", false);
        }
    }

    /**
     * Redraws the switch for the given state and reposts the notification through both notify and
     * startForeground with the same id. It returns early while notification_use_switch is false,
     * so status messages cannot bring back a notification the client turned off.
     */
    private void updateNotificationState(State state) {
        boolean if_notification_use_switch = VpnUtils.getBooleanPref(this, "notification_use_switch", false);
        if (!if_notification_use_switch) {
            return;
        }
        int imgId;
        if (State.Open == state) {
            imgId = R.drawable.switch_vpn_on;
        } else if (State.Close == state) {
            imgId = R.drawable.switch_vpn_off;
        } else {
            return;
        }

        if ((remoteViews != null) && (notificationManager != null)) {
            // The upload and download text are cleared on every switch change.
            remoteViews.setTextViewText(R.id.id_tv_notify_upload, "");
            remoteViews.setTextViewText(R.id.id_tv_notify_down, "");
            remoteViews.setImageViewResource(R.id.id_notify_vpn_switch, imgId);

            try {
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            } catch (Exception ignore) {
            }
            startForeground(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * 接收notification控制vpn
     */
    private final BroadcastReceiver vpnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.logError(TAG, "onreceive" + intent.toURI());
            handleCommandIntent(context, intent);
        }
    };

    /**
     * Must run after buildNotification. The switch image follows the controller's current state:
     * on for state 2, off for any other value. The preference is set first because
     * updateNotificationLineName would otherwise return without writing the line name.
     */
    private void startVpnNotification() {
        registerCommandReceiver(this);
        VpnUtils.putBooleanPref(this, "notification_use_switch", true);

        if (ineController.getINEState() == 2) {
            remoteViews.setImageViewResource(R.id.id_notify_vpn_switch, R.drawable.switch_vpn_on);
        } else {
            remoteViews.setImageViewResource(R.id.id_notify_vpn_switch, R.drawable.switch_vpn_off);
        }

        try {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        } catch (Exception ignore) {
        }
        startForeground(NOTIFICATION_ID, notificationBuilder.build());

        updateNotificationLineName();
    }

    /**
     * Wires the tap targets and registers handler with the dispatcher under the key notification.
     * The switch and change-line buttons each send a broadcast carrying the token, and the
     * notification body sends WIDGET_TO_MAIN_ACTION.
     */
    private Notification buildNotification(Context appContext) {
        notificationBuilder = new NotificationCompat.Builder(this);
        remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.layout_notification_vpn);

//        点击控制开关vpn
        Intent vpnNotify = new Intent(VPN_NOTIFY_ACTION);
        vpnNotify.putExtra(EXTRA_COMMAND_TOKEN, commandToken);
        // Both token broadcasts use request code 0 but different actions, so they are separate
        // PendingIntents. FLAG_UPDATE_CURRENT replaces any older extra with this instance's token.
        PendingIntent vpnPendingIntent = PendingIntent.getBroadcast(appContext, 0, vpnNotify, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setImageViewResource(R.id.id_notify_vpn_switch, R.drawable.switch_vpn_off);
        remoteViews.setOnClickPendingIntent(R.id.id_notify_vpn_switch, vpnPendingIntent);

//        点击切换线路
        Intent changeLineIntent = new Intent(CHANGE_LINE_ACTION);
        changeLineIntent.putExtra(EXTRA_COMMAND_TOKEN, commandToken);
        PendingIntent changePendingIntent = PendingIntent.getBroadcast(appContext, 0, changeLineIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.id_switch_line, changePendingIntent);

        Intent intent = new Intent(WIDGET_TO_MAIN_ACTION);
        // No token extra here, because handleCommandIntent checks tokens only for the switch and
        // change-line actions.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        mainEvents = VpnStatusDispatcher.getInstance();
        mainEvents.registerHandler("notification", handler);

        // On the call from onCreate this field is null, so a new builder replaces the one made
        // above. Later updates rebuild the notification from that new builder.
        if (notification == null) {
            notificationBuilder = new NotificationCompat.Builder(appContext);
            notificationBuilder.setContent(remoteViews)
                    .setSmallIcon(R.drawable.notification_logo)
                    .setContentIntent(pendingIntent);

            notification = notificationBuilder.build();
        } else {
            notification.contentView = remoteViews;
        }

        return notification;
    }

    /**
     * Listens for the three notification taps plus SELECT_LINE_ACTION, which only refreshes the
     * line name.
     */
    private void registerCommandReceiver(Context context) {
        IntentFilter vpnIntentFilter = new IntentFilter();
        vpnIntentFilter.addAction(VPN_NOTIFY_ACTION);
        vpnIntentFilter.addAction(SELECT_LINE_ACTION);
        vpnIntentFilter.addAction(CHANGE_LINE_ACTION);
        vpnIntentFilter.addAction(WIDGET_TO_MAIN_ACTION);
        context.registerReceiver(vpnReceiver, vpnIntentFilter);
    }

    /**
     * Handles one broadcast. Example: a VPN_NOTIFY_ACTION tap while getINEState() returns 2 logs
     * an off click, disconnects and shows the off switch. With state 4 it shows the on switch
     * first and then starts connecting. Any other state does nothing.
     */
    private void handleCommandIntent(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.logError(TAG, "handleCommandIntent: action = " + action);
        // Switch and change-line broadcasts whose token extra is missing or differs from
        // commandToken stop here; the other two actions skip this check.
        if ((VPN_NOTIFY_ACTION.equalsIgnoreCase(action) || CHANGE_LINE_ACTION.equalsIgnoreCase(action))
                && !commandToken.equals(intent.getStringExtra(EXTRA_COMMAND_TOKEN))) {
            return;
        }
        if (VPN_NOTIFY_ACTION.equals(action)) {
//            点击开关操作vpn
            LogUtil.logError(TAG, "控制Vpn");
            if (ineController.getINEState() == 2) {
                reportClick("vpn_switch", "off");
                ineController.disconnect(context);
                updateNotificationState(State.Close);
            } else if (ineController.getINEState() == 4) {
//                当前不是连接状态下才能连接
                updateNotificationState(State.Open);   // 点击立即更新开关UI
                startVpnFromNotification();
            }
        } else if (SELECT_LINE_ACTION.equalsIgnoreCase(action)) {
            updateNotificationLineName();
        } else if (CHANGE_LINE_ACTION.equalsIgnoreCase(action)) {
            reportClick("change_line", "");
            //            关闭通知栏弹窗
            Intent collapsedIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(collapsedIntent);

//            打开选择服务的界面
            Intent selectServiceIntent = new Intent(this, SelectServiceActivity.class);
            selectServiceIntent.putExtra("position", "notify");
            // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP
            // reuses an existing instance already in the task.
            selectServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(selectServiceIntent);

        } else if (WIDGET_TO_MAIN_ACTION.equalsIgnoreCase(action)) {
            reportClick("other", "");
            Intent intentToMain = new Intent(this, MainActivity.class);
            intentToMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentToMain);
        }
    }

    /**
     * Non-VIP users are sent to MainActivity with action in.eltedor.main.start_vpn, page tab_vpn
     * and cmd start_vpn, and the same action is also broadcast. VIP users connect directly with
     * the saved line.
     */
    private void startVpnFromNotification() {
        reportClick("vpn_switch", "on");
        UserSession userSession = UserSession.getInstance();
        if (!userSession.isVip(this)) {
//            关闭通知栏弹窗
            Intent collapsedIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(collapsedIntent);

            Intent startIntent = new Intent(this, MainActivity.class);
            startIntent.setAction("in.eltedor.main.start_vpn");
            startIntent.putExtra("page", "tab_vpn");
            startIntent.putExtra("cmd", START_VPN_CMD);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startIntent);
            sendBroadcast(new Intent("in.eltedor.main.start_vpn"));
        } else {
            // A null saved line makes loadLinesAndConnect auto-select one.
            VpnLine lastLine = VpnUtils.getSelectedLine(this);
            checkNetworkAndConnect(lastLine);
        }
    }

    private void checkNetworkAndConnect(VpnLine currentLine) {
        final String ipAddress = DeviceInfo.getLocalIpAddress();
        // An empty local IP address is treated as no network. The switch, already drawn as on by
        // the tap, is set back to off and a toast is shown.
        if (TextUtils.isEmpty(ipAddress)) {
            updateNotificationState(State.Close);
            ToastUtil.showToast(this, getString(R.string.internet_error));
            return;
        }
        loadLinesAndConnect(currentLine);
    }

    /**
     * 有已选线路则直接连接，否则先自动选择线路
     */
    private void loadLinesAndConnect(VpnLine line) {
        // A saved line is wrapped in a one-item list so that connectLines gets the same shape as
        // an auto-selection result.
        if (line != null) {
            List<VpnLine> lines = new ArrayList<VpnLine>();
            lines.add(line);
            connectLines(lines);
        } else {
            // The result is posted to handler as message 4097, with the code in arg1 and the lines
            // in obj. That way it is handled on the thread that owns handler.
            VpnLineManager.getInstance().autoSelectLine(this, new VpnLineManager.ResultCallback() {
                @Override
                public void onLineCount(int count) {
                }

                @Override
                public void onLinesReady(int code, List<VpnLine> lines) {
                    Message msg = handler.obtainMessage();
                    msg.what = 4097;
                    msg.arg1 = code;
                    msg.obj = lines;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * @param lines 准备连接线路
     */
    private void connectLines(final List<VpnLine> lines) {
        // Only the first line's mode picks the authority. Mode 1 reads the stored authority and,
        // if it is invalid, calls updateAuthority once and reads it again. Any other mode reads
        // the free authority and, if it is invalid, replaces it with the result of
        // requestFreeConnectParam. The list must not be empty, because get(0) is read.
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                ConnectParam connectParam;
                final Context appContext = getApplicationContext();
//            根据选择的类型，获取连接参数，付费用户的连接参数有可能过期，在此判断是否是有效的，如果没有或无效从后台拉取
                if (lines.get(0).getMode() == 1) {
                    connectParam = LoginUtil.getVpnAuthority(appContext);
                    if (!LoginUtil.isAuthorityValid(connectParam)) {
                        ServiceApi serviceApi = new ServiceApi();
                        serviceApi.updateAuthority(appContext);
                        connectParam = LoginUtil.getVpnAuthority(appContext);
                    }
                } else {
                    connectParam = LoginUtil.getFreeVpnAuthority(appContext);
                    if (!LoginUtil.isAuthorityValid(connectParam)) {
                        ServiceApi serviceApi = new ServiceApi();
                        connectParam = serviceApi.requestFreeConnectParam(appContext);
                    }
                }

                // If the authority is still invalid after one refresh, message 4098 turns the
                // switch off; there is no retry.
                if (!LoginUtil.isAuthorityValid(connectParam)) {
                    handler.sendEmptyMessage(4098);
                } else {
                    AnalyticsHelper.uploadSmartModelLogs(getApplicationContext(), ineController.getRuntimeLog());
                    connectWithParam(lines, connectParam);
                }
            }
        });
    }

    /**
     * @param param 具体的连接连接参数
     */
    private void connectWithParam(List<VpnLine> lines, ConnectParam param) {
        // Fills param in place before connecting. The rules text from applyVpnRules is also parsed
        // for a DNS server, and every given line goes into the line list while the first one
        // supplies the main host and port.
        String rulesText = VpnUtils.applyVpnRules(getApplicationContext(), ineController);
        List<Line> vpnLines = VpnUtils.buildLineList(getApplicationContext(), lines);
        // When auto-select applies, smart mode is on with a smart time of 3600. Otherwise smart
        // mode is off and no time is set.
        if (VpnUtils.shouldAutoSelectTab(getApplicationContext())) {
            param.setSmart(true);
            param.setSmartTime(3600);
        } else {
            param.setSmart(false);
        }
        param.setLines(vpnLines);

        // 一条主线路
        param.setIp(lines.get(0).getHost());
        param.setPort(lines.get(0).getPort());

        param.setFlowLimit(999999999L);
        param.setFlowCurrent(0L);
        param.setDnsOverTcp(true);
        param.setUdpOverTcp(true);
        // 如果规则中没有dns服务器，使用默认dns 8.8.8.8
        IneRule rule = IniUtil2.parse(rulesText);
        // dnsServer stays null when parsing returns null, when the general section is missing, or
        // when it has no DNS entry. All three cases use the default with type systemdns, while a
        // DNS server from the rules uses type normaldns.
        String dnsServer = null;
        if (rule != null) {
            Leaf sec = rule.getSection(IneRule.generalSection);
            if ((sec != null)) {
                dnsServer = sec.getDnsServer();
            }
        }
        if (dnsServer == null) {
            param.setDns("8.8.8.8");
            param.setDnsType("systemdns");
        } else {
            LogUtil.logError(TAG, "规则文件中的dns:" + dnsServer);
            param.setDns(dnsServer);
            param.setDnsType("normaldns");
        }

        // The third argument is 2 when the first line's provider is WS, ignoring case, and 1
        // otherwise. mainEvents is the dispatcher that handler was registered with in
        // buildNotification.
        ineController.connect(
                getApplicationContext(),
                param,
                "WS".equalsIgnoreCase(lines.get(0).getProvider()) ? 2 : 1,
                getString(R.string.main_title),
                R.drawable.logo,
                MainActivity.class.getName(),
                getString(R.string.ine_notify_content),
                getString(R.string.ine_notify_title),
                mainEvents);
    }

    /**
     * Writes the selected line's localized name into the notification and reposts it with notify
     * only, not startForeground. It returns early while notification_use_switch is false.
     */
    private void updateNotificationLineName() {

        String lineName = "";
        String language;
        boolean if_notification_use_switch = VpnUtils.getBooleanPref(this, "notification_use_switch", false);
        if (!if_notification_use_switch) {
            return;
        }

        VpnLine selectedLine = VpnUtils.getSelectedLine(this);
        if (null != selectedLine) {
            // Keeps the name whose language equals the underscore locale string. If several names
            // match, the last one wins; with no match, lineName stays empty.
            for (VpnLineName name : selectedLine.getLineName()) {
                language = VpnUtils.getLocaleUnderscore(VpnNotifyService.this);
                if (language.equals(name.getLanguage())) {
                    lineName = name.getName();
                }
            }
        }

        if (!TextUtils.isEmpty(lineName)) {
            // The name is shown only when auto_select_tab is TabUser (default TabChina). For
            // example, a mode 1 line named Tokyo becomes VIP Tokyo. Any other tab value, or an
            // empty name, shows the auto-choose text.
            if ("TabUser".equalsIgnoreCase(VpnUtils.getStringPref(getApplicationContext(), "auto_select_tab", "TabChina"))) {
                if (selectedLine != null && selectedLine.getMode() == 1) {
                    lineName = "VIP " + lineName;
                }
                remoteViews.setTextViewText(R.id.id_notify_line_name, lineName);
            } else {
                remoteViews.setTextViewText(R.id.id_notify_line_name, getString(R.string.auto_choose_line));
            }
        } else {
            remoteViews.setTextViewText(R.id.id_notify_line_name, getString(R.string.auto_choose_line));
        }


        if (notificationManager != null) {
            try {
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Set in buildNotification and passed to ineController.connect.
     */
    private VpnStatusDispatcher mainEvents;
    /**
     * Created while the service is constructed, so it runs on that thread's looper. This class
     * sends codes 4097 and 4098 itself but never sends 257 to 260. Codes 258, 259 and 260 set the
     * switch off unless arg1 is 3043, and 257 sets it on.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 258:
                case 259:
                case 260:
                    if (msg.arg1 != 3043) {
                        updateNotificationState(State.Close);
                    }
                    break;
                case 257:
                    updateNotificationState(State.Open);
                    break;
                // 自动选路结果
                case 4097:
                    // Auto-selection counts as successful only for code 1 with a list. The first
                    // line is then saved as the selection, so the next tap connects to it
                    // directly, and the list is connected. Any other code turns the switch off,
                    // and code 0 also shows a bad-network toast.
                    if ((msg.arg1 == 1) && (msg.obj != null)) {
                        List<VpnLine> lines = (List<VpnLine>) msg.obj;
                        VpnUtils.saveSelectedLine(VpnNotifyService.this, lines.get(0));
                        connectLines(lines);
                    } else {
                        updateNotificationState(State.Close);
                        switch (msg.arg1) {
                            case 0:
                                ToastUtil.showToast(VpnNotifyService.this, R.string.common_bad_net);
                                break;
                        }
                    }
                    break;
                // 连接参数无效
                case 4098:
                    updateNotificationState(State.Close);
                    break;

            }

            // Every message, including an unknown code, is reported as handled.
            return true;
        }
    });

    /**
     * Sends a CustomizedClick event; is_start_app is true when the application reports no main
     * activity.
     */
    public void reportClick(@NonNull String position, @NonNull String contentSting) {
        Map<String, Object> val = new HashMap<>();
        val.put("click_position", position);
        val.put("click_content", contentSting);
        val.put("is_start_app", !ElteDorApplication.getInstance().hasMainActivity());
        AnalyticsHelper.trackEvent(this, "CustomizedClick", val);
    }
}
