/*
 * Runs the main VPN screen: a switch that starts and stops the tunnel through the shared
 * INEControler, a line picker, a mode label and a pull-down check-in drawer with ads. Switch taps,
 * the line prompt and start/stop broadcasts lead to onStartVpnRequest or stopVpn, and connection
 * setup runs on a worker thread. Results come back as Messages to ConnectHandler, which updates
 * the switch, sends analytics built from startParams or stopParams, and, after a disconnect with
 * reconnectPending set, starts the tunnel again. Check-in requests also run on threads and report
 * to MessageHandler, which drives the drawer panels through setCheckInState using the shared
 * drawerState field. Visibility changes call onFragmentResume and onFragmentPause, and onDestroy
 * releases the receivers, timer and ad objects set up in initViews.
 */
package in.eltedor.ui.main.vpn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.facebook.ads.NativeAdView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.evtatix.inesdk.INEControler;
import com.evtatix.inesdk.sdkEntity.ConnectParam;

import in.ads.AdError;
import in.ads.AdsConst;
import in.ads.InterstitialAds;
import in.ads.InterstitialAdsListener;
import com.net.test.common.util.Log;
import in.ads.NativeAds;
import in.ads.NativeAdsListener;
import in.ads.View.InNativeAdView;
import in.eltedor.BaseFragment;
import in.eltedor.ElteDorApplication;
import in.eltedor.ui.main.MainActivity;
import in.eltedor.R;
import in.eltedor.callback.FlatListener;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.common.util.AdPlacements;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.PrefUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.AppFlat;
import in.eltedor.entity.Fields;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.VpnLine;
import in.eltedor.entity.VpnLineName;
import in.eltedor.iniResolve.IneRule;
import in.eltedor.iniResolve.IniUtil2;
import in.eltedor.iniResolve.Leaf;
import in.eltedor.receiver.ConnectionChangeReceiver;
import in.eltedor.ui.MyVipActivity;
import in.eltedor.ui.WebActivity;
import in.eltedor.ui.intelligentmodel.IntelligentModelMainAty;
import in.eltedor.ui.mytickets.MyTicketsActivity;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.ui.vpnline.SelectServiceActivity;
import in.eltedor.ui.vpnline.VpnLineManager;
import in.eltedor.view.AppMessage;
import in.eltedor.view.ElteDorDialog;
import in.eltedor.view.SweetAlert.CommonDlg;
import in.eltedor.view.SweetAlert.MainTabDialog;
import in.eltedor.view.VerticalDrawerLayout;
import in.eltedor.view.VpnSwitchView;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.AnalyticsHelper;
import in.eltedor.common.util.SpeedTester;
import in.eltedor.ui.main.VpnStatusDispatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also acts as the click listener for the help button, the check-in button, the drawer close view,
 * the retry view and the check-in ad image; onClick dispatches on the view id, so any new view
 * wired to this must get its own case there.
 */
public class VpnFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = VpnFragment.class.getSimpleName();

    /** bad net */
    public static final int STATE_BAD_NET = 0;
    /** waiting for result */
    public static final int STATE_WAIT = 1;
    /** success */
    public static final int STATE_RESULT = 2;
    /** default state */
    public static final int STATE_DEFAULT = 3;
    /** show count down*/
    public static final int STATE_COUNTDOWN = 4;
    /**
     * Bundle key under which newInstance stores the start command; onCreate reads it back into
     * cmd.
     */
    private static final String CMD_KEY = "cmd";
    private RelativeLayout switchLayout;
    /**
     * Properties for the StartConnectVPN event: launchConnection clears the map and fills the
     * device and line fields, then ConnectHandler adds status, code, msg and is_auto before
     * sending it. Clearing at each launch keeps values from an earlier attempt out of the next
     * event.
     */
    private Map<String, Object> startParams = new HashMap<String, Object>();
    /**
     * Properties for the EndConnectVPN event, filled by stopVpn or restartVpn just before a
     * disconnect and completed with status and msg in the 259 branch of ConnectHandler.
     */
    private Map<String, Object> stopParams = new HashMap<String, Object>();
    private RelativeLayout useHelpButton;

    private TextView modeText, modeFlagText;

    private ImageView adIconView;
    private TextView serviceAddressText;

    private VerticalDrawerLayout drawerLayout;
    private View badNetView, waitView, resultView, successView,
            countdownView,
            closeDrawView, checkInButton;

    private View colorfulBgView, defaultBgView, retryView, autoChooseView;

    private TextView giftToTextView, giftProgressText,
                        giftToTextAView,
                        countdownText;
    private ProgressBar progressBar;
    private MessageHandler messageHandler;
    private ConnectionChangeReceiver connectionChangeReceiver;
    //线路管理
    private VpnLine selectedLine;
    private VpnStatusDispatcher vpnManager;
    //add Vpn Control
    private INEControler ineControler;
    //Connect Hander
    private ConnectHandler connectHandler;
    protected RelativeLayout selectServiceLayout;
    protected VpnSwitchView switchView;
    /** 是否正在快速连接 */
    private boolean connecting;
    protected VpnResultReceiver resultReceiver;
    /**
     * Set by restartVpn before it disconnects a running tunnel; the 259 branch of ConnectHandler
     * clears it and calls onStartVpnRequest, so a line change becomes a disconnect followed by a
     * new connect.
     */
    private boolean reconnectPending;
    /**
     * True when the int pref first_start equals 1; while true, the drawer ad slot and the
     * gift-popup ad are skipped.
     */
    private boolean firstStart;
    //新增
    private RelativeLayout checkAdLayout;
    private ImageView checkAdBackground;
   private NativeAds checkInNativeAds;
    private InterstitialAds interstitialAds;
    /**
     * Mirrors onStart and onStop; the interstitial listener uses it to decide whether to show a
     * loaded ad or only report it.
     */
    private boolean started;
    private NativeAds drawerNativeAds;
    private AppMessage appMessage;
    /**
     * Panel the drawer should show when it next opens (one of the STATE_ constants).
     * toggleCheckIn, the check-in worker threads and MessageHandler write it; onDrawerOpened and
     * updateCheckInProgress read it.
     */
    public int drawerState = VpnFragment.STATE_WAIT;
    /** 浮动面板展开后的倒计时 */
    private CountDownTimer countDownTimer;
    /**
     * Cleared before the gift-popup ad loads and set when MessageHandler handles message 4097. The
     * ad listener checks it so it posts 4097 only once, and the animation end uses it to choose
     * the ad-style gift dialog.
     */
    private boolean adShown = false;
    private PopupWindow helpPopup;
    private LinearLayout adsFbGoogleLayout;
    /**
     * Start command from the arguments; it stays "" when there are no arguments, and
     * handleStartCommand acts only on start_vpn.
     */
    private String cmd = "";

    /**
     * 新建实例
     *
     * @param cmd 启动命令
     *
     * @return
     */
    public static VpnFragment newInstance(String cmd) {
        Bundle args = new Bundle();
        args.putString(CMD_KEY, cmd);
        VpnFragment fragment = new VpnFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments cmd keeps its empty default, so no command runs.
        if(args != null) {
            cmd = args.getString(CMD_KEY);
            LogUtil.debug(TAG, "oncreate cmd:" + cmd);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_eltedor;
    }

    @Override
    protected void initViews(View root, @Nullable Bundle savedInstanceState) {
        // Order matters: initData fetches ineControler and registers connectHandler before
        // syncConnectionState reads the controller state, and bindViews must create switchView
        // before syncConnectionState and handleStartCommand set its state.
        initData(root);
        bindViews(root);
        setListeners();
        syncConnectionState();
        /**
         * 启动命令
         */
        handleStartCommand();
    }

    /**初始化广播接收器，初始化Vpn连接回调处理**/
    private void initData(View root) {
        IntentFilter intentFilter = new IntentFilter();
        // This action is in the filter, but VpnResultReceiver only has branches for the start and
        // stop actions, so it does nothing there.
        intentFilter.addAction("in.eltedor.ad_switch_amount");
        intentFilter.addAction("in.eltedor.main.start_vpn");
        intentFilter.addAction("in.eltedor.main.stop_vpn");
        resultReceiver = new VpnResultReceiver();
        // Both receivers are registered on the host activity, not the fragment; onDestroy
        // unregisters them on the same activity.
        activity.registerReceiver(resultReceiver, intentFilter);
        connectionChangeReceiver = new ConnectionChangeReceiver();
        activity.registerReceiver(connectionChangeReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

        connectHandler = new ConnectHandler(this);
        messageHandler = new MessageHandler(this);
        // Static controller instance held by the application class; this fragment only reads its
        // state and calls connect and disconnect on it.
        ineControler = ElteDorApplication.ineControler;
        //Add VPN Manager
        //VPN 管理
        vpnManager = VpnStatusDispatcher.getInstance();
        // connectHandler is registered with the dispatcher under the key vpn_main, and the same
        // dispatcher is passed to ineControler.connect in doConnect, which links controller
        // results to ConnectHandler.handleMessage.
        vpnManager.registerHandler("vpn_main", connectHandler);
        /** 智能模式下把规则设置为全局代理*/
        if (LoginUtil.isSmartModelsSwitchOn(activity)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("FINAL", "PROXY");
            LogUtil.debug(TAG, "智能模式关，rulemap:" + map);
            ineControler.setINERule(map);
        }
        firstStart = VpnUtils.getIntPref(activity, "first_start", 0) == 1;
    }

    private void handleStartCommand() {
        // TextUtils.isEmpty also covers a null cmd, which getString returns when the key is
        // missing.
        if (!TextUtils.isEmpty(cmd)) {
            if (cmd.equalsIgnoreCase("start_vpn")) {
                // 自动启动vpn
                restartVpn();
            }
        }
    }

    private void showLinePrompt() {
        final MainTabDialog dialog = new MainTabDialog(activity);
        // Confirming the prompt does the same as later start requests in onStartVpnRequest: reload
        // the stored line and connect after the network check.
        dialog.setDialogModel(MainTabDialog.DialogType.LinePrompt)
                .setLinePromptClickListener(new MainTabDialog.onLinePromptClickListener() {
                    @Override
                    public void onSure() {
                        updateLocalLine();
                        checkNetworkAndConnect(selectedLine);
                        dialog.dismiss();
                    }
                });
        // A dialog shown on a finishing activity fails with a window error, so it is only shown
        // while the activity is live.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    //绑定各种控制项
    private void bindViews(View root) {
        View statusBar = root.findViewById(R.id.id_vpn_status_bar);
        // On KITKAT and later the placeholder view takes the status bar height; older devices keep
        // the height from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.getLayoutParams().height = DeviceInfo.getStatusBarHeight(activity);
        }

        selectServiceLayout = (RelativeLayout) root.findViewById(R.id.main_select_service);

        switchView = (VpnSwitchView) root.findViewById(R.id.id_switch_vpn);
        modeFlagText = (TextView) root.findViewById(R.id.main_is_flag);

        serviceAddressText = (TextView) root.findViewById(R.id.main_service_address);

        useHelpButton = (RelativeLayout) root.findViewById(R.id.use_help_btn);
        checkInButton = root.findViewById(R.id.id_btn_check_in);
        drawerLayout = (VerticalDrawerLayout) root.findViewById(R.id.id_drawer_vertical);
        badNetView = root.findViewById(R.id.id_check_in_bad_net_view);
        waitView = root.findViewById(R.id.id_check_in_wait_view);
        resultView = root.findViewById(R.id.id_check_in_result);
        progressBar = (ProgressBar) root.findViewById(R.id.id_check_in_progress);
        successView = root.findViewById(R.id.id_view_check_in_success);
        colorfulBgView = root.findViewById(R.id.id_check_in_colorful);
        defaultBgView = root.findViewById(R.id.id_check_in_default_bg);
        retryView = root.findViewById(R.id.id_check_in_retry);
        giftToTextView = (TextView) root.findViewById(R.id.id_tv_check_in_to_gift);
        giftToTextAView = (TextView) root.findViewById(R.id.id_tv_check_in_to_gift_a);
        giftProgressText = (TextView) root.findViewById(R.id.id_tv_get_gift_progress);
        countdownText = (TextView) root.findViewById(R.id.id_check_in_countdown);
        countdownView = root.findViewById(R.id.id_view_check_in_countdown);
        closeDrawView = root.findViewById(R.id.id_view_close_draw);
        adIconView = (ImageView) root.findViewById(R.id.main_ad_icon);
        modeText = (TextView) root.findViewById(R.id.id_tv_vpn_mode);
        autoChooseView = root.findViewById(R.id.id_iv_auto);
        LogUtil.debug(TAG, "mServiceAddress:" + serviceAddressText);
        //设置线路名称
        refreshLineName();
        switchLayout = (RelativeLayout) root.findViewById(R.id.eltedor_main_swit_lin);
        //设置倒计时字体
        countdownText.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Digital-7Mono.TTF"));
        //初始化签到奖励弹窗广告
        checkInNativeAds = new NativeAds(activity, AdPlacements.getNativeIds(), 185, 280);
        //初始化插屏广告
        interstitialAds = new InterstitialAds(activity, AdPlacements.getInterstitialIds());
        //初始化签到抽屉广告
        drawerNativeAds = new NativeAds(activity, AdPlacements.getDrawerIds(), 100, -1);
        // The check-in ad area has two children: checkAdBackground, a cached image or grey
        // placeholder, and adsFbGoogleLayout, into which showDrawerNativeAd renders a native ad
        // view.
        checkAdLayout = (RelativeLayout) root.findViewById(R.id.id_check_ad_rl);
        checkAdBackground = (ImageView) root.findViewById(R.id.id_check_ad_background);
        adsFbGoogleLayout = (LinearLayout) root.findViewById(R.id.id_ads_fb_google);
    }

    private void setListeners() {
        useHelpButton.setOnClickListener(this);
        checkInButton.setOnClickListener(this);

        // The line picker gets the connecting flag and is opened with request code 0;
        // onActivityResult restarts the VPN when it returns RESULT_OK, and refreshes the line name
        // and mode text for any result.
        selectServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SelectServiceActivity.class);
                intent.putExtra("param", "");
                intent.putExtra("isStarting",connecting);
                VpnFragment.this.startActivityForResult(intent, 0);
            }
        });
        //Fast Connect
        switchView.setStateClickListener(switchClickListener);
        // Opens the mode screen with request code 1; onActivityResult only refreshes the mode text
        // for it.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, IntelligentModelMainAty.class);
                VpnFragment.this.startActivityForResult(intent,1);
            }
        });
        /*签到抽屉监听*/
        drawerLayout.setDrawerListener(drawerListener);
        closeDrawView.setOnClickListener(this);
        // checkInNativeAds (the gift popup ad) reports to homeNativeAdsListener, and
        // drawerNativeAds (the drawer ad) reports to checkInNativeAdsListener.
        checkInNativeAds.setListener(homeNativeAdsListener);
        checkAdBackground.setOnClickListener(this);
        interstitialAds.setListener(interstitialAdsListener);
        drawerNativeAds.setListener(checkInNativeAdsListener);
    }

    /**
     * Maps the controller state to the switch: 2 shows Connected and sets
     * ElteDorApplication.debugEnabled, 4 shows NotConnect and clears it, 1 shows Connecting and 3
     * shows DisConnecting. Any other value leaves the switch as it was.
     */
    private void syncConnectionState() {
        if (ineControler.getINEState() == 2) {
            ElteDorApplication.debugEnabled = true;
            // selectedLine may still be null here, in which case onConnectedState shows Connected
            // with an empty label.
            onConnectedState(selectedLine);
        } else if (ineControler.getINEState() == 4) {
            ElteDorApplication.debugEnabled = false;
            switchView.setState(VpnSwitchView.State.NotConnect);
        } else if (ineControler.getINEState() == 1) {
            showConnecting(selectedLine);
        } else if (ineControler.getINEState() == 3) {
            //避免点太快
            switchView.setState(VpnSwitchView.State.DisConnecting);
        }
    }



    /**
     * Bridges the switch view to this fragment: a tap in the stopped state asks for a start, a tap
     * in the connected state stops.
     */
    private VpnSwitchView.ViewClickListener switchClickListener = new VpnSwitchView.ViewClickListener() {
        @Override
        public void onToStart() {
            onStartVpnRequest();
        }
        @Override
        public void onToStop() {
            LogUtil.warn(TAG, "mLaunchDisConnect");
            stopVpn();}
    };

    private void onStartVpnRequest() {
        // The gate passes when SDK_INT is above KITKAT or the release string sorts after 4.4. The
        // comparison is on text, so 4.4.2 passes (longer with the same prefix) but a release of
        // exactly 4.4 gives 0 and gets the version toast.
        String version = android.os.Build.VERSION.RELEASE;
        LogUtil.debug(TAG, version.compareTo("4.4") + "");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT || version.compareTo("4.4") > 0) {
            // The pref dialog_flag is set to true before the first prompt, so the line prompt
            // appears once and later requests connect directly.
            if ("true".equals(VpnUtils.getStringPref(activity, "dialog_flag", "false"))) {
                updateLocalLine();
                checkNetworkAndConnect(selectedLine);
            } else {
                VpnUtils.putStringPref(activity, "dialog_flag", "true");
                showLinePrompt();
            }
        } else {
            ToastUtil.showToast(activity, activity.getString(R.string.toast_version));
        }
    }
    //检测网络状态
    private void checkNetworkAndConnect(VpnLine line) {
        //检测网络状态
        String state = DeviceInfo.getNetworkType(activity);
        // An empty network type means no connection: the error toast is shown and the switch state
        // is left unchanged.
        if (!TextUtils.isEmpty(state)) {
            connectToLine(line);
        } else {
            ToastUtil.showErrorToast(activity,
                    activity.getString(R.string.internet_error));
        }
    }
    /**
     * Fills stopParams and asks the controller to disconnect; the result arrives as message 259 at
     * ConnectHandler, which sends EndConnectVPN. Line fields are added only when a line is
     * selected.
     */
    private void stopVpn() {
        stopParams.clear();
        stopParams.put("smart_mode", LoginUtil.isSmartModelsSwitchOn(activity) ? 1 : 0);
        stopParams.put("operator", DeviceInfo.getOperatorName(activity));
        stopParams.put("mcc", DeviceInfo.getMcc(activity));
        stopParams.put("mnc", DeviceInfo.getMnc(activity));
        if (selectedLine != null) {
            stopParams.put("line_name", AnalyticsHelper.getChineseLineName(selectedLine.getLineName()));
            stopParams.put("line", selectedLine.getHost());
            stopParams.put("port", selectedLine.getPort());
        }
        switchView.setState(VpnSwitchView.State.DisConnecting);
        ineControler.disconnect(activity);
    }

    /**
     * 连接到线路
     *
     * @param line 连接的线路，如果=null，则根据网络环境自动拉取
     */
    private void connectToLine(VpnLine line) {
        // The connecting state is shown before branching, so the switch also animates while the
        // automatic selection is pending; with a null line the label is the China text.
        showConnecting(line);
        if (line != null) {
            selectedLine = line;
            prepareConnect(line);
        } else {
            // The selection result is passed to connectHandler as MSG_LINE_SELECTED, with arg1
            // carrying the result code and obj the first line, or null when the list is null or
            // empty; the handler then saves that line and continues through prepareConnect.
            VpnLineManager.getInstance().autoSelectLine(activity, new VpnLineManager.ResultCallback() {
                @Override
                public void onLinesReady(int code, List<VpnLine> lines) {
                    Message msg = connectHandler.obtainMessage();
                    msg.what = ConnectHandler.MSG_LINE_SELECTED;
                    msg.arg1 = code;
                    msg.obj = lines != null && lines.size() > 0 ? lines.get(0) : null;
                    connectHandler.sendMessage(msg);
                }

                @Override
                public void onLineCount(int count) {
                }
            });
        }
    }

    /**
     * Picks the label from getAbroad: 1 gives the abroad text, 0 or a null line gives the China
     * text, and any other value leaves an empty label.
     */
    private void showConnecting(VpnLine l) {
        String state = "";
        if(l == null) {
            state = activity.getResources().getString(R.string.connecting_china);
        } else if(l.getAbroad() == 1) {
            state = activity.getResources().getString(R.string.connecting_other);
        } else if(l.getAbroad() == 0) {
            state = activity.getResources().getString(R.string.connecting_china);
        }

        switchView.setState(VpnSwitchView.State.Connecting, state);
    }

    /**
     * A null line or an abroad value other than 0 or 1 leaves an empty label with the Connected
     * state.
     */
    private void onConnectedState(VpnLine l) {

        String state = "";
        if(l != null) {
            if(l.getAbroad() == 1) {
                state = activity.getResources().getString(R.string.connected_other);
            } else if(l.getAbroad() == 0) {
                state = activity.getResources().getString(R.string.connected_china);
            }
        }
        switchView.setState(VpnSwitchView.State.Connected, state);
    }

    /**
     * 准备连接服务器
     *
     * @param line 待连接的线路
     */
    private void prepareConnect(VpnLine line) {
        // Lines with mode 1 need a logged-in user (userId above 0) who is VIP. A non-VIP user gets
        // the VIP dialog and a logged-out user the login screen; either way the switch returns to
        // NotConnect and no connection starts. Other modes go straight to launchConnection.
        if (line != null && line.getMode() == 1) {
            long userId = UserSession.getInstance().getUserId(activity);
            if (userId > 0) {
                if (!UserSession.getInstance().isVip(activity)) {
                    showVipRequiredDialog();
                    switchView.setState(VpnSwitchView.State.NotConnect);
                    return;
                }
            } else {
                startActivity(new Intent(activity, LoginActivity.class));
                switchView.setState(VpnSwitchView.State.NotConnect);
                return;
            }
        }

        launchConnection(line);
    }

    //发送开始连接请求
    private void launchConnection(final VpnLine line) {
        // Builds the start event properties now, on the main thread; ConnectHandler completes and
        // sends them once the result arrives.
        startParams.clear();
        startParams.put("smart_mode", LoginUtil.isSmartModelsSwitchOn(activity) ? 1 : 0);
        startParams.put("operator", DeviceInfo.getOperatorName(activity));
        startParams.put("mcc", DeviceInfo.getMcc(activity));
        startParams.put("mnc", DeviceInfo.getMnc(activity));
        startParams.put("line_name", AnalyticsHelper.getChineseLineName(selectedLine.getLineName()));
        startParams.put("line", line.getHost());
        startParams.put("port", line.getPort());
        // The chosen host is stored both in a static field and in the pref select_url.
        ElteDorApplication.selectedHost = line.getHost();
        VpnUtils.putStringPref(activity, "select_url", line.getHost());
        LogUtil.debug(TAG, line.getHost());
        // doConnect runs on its own thread because it may call ServiceApi to refresh authority
        // before connecting; its results reach the UI only through connectHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doConnect(line);
            }
        }).start();
    }

    /**
     * 连接到对应线路，在线程中调用
     *
     * @param line 要连接的线路
     */
    private void doConnect(final VpnLine line) {
        // Set from the worker thread; ConnectHandler clears it on every message it handles, which
        // covers both success and failure.
        connecting = true;
        // applyVpnRules returns rule text that is parsed below only to find a DNS server for the
        // connection.
        String rule = VpnUtils.applyVpnRules(activity.getApplicationContext(), ineControler);
        ConnectParam param = null;
        //读取或获取连接鉴权信息
        if (line.getMode() == 1) {
            param = LoginUtil.getVpnAuthority(activity);
            if (!LoginUtil.isAuthorityValid(param)) {
                ServiceApi client = new ServiceApi();
                client.updateAuthority(activity);
                param = LoginUtil.getVpnAuthority(activity);
            }
        } else {
            param = LoginUtil.getFreeVpnAuthority(activity.getApplicationContext());
            if (!LoginUtil.isAuthorityValid(param)) {
                ServiceApi client = new ServiceApi();
                param = client.requestFreeConnectParam(activity.getApplicationContext());
            }
        }


        // Still invalid after refreshing: message 260 with arg1 4000 goes to connectHandler, whose
        // 260 branch shows the feedback message with the code and skips stopVpn for 4000, since
        // connect was never called.
        if (!LoginUtil.isAuthorityValid(param)) {
            Message msg = connectHandler.obtainMessage();
            msg.what = 260;
            msg.arg1 = 4000;
            msg.obj = "没有获得鉴权信息";
            connectHandler.sendMessage(msg);
            return;
        }
        // The parameter's line list holds only the chosen line, and the host and port are set from
        // that same line.
        param.setLines(VpnUtils.buildLineList(activity, java.util.Collections.singletonList(line)));
        param.setIp(line.getHost());
        param.setPort(line.getPort());
        //设置最大流量
        param.setFlowLimit(999999999);
        //设置当前的已消耗的流量为0，SDK会统计每个连接的流量的。
        param.setFlowCurrent(0);
        //打开DNS解析并使用SOCKSv5模式
        param.setDnsOverTcp(true);
        //打开UDP解析并使用SOCKSv5模式
        param.setUdpOverTcp(true);
        IneRule ruleObj = IniUtil2.parse(rule);
        String ruleDns = null;
        if (ruleObj != null) {
            Leaf leaf = ruleObj.getSection(IneRule.generalSection);
            if (leaf != null) {
                ruleDns = leaf.getDnsServer();
            }
        }
        if (ruleDns == null) {
            param.setDns("8.8.8.8");
            param.setDnsType("systemdns");
        } else {
            LogUtil.debug(TAG, "规则文件中的dns:" + ruleDns);
            param.setDns(ruleDns);
            param.setDnsType("normaldns");
        }
        // A provider of WS (any case) selects connection type 2, anything else 1; the notification
        // strings and target activity go along, and vpnManager receives the results, which it
        // passes on to connectHandler.
        ineControler.connect(activity, param, "WS".equalsIgnoreCase(line.getProvider()) ? 2 : 1,
                activity.getString(R.string.main_title), R.drawable.logo, MainActivity.class.getName(),
                activity.getString(R.string.ine_notify_content), activity.getString(R.string.ine_notify_title), vpnManager);

    }


    /**
     * 读取、更新本地线路数据
     */
    private void updateLocalLine() {
        // The stored selection is kept only if the managed line list contains it. A stale
        // selection or an empty list gives null, which connectToLine treats as automatic
        // selection.
        List<VpnLine> lines = VpnUtils.getManagedLines(activity);
        VpnLine line = VpnUtils.getSelectedLine(activity);
        LogUtil.debug(TAG, "updateLocalLine()+ selectedLine:" + line + "lineDatas:" + lines);
        // 当前选中的线路不在线路列表里的时候，恢复为默认自动选线路
        if (lines.size() > 0 && line != null && lines.contains(line)) {
            selectedLine = line;
        } else {
            selectedLine = null;
        }
    }

    /**
     * Cancels the countdown, stops the switch animation and unregisters the two receivers
     * registered in initData, then releases the three ad objects and dismisses a showing help
     * popup.
     */
    @Override
    public void onDestroy() {
        LogUtil.debug(TAG, "Vpn fragment destroy");

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (switchView != null) {
            switchView.clearAnim();
        }

        if (resultReceiver != null) {
            activity.unregisterReceiver(resultReceiver);
        }
        if (connectionChangeReceiver != null) {
            activity.unregisterReceiver(connectionChangeReceiver);
        }
        super.onDestroy();
        if (checkInNativeAds != null) {
            checkInNativeAds.destroy();
        }

        if (interstitialAds != null) {
            interstitialAds.destroy();
        }
        if (drawerNativeAds != null) {
            drawerNativeAds.destroy();
        }

        if (helpPopup != null && helpPopup.isShowing()) {
            helpPopup.dismiss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Called from onVisibleChanged, not from onResume. syncConnectionState runs with the previous
     * selectedLine; updateLocalLine then reloads it, so refreshLineName and updateModeText use the
     * current stored line.
     */
    protected void onFragmentResume() {
        LogUtil.debug(TAG, "onResumeFrag");
        syncConnectionState();
        updateLocalLine();
        refreshLineName();
        updateModeText();
        if (checkInNativeAds != null) {
            checkInNativeAds.resume();
        }

        if (interstitialAds != null) {
            interstitialAds.onResume();
        }
        if (drawerNativeAds != null) {
            drawerNativeAds.resume();
        }

        // 检测VIP是否异常过期
        if (UserSession.getInstance().isVip(activity) && System.currentTimeMillis() > VpnUtils.getLongPref(activity, "user_vip_end_time", 0)
                && TextUtils.isEmpty(VpnUtils.getStringPref(activity, "vpn_authority_info", ""))) {
            // Reached when the session still reports VIP, the stored VIP end time is in the past
            // (a missing value reads as 0 and counts as past) and vpn_authority_info is empty; the
            // stored VPN authority is then cleared.
            PrefUtil.clearVpnAuthority(activity);
        }
        //页面跟踪
        Map<String, Object> params = new HashMap<>();
        params.put("page_title", "首页");
        // Page-view event for the home tab, sent on every resume.
        forwardEvent("$AppViewScreen", params);

        // Areas 600, 800 and 1000 match the positions passed to forwardSpeedinAd for the home
        // icon, the check-in image and the disconnect ad; flatListener redraws the home icon when
        // the ads are refreshed.
        List<String> areas = new ArrayList<String>();
        areas.add("600");
        areas.add("800");
        areas.add("1000");
        ServiceApi client = new ServiceApi();
        client.loadAds(activity, areas, flatListener);
        //加载首页广告
        loadHomeAd();

        //到时间且未连接VPN时记录网络测速
        if (System.currentTimeMillis() >= VpnUtils.getLongPref(activity, "Speed_type_before_vpn", 0) && !ElteDorApplication.debugEnabled) {
            // Runs a speed test without the VPN only when the pref Speed_type_before_vpn time has
            // passed and the tunnel is not marked connected.
            new SpeedTester(activity, false, LoginUtil.isSmartModelsSwitchOn(activity)).startTest(null, null, "Speed_type_before_vpn");
        }
    }

    /**
     * Pauses the ad objects and closes the drawer, so a hidden tab never keeps an open drawer.
     */
    protected void onFragmentPause() {
        LogUtil.debug(TAG, "onPauseFrag");
        if (checkInNativeAds != null) {
            checkInNativeAds.pause();
        }

        if (interstitialAds != null) {
            interstitialAds.onPause();
        }
        if (drawerNativeAds != null) {
            drawerNativeAds.pause();
        }

        if (drawerLayout.isDrawerOpen()) {
            LogUtil.debug(TAG, "fragment pause, close Drawer!");
            drawerLayout.closeDrawer();
        }
    }

    /**
     * An abroad line always shows the global mode label with the no-smart note, whatever the smart
     * switch says; otherwise the label follows isSmartModelsSwitchOn.
     */
    private void updateModeText(){
        LogUtil.debug(TAG, "smart mode:" + LoginUtil.isSmartModelsSwitchOn(activity));
        if (selectedLine != null && selectedLine.getAbroad() == 1) {
            modeText.setText(activity.getResources().getString(R.string.intelli_global_module));
            modeFlagText.setText(activity.getResources().getString(R.string.abroad_line_no_smart));
        } else if (LoginUtil.isSmartModelsSwitchOn(activity)) {
            modeText.setText(activity.getResources().getString(R.string.intelli_intelli_module));
            modeFlagText.setText(activity.getResources().getString(R.string.intelli_intelli_function));
        } else {
            modeText.setText(activity.getResources().getString(R.string.intelli_global_module));
            modeFlagText.setText(activity.getResources().getString(R.string.intelli_global_function));
        }
    }
    //Utility
    //获取错误信息
    private void showConnectError(Context context,int code) {
        int msgId = R.string.ine_err_default;
        switch (code) {
            case 3004:
                msgId = R.string.ine_err_3004;
                break;
            case 3005:
            case 3033:
            case 3034:
            case 3036:
            case 3041:
            case 3042:
            case 3043:
            case 3044:
            case 4000:
                msgId = R.string.ine_err_hurry_feedback;
                break;
            case 3006:
                msgId = R.string.ine_err_3006;
                break;
            case 3007:
                msgId = R.string.ine_err_3007;
                break;
            case 3009:
                msgId = R.string.ine_err_analysis_dns;
                break;
            case 3012:
                msgId = R.string.ine_err_3012;
                break;
            case 3025:
                msgId = R.string.ine_err_3025;
                break;
            case 3030:
                msgId = R.string.ine_err_3030;
                break;
            case 3035:
                msgId = R.string.ine_err_3035;
                break;
            default:
                break;
        }
        String msg = "";
        // These four resources take the code as a format argument; the others are shown as plain
        // text.
        if (msgId == R.string.ine_err_3007 || msgId == R.string.ine_err_3012||msgId==R.string.ine_err_3030||msgId==R.string.ine_err_hurry_feedback) {
            msg = String.format(context.getResources().getString(msgId), String.valueOf(code));
        } else {
            msg = context.getResources().getString(msgId);
        }
        LogUtil.debug(TAG, "code:" + code + "msg:" + msg);
        ToastUtil.showErrorToast(context, msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_btn_check_in:
                // Only when the drawer is about to open does a non-VIP user (outside first start)
                // get the grey placeholder and a new drawer ad load; VIP users see no ad area at
                // all.
                if (!drawerLayout.isDrawerOpen()) {
                     if (!UserSession.getInstance().isVip(activity) && !firstStart) {
                        checkAdLayout.setVisibility(View.VISIBLE);
                        //加载默认的签到广告位背景
                        checkAdBackground.setVisibility(View.VISIBLE);
                        checkAdBackground.setBackgroundResource(R.drawable.check_in_ad_grey_err);
                        //设置原生广告占位View 不占用高度
                        adsFbGoogleLayout.setVisibility(View.GONE);
                        LogUtil.info(TAG, "点击签到按钮 加载签到原生广告");
                        // The load result goes to checkInNativeAdsListener: success renders the
                        // native ad, failure falls back to the cached check-in image.
                        drawerNativeAds.load(-257L);
                    } else {
                         checkAdLayout.setVisibility(View.GONE);
                     }
                }
                toggleCheckIn();
                break;
            case R.id.use_help_btn:
                //页面跳转
                Intent useIntent=new Intent(activity, WebActivity.class);
                useIntent.putExtra("web_title",getString(R.string.home_use_help));
                useIntent.putExtra("web_url", ServicePath.getHtmlPath(activity, ServicePath.HtmlUrlEmum.UserHelp));
                startActivity(useIntent);
                break;
            case R.id.id_check_in_retry:
                // Retry repeats the step that failed: a check-in if one is due, otherwise the
                // history fetch. An open drawer switches to the wait panel until the worker thread
                // reports back.
                if(VpnUtils.isCheckDue(activity)){
                    requestCheckIn();
                }else{
                    requestCheckInHistory();
                }
                if(drawerLayout.isDrawerOpen()){
                    drawerState=VpnFragment.STATE_WAIT;
                    setCheckInState(drawerState);
                }
                break;
            case R.id.id_check_ad_background:
                //跳转和发送点击
                Map<String, String> mapAd = getHomeCheckAdMap();
                if (mapAd != null) {
                    LogUtil.info(TAG, "首页签到广告位换量的跳转标题 === " + mapAd.get("name") + " 地址 === " + mapAd.get("url"));
                    forwardSpeedinAd(mapAd.get("name"),mapAd.get("url"),"800");

                    UrlRouter.screenActivity(activity, mapAd.get("url"), mapAd.get("name"));
                }
                break;
            case R.id.id_view_close_draw:
                if (drawerLayout.isDrawerOpen()) {
                    drawerLayout.closeDrawer();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 加载签到广告位图片
     */
    private void loadHomeCheckImage() {
        // The image becomes clickable only when the download succeeds; on failure the grey
        // placeholder stays and clicks are ignored.
        final String imageUrl = getHomeCheckAdUrl();
        Glide.with(this).load(imageUrl).placeholder(R.drawable.check_in_ad_grey_err).centerCrop()
                .error(R.drawable.check_in_ad_grey_err).into(new GlideDrawableImageViewTarget(checkAdBackground) {

            @Override
            public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(glideDrawable, animation);
                LogUtil.info(TAG, "加载首页签到图片成功 === " + imageUrl + " 设置可点击");
                checkAdBackground.setClickable(true);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                LogUtil.info(TAG, "加载首页签到图片失败 展示本地默认图片 设置不可点击");
                checkAdBackground.setClickable(false);
            }
        });
    }

    /**
     * 请求签到
     */
    private void requestCheckIn() {
        // Posts its result to messageHandler from a worker thread: status -5 goes to the token
        // error, 0 or 1 stores the next check-in time and posts 257, 303 stores the gift text and
        // flag and posts 258, -1 posts 259, and a null response posts 260.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> maps = new HashMap<String, Object>();
                maps.put("userId", UserSession.getInstance().getUserId(activity));
                maps.put("token", UserSession.getInstance().getToken(activity));
                maps.put("lang", DeviceInfo.getLocale(activity));
                ServiceApi client = new ServiceApi();
                ServiceData data = client.fetchServiceData(activity, ServicePath.UrlTypeEnum.CheckIn, maps);
                Message message = messageHandler.obtainMessage();
                if (data != null) {
                    int status = data.getStatus();
                    switch (status) {
                        // For failures drawerState is set to STATE_BAD_NET so the next drawer open
                        // shows the retry panel.
                        case -5:
                            message.what=-5;
                            drawerState=STATE_BAD_NET;
                            break;
                        case 1:
                        case 0:
                            message.what=257;
                            if(data.getFields()!=null){
                                VpnUtils.putLongPref(activity,"next_check_in_time",data.getFields().getNextCheckinMillis());
                                LogUtil.debug(TAG,"下次签到时间"+data.getFields().getNextCheckinMillis()+"currentTime:"+System.currentTimeMillis());
                            }
                            break;
                        case 303:
                            message.what=258;
                            VpnUtils.putStringPref(activity,"check_in_gift_info",data.getMsg());
                            if(data.getFields()!=null){
                                VpnUtils.putLongPref(activity, "next_check_in_time", data.getFields().getNextCheckinMillis());
                            }
                            VpnUtils.putBooleanPref(activity, "check_in_give_gift", true);
                            break;
                        case -1:
                            message.what = 259;
                            drawerState=STATE_BAD_NET;
                            break;
                        // Any other status leaves message.what at 0, which MessageHandler has no
                        // branch for, so the drawer keeps its wait panel.
                        default:
                            break;
                    }
                } else {
                    message.what=260;
                    drawerState=STATE_BAD_NET;
                }
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 请求签到历史
     */
    protected void requestCheckInHistory() {
        // Fetches the check-in history after a check-in or when none is due, and decides whether
        // the result animation waits for the gift-popup ad.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> maps = new HashMap<String, Object>();
                maps.put("userId", UserSession.getInstance().getUserId(activity));
                maps.put("token", UserSession.getInstance().getToken(activity));
                maps.put("monthAgo", 0);
                maps.put("lang", DeviceInfo.getLocale(activity));
                ServiceApi client = new ServiceApi();
                ServiceData data = client.fetchServiceData(activity, ServicePath.UrlTypeEnum.CheckInHistory, maps);
                if (data != null) {
                    int status = data.getStatus();
                    switch (status) {
                        case -5:
                            // Status -5 clears the stored check-in info and shows the token error.
                            LoginUtil.clearCheckInInfo(activity);
                            messageHandler.sendEmptyMessage(-5);
                            break;
                        case 1:
                            // The history is saved first, because updateCheckInProgress reads the
                            // saved progress prefs when the animation starts.
                            LoginUtil.saveCheckInGift(activity, data);
                            if (VpnUtils.getBooleanPref(activity, "check_in_give_gift", false) && !UserSession.getInstance().isVip(activity)
                                    && !firstStart) {
                                LogUtil.info(TAG, "执行等待3秒 加载签到奖励弹窗原生广告数据");
                                adShown = false;
                                // When a gift is pending for a non-VIP user, the popup ad gets a
                                // window of 3000 ms. Message 4097 is posted after that delay and
                                // starts the result animation; the ad listener may post it earlier
                                // on load success or failure.
                                checkInNativeAds.load(3 * 1000);
                                messageHandler.sendEmptyMessageDelayed(4097, 3 * 1000);
                            } else {
                                // 直接播放动画
                                drawerState = STATE_RESULT;
                                // No gift ad is needed, so the result panel and animation start at
                                // once through message 769.
                                messageHandler.sendEmptyMessage(769);
                            }
                            break;
                        case -1:
                            drawerState=STATE_BAD_NET;
                            messageHandler.sendEmptyMessage(259);
                            break;
                        default:
                            break;
                    }
                } else {
                    // A null response clears the stored check-in info and posts 260, which
                    // switches an open drawer to the bad-network panel.
                    LoginUtil.clearCheckInInfo(activity);
                    messageHandler.sendEmptyMessage(260);
                }
            }
        }).start();
    }

    /**
     * 展开或收起签到抽屉
     */
    private void toggleCheckIn() {
        // Requires a logged-in user; otherwise it opens the login screen and leaves the drawer as
        // it is.
        if (LoginUtil.isLoggedIn(activity)) {
            LogUtil.debug(TAG, "isDrawerOpen:" + drawerLayout.isDrawerOpen());
            if (drawerLayout.isDrawerOpen()) {
                drawerLayout.closeDrawer();
            } else {
                drawerLayout.openDrawerView();
                // Picks the panel for the opening drawer: a due check-in starts a request, a
                // stored progress shows the countdown, otherwise the history is fetched while the
                // wait panel is shown.
                if(VpnUtils.isCheckDue(activity)){
                    LogUtil.debug(TAG,"可签到");
                    drawerState = STATE_WAIT;
                    requestCheckIn();
                } else if (LoginUtil.hasCheckInProgress(activity)) {
                    drawerState = STATE_COUNTDOWN;
                } else {
                    drawerState = STATE_WAIT;
                    requestCheckInHistory();
                }
                //日志记录
                LogUtil.debug(TAG, "bengin CHECKIN_DURATION");
                // Starts the CheckinDuration timer; onDrawerClosed ends it, so each open and close
                // pair gives one duration event.
                SensorsDataAPI.sharedInstance(activity).trackTimerBegin("CheckinDuration");
            }
        } else {
            startActivity(new Intent(activity, LoginActivity.class));
        }
    }
    //抽屉事件监听
    private VerticalDrawerLayout.DrawerListener drawerListener = new VerticalDrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            LogUtil.debug(TAG, "drawer opened");
            // The open callback applies whatever drawerState the click or a finished request has
            // set by then.
            setCheckInState(drawerState);
            if (drawerState == STATE_RESULT) {
                updateCheckInProgress();
                playCheckInAnimation();
            } else if (drawerState == STATE_COUNTDOWN) {
                // Remaining time is next_check_in_time minus now; for example a next time 30
                // minutes ahead starts a 30-minute countdown, while a past time clamps to 0 so the
                // timer finishes at once and shows 00:00:00.
                long nextTime = VpnUtils.getLongPref(activity, "next_check_in_time", 0);
                long dur = nextTime - System.currentTimeMillis();
                LogUtil.debug(TAG, "nexttime:" + nextTime + ",dur:" + dur);
                if (dur < 0) {
                    dur = 0;
                }
                startCountDown(dur);
                updateCheckInProgress();
            }
            // The drawer ad is shown only when no connection is being set up and the user is not
            // VIP.
            if (!connecting && !UserSession.getInstance().isVip(activity)) {
                showDrawerNativeAd();
            }
        }
        @Override
        public void onDrawerClosed(View drawerView) {
            // Closing resets the panels to the default background and stops the countdown so no
            // timer updates a hidden view.
            setCheckInState(STATE_DEFAULT);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            LogUtil.debug(TAG,"end CHECKIN_DURATION");
            SensorsDataAPI.sharedInstance(activity).trackTimerEnd("CheckinDuration", new JSONObject());
        }
        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };
    /**
     * 签到抽屉状态切换
     *
     * @param state:STATE_BAD_NET,STATE_WAIT,STATE_RESULT,STATE_DEFAULT,STATE_COUNTDOWN
     */
    public void setCheckInState(int state) {
        // Every panel is hidden first so exactly one state is visible afterwards; the coloured
        // background and success note use INVISIBLE, which keeps their layout space, instead of
        // GONE.
        badNetView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        waitView.setVisibility(View.GONE);
        defaultBgView.setVisibility(View.GONE);
        countdownView.setVisibility(View.GONE);
        colorfulBgView.setVisibility(View.INVISIBLE);
        successView.setVisibility(View.INVISIBLE);
        if (state == STATE_BAD_NET) {
            badNetView.setVisibility(View.VISIBLE);
            // The retry click listener is attached only when the bad-network panel is shown.
            retryView.setOnClickListener(this);
        } else if (state == STATE_WAIT) {
            waitView.setVisibility(View.VISIBLE);
        } else if (state == STATE_RESULT) {
            // Progress is reset to 0 so the result animation always starts from empty.
            progressBar.setProgress(0);
            resultView.setVisibility(View.VISIBLE);
        } else if (state == STATE_DEFAULT) {
            defaultBgView.setVisibility(View.VISIBLE);
            //设置恢复签到可点击的广告图片
            checkAdBackground.setBackgroundResource(R.drawable.check_in_ad_grey_err);
        } else if (state == STATE_COUNTDOWN) {
            progressBar.setProgress(0);
            resultView.setVisibility(View.VISIBLE);
            countdownView.setVisibility(View.VISIBLE);
        }

    }

    /**更新签到进度*/
    public void updateCheckInProgress() {
        // Reads the saved progress (mem of demoNumber) and gift text; nothing changes when the
        // total is 0 or the text is empty. The label goes to a different TextView for the result
        // and countdown panels.
        LogUtil.debug(TAG, "startProgress:" + drawerState);
        int demoNumber = VpnUtils.getIntPref(activity, "Check_in_process_deno", 0);
        int mem = VpnUtils.getIntPref(activity, "Check_in_process_mem", 0);
        String giftProgressMsg = VpnUtils.getStringPref(activity, "Check_in_gift_rule_msg", "");
        LogUtil.debug(TAG, "mem:" + mem + ",demo:" + demoNumber);
        if (demoNumber > 0 && !TextUtils.isEmpty(giftProgressMsg)) {
            if (drawerState == VpnFragment.STATE_RESULT) {
                giftToTextView.setText(giftProgressMsg);
            } else if (drawerState == VpnFragment.STATE_COUNTDOWN) {
                giftToTextAView.setText(giftProgressMsg);
            }
            // Shown as mem/total, for example 3/7.
            giftProgressText.setText(String.valueOf(mem + "/" + demoNumber));
            if (drawerState == VpnFragment.STATE_RESULT) {
                if (mem > 0) {
                    int e = 0;
                    // Scales the values so animateProgress always takes five equal steps. For
                    // example mem 3 of 7: 3 is not a multiple of 5, so the maximum becomes 35, the
                    // target 15 and the step 3 (3, 6, 9, 12, 15). For mem 10 of 30 the target
                    // stays 10 with step 2 and maximum 30.
                    if (mem % 5 != 0) {
                        e = demoNumber * 5;
                        mem = mem * 5;
                    } else {
                        e = demoNumber;
                    }
                    LogUtil.debug(TAG, "mem:" + mem + "demo:" + e + "gitprogress msg:" + giftProgressMsg);
                    animateProgress(mem, mem / 5, e);
                } else {
                    // Zero progress has nothing to animate, so the bar is set directly.
                    progressBar.setMax(demoNumber);
                    progressBar.setProgress(mem);
                }
            } else if (drawerState == VpnFragment.STATE_COUNTDOWN) {
                progressBar.setMax(demoNumber);
                progressBar.setProgress(mem);
            }
        }
    }

    /**播放签到成功动画*/
    public void playCheckInAnimation() {
        // 播放渐变色到白色动画
        int animResId = R.anim.anim_alpha_check_in_color_bg;
        // The coloured background and success note fade in together; the gift dialog waits for the
        // background animation to end.
        Animation bgAnim = AnimationUtils.loadAnimation(activity, animResId);
        colorfulBgView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.VISIBLE);
        colorfulBgView.startAnimation(bgAnim);

        int noteAnimId = R.anim.anim_alpha_check_in_note;
        Animation noteAnim = AnimationUtils.loadAnimation(activity, noteAnimId);
        successView.startAnimation(noteAnim);
        bgAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The gift flag is consumed here, so the dialog appears only once per gift.
                if (VpnUtils.getBooleanPref(activity, "check_in_give_gift", false)) {
                    VpnUtils.putBooleanPref(activity, "check_in_give_gift", false);
                    // The ad-style dialog is used only when the 4097 path ran and the popup ad is
                    // ready; otherwise the VIP-style dialog is shown with the platform string vip.
                    if (adShown && checkInNativeAds != null && checkInNativeAds.isReady()) {
                        showCheckInDialog(false, checkInNativeAds.getPlatform());
                    } else {
                        showCheckInDialog(true, "vip");
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
    }

    /**
     * 显示签到领取的弹窗
     *
     * @param isVip
     * @param platform
     */
    private void showCheckInDialog(boolean isVip, String platform) {
        // The dialog's style follows isVip; only the ad style reports an ad show and receives the
        // loaded native ad.
        ElteDorDialog customDialog = new ElteDorDialog(activity);
        customDialog.setVipStyleDialog(isVip);
        if (!isVip) {
            // 设置弹窗广告
            AdsConst.AdsPlatform adsPlatform = checkInNativeAds.getLoadFrom();
            if (adsPlatform != null) {
                // The show event carries the placement id looked up for the platform that served
                // the ad.
                forwardAdShow(adsPlatform.toString(), AdPlacements.getNativeIds().get(adsPlatform), false);
            }
            customDialog.setADDialogStyle(platform, checkInNativeAds);
        }
        customDialog.setTitleText(getString(R.string.home_check_in_award_title))
                .setContentText(VpnUtils.getStringPref(activity, "check_in_gift_info", ""))
                .setSureBtnText(getString(R.string.common_user_now))
                .setCancelBtnText(getString(R.string.common_later))
                .setBtnClickListener(new ElteDorDialog.onBtnClickListener() {
                    @Override
                    public void onSure() {
                        // Both buttons clear the stored gift text, so it is shown only once;
                        // confirm also opens the tickets screen.
                        VpnUtils.putStringPref(activity, "check_in_gift_info", "");
                        startActivity(new Intent(activity, MyTicketsActivity.class));
                    }

                    @Override
                    public void onCancel() {
                        VpnUtils.putStringPref(activity, "check_in_gift_info", "");
                    }
                });
        if (!activity.isFinishing()) {
            customDialog.show();
        }
    }



    /**
     * 动画显示进度
     *
     * @param toProcess 要达到的进度
     * @param cur       每次增加的进度
     * @param max       最大进度
     */
    private void animateProgress(final int toProcess, final int cur, int max) {
        // Sends a running progress value to messageHandler every 120 ms until it reaches
        // toProcess. The message uses the value of ConnectHandler.MSG_LINE_SELECTED, but
        // MessageHandler handles that value as a progress update, not a line result.
        progressBar.setMax(max);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int process = 0;
                while (process < toProcess) {
                    process += cur;
                    try {
                        Thread.sleep(120);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message msg = messageHandler.obtainMessage();
                    msg.what = ConnectHandler.MSG_LINE_SELECTED;
                    msg.arg1 = process;
                    messageHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**展开抽屉后的倒计时*/
    private void startCountDown(long dur) {
        // Any running timer is cancelled first so two timers never write to the same text view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(dur, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks after the activity starts finishing are skipped so the view is not updated
                // during teardown.
                if (millisUntilFinished >= 0 && !activity.isFinishing()) {
                    countdownText.setText(TimeUtil.formatDuration(Long.valueOf(millisUntilFinished)));
                }
            }

            @Override
            public void onFinish() {
                if (!activity.isFinishing()) {
                    countdownText.setText("00:00:00");
                }
            }
        };
        countDownTimer.start();
    }

    /**加载首页广告栏数据**/
    private void loadHomeAd() {
        // Reads the cached home_page_ad response and shows the first image of the first entry in
        // the icon slot; a missing cache, a failed status or an empty list hides the icon.
        if(activity.isFinishing()) {
            return;
        }
        String flatJson = VpnUtils.getStringPref(activity, "home_page_ad", "");
        LogUtil.debug(TAG, "initADView 取出的数据 === " + flatJson);
        if (!TextUtils.isEmpty(flatJson)) {
            ServiceData flatData = JsonUtils.fromJson(flatJson, ServiceData.class);
             if (flatData != null && flatData.getStatus() == 1
                    && flatData.getFields() != null && flatData.getFields().getAppInfo() != null
                     && flatData.getFields().getAppInfo().size() > 0) {
                final List<AppFlat> flats = flatData.getFields().getAppInfo();
                final AppFlat flat = flatData.getFields().getAppInfo().get(0);
                if (flat.getImgUrls() != null && flat.getImgUrls().size() > 0) {
                    // Load errors are swallowed here; a failure reported by the image library
                    // hides the icon in onLoadFailed.
                    try {
                        Glide.with(activity).load(flats.get(0).getImgUrls().get(0)).into(new GlideDrawableImageViewTarget(adIconView) {

                            @Override
                            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                                super.onResourceReady(drawable, anim);
                                adIconView.setVisibility(View.VISIBLE);
                                adIconView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (flat != null)
                                            //首页广告图广告位点击
                                            forwardSpeedinAd(flat.getName(),flat.getUrl(),"600");
                                        UrlRouter.screenActivity(activity, flat.getUrl(), flat.getName());
                                    }
                                });
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                LogUtil.warn(TAG, "Glide 加载图片失败 隐藏广告控件");
                                adIconView.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            } else {
                LogUtil.warn(TAG, "AppInfo 为空 隐藏广告控件");
                adIconView.setVisibility(View.GONE);
            }
        } else {
            LogUtil.warn(TAG, "本地缓存数据 为空 隐藏广告控件");
            adIconView.setVisibility(View.GONE);
        }
    }
    /*
       断开VPN时的换量位
    */
    private AppFlat getStopVpnAd() {
        // Picks one disconnect ad by weighted chance, but only when the cached response has status
        // 1 and AdType 4.
        String flatJson = VpnUtils.getStringPref(activity, "home_stop_vpn_ad", "");
        LogUtil.info(TAG, "断开VPN换量的数据 === " + flatJson);
        if(TextUtils.isEmpty(flatJson)) {
            return null;
        }

        ServiceData serviceData = JsonUtils.fromJson(flatJson, ServiceData.class);

        if(serviceData != null && serviceData.getStatus() == 1 && serviceData.getFields() != null) {
            Fields fields = serviceData.getFields();
            // AdType=4 代表换量
            if(fields.getAdType() == 4) {
                List<AppFlat> flats = fields.getAppInfo();
                if(flats != null && flats.size() > 0) {
                    // rand is between 0 and 98. Chances add up in list order and the first entry
                    // whose running total reaches rand is returned: with chances 30, 50 and 20,
                    // rand 25 picks the first, 60 the second and 90 the third. If the total stays
                    // below rand, null is returned.
                    int rand = (int) (Math.random() * 99);
                    LogUtil.info(TAG, "断开VPN换量广告的随机数 === " + rand);
                    // 随机数不大于累加的几率就展示当前位换量
                    int length = 0;
                    for (int i = 0; i < flats.size(); i++) {
                        length += flats.get(i).getChance();
                        if (rand <= length) {
                            return flats.get(i);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * 首页签到换量位的跳转以及标题
     * @return
     */
    private Map<String,String>  getHomeCheckAdMap(){
        // Returns the name and URL of the first entry of the cached home_check_ad data, or null if
        // either is missing or the cache is empty or has a failed status.
        String jsonMap = VpnUtils.getStringPref(activity,"home_check_ad","");
       if(!TextUtils.isEmpty(jsonMap)){
           Map<String, String> map = new HashMap<>();
           ServiceData serviceData = JsonUtils.fromJson(jsonMap, ServiceData.class);
           if(serviceData != null && serviceData.getStatus() == 1 && serviceData.getFields() != null && serviceData.getFields().getAppInfo() != null) {
               List<AppFlat> flats = serviceData.getFields().getAppInfo();
               if(flats != null && flats.size() > 0) {
                 AppFlat appFlat= flats.get(0);
                 if(appFlat.getUrl()!=null && appFlat.getName()!=null){
                     map.put("name",appFlat.getName());
                     map.put("url",appFlat.getUrl());
                     return map;
                 }
               }
           }
       }
        return null;
    }

    /**
     * 首页签到换量位数据
     * @return
     */
    private AppFlat getHomeCheckAd(){
        // Parses the same cache as getHomeCheckAdMap but returns the first entry as is, with no
        // name or URL check.
        String jsonMap = VpnUtils.getStringPref(activity,"home_check_ad","");
        if(!TextUtils.isEmpty(jsonMap)){
            Map<String, String> map = new HashMap<>();
            ServiceData serviceData = JsonUtils.fromJson(jsonMap, ServiceData.class);
            if(serviceData != null && serviceData.getStatus() == 1 && serviceData.getFields() != null && serviceData.getFields().getAppInfo() != null) {
                List<AppFlat> flats = serviceData.getFields().getAppInfo();
                if(flats != null && flats.size() > 0) {
                    AppFlat appFlat= flats.get(0);
                    return appFlat;
                }
            }
        }
        return null;
    }
    /**
     * 获取首页签到换量区域的图片地址
     * @return
     */
    private String getHomeCheckAdUrl() {
     // Image URL for the check-in ad slot: the first image of the first entry, or null when there
     // is none.
     String mapJson = VpnUtils.getStringPref(activity,"home_check_ad","");
     if(!TextUtils.isEmpty(mapJson)){
         ServiceData serviceData = JsonUtils.fromJson(mapJson, ServiceData.class);
         if(serviceData != null && serviceData.getStatus() == 1 && serviceData.getFields() != null && serviceData.getFields().getAppInfo() != null) {
             List<AppFlat> flats = serviceData.getFields().getAppInfo();
             if(flats != null && flats.size() > 0) {
               AppFlat appFlat= flats.get(0);
                 if(appFlat != null && appFlat.getImgUrls()!=null && appFlat.getImgUrls().size()>0){
                     LogUtil.info(TAG, "首页签到广告位换量 url === " + appFlat.getImgUrls().get(0));
                     return appFlat.getImgUrls().get(0);
                 }
             }
         }
     }
     return null;
    }
    /**
     * Called after loadAds in onFragmentResume refreshes the ad data, so the home icon is redrawn
     * from the new cache.
     */
    private FlatListener flatListener = new FlatListener() {
        @Override
        public void onRefreshAds(int pos, String msg) {
            loadHomeAd();
        }
    };

    private void showVipPrivilegeDialog(final Activity act) {
        // The show time is recorded before the dialog opens; the success branch of ConnectHandler
        // shows this dialog again only once 24 hours have passed since then.
        VpnUtils.putLongPref(act, "vip_privilege_time", System.currentTimeMillis());
        new MainTabDialog(act).setDialogModel(MainTabDialog.DialogType.VIP)
                .setScoreAndPrivilegeClickListener(new MainTabDialog.onScoreAndPrivilegeClickListener() {
                    @Override
                    public void onSure() {
                        act.startActivity(new Intent(act, MyVipActivity.class));
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }
    /**
     * 3031 and 3032 open the token error dialog with their own text, 3034 opens the VIP dialog,
     * and every other code goes to the toast mapping in showConnectError.
     */
    private void showErrorByCode(int code) {
        if (code == 3031) {
            String cip = activity.getResources().getString(R.string.ine_err_3031);
            showTokenErrorDialog(cip);
        } else if (code == 3032) {
            String cip = activity.getResources().getString(R.string.ine_err_3032);
            showTokenErrorDialog(cip);
        } else if (code == 3034) {
            showVipRequiredDialog();
        }else {
            showConnectError(activity,code);
        }
    }
    /**
     * Confirming opens the VIP screen; exceptions while building or showing the dialog are
     * swallowed.
     */
    private void showVipRequiredDialog() {
        try {
            if (activity != null && !activity.isFinishing()) {
                final CommonDlg sweetAlertDialog = new CommonDlg(activity);
                sweetAlertDialog.setTitleText(getString(R.string.line_switch_no_vip_note))
                        .setCancelText(activity.getResources().getString(R.string.cancel))
                        .setConfirmText(activity.getResources().getString(R.string.common_ok))
                        .setSureClickListener(new CommonDlg.onSureClickListener() {
                            @Override
                            public void onSure(String msg) {
                                startActivity(new Intent(activity, MyVipActivity.class));
                                sweetAlertDialog.dismiss();
                            }
                        });
                if (!activity.isFinishing()) {
                    sweetAlertDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    //刷新设置线路名称
    private void refreshLineName() {
        // With no stored line the text asks the user to choose. With one, the name in the current
        // locale is shown; then, unless the auto_select_tab pref (default TabChina) is TabUser, a
        // disconnected state replaces it with the auto-choose text and a connected state shows the
        // auto icon.
        if (!activity.isFinishing()) {
            if (!VpnLineManager.getInstance()
                    .hasSelectedLine(activity)) {
                serviceAddressText.setText(activity.getResources().getString(R.string.please_choose));
            } else {
                LogUtil.debug(TAG, "setSelectLineName() + selectedLine:" + selectedLine);
                if (selectedLine != null) {
                    for (VpnLineName lineName : selectedLine.getLineName()) {
                        if (VpnUtils.getLocaleUnderscore(activity).equals(lineName.getLanguage())) {
                            serviceAddressText.setText(lineName.getName());
                        }
                    }
                    LogUtil.debug(TAG, "setSelectLineName() + tab:" + VpnUtils.getStringPref(activity, "auto_select_tab", ""));

                    // Lines chosen from the user tab always show their own name and never the auto
                    // icon.
                    if ("TabUser".equalsIgnoreCase(VpnUtils.getStringPref(activity, "auto_select_tab", "TabChina"))) {
                        autoChooseView.setVisibility(View.GONE);
                    } else {
                        if (ElteDorApplication.debugEnabled) {
                            autoChooseView.setVisibility(View.VISIBLE);
                        } else {
                            autoChooseView.setVisibility(View.GONE);
                            serviceAddressText.setText(activity.getResources().getString(R.string.auto_choose_line));
                        }
                    }
                } else {
                    serviceAddressText.setText(activity.getResources().getString(R.string.auto_choose_line));
                    autoChooseView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * After a failure or disconnect, an automatically chosen line is forgotten: the stored
     * selection is cleared and the select_line broadcast is sent. Views are updated only while the
     * fragment is added.
     */
    private void resetLineName() {
        if (!"TabUser".equalsIgnoreCase(VpnUtils.getStringPref(activity, "auto_select_tab", "TabChina"))) {
            VpnUtils.putStringPref(activity, "selected_line_obj", "");
            activity.sendBroadcast(new Intent("in.eltedor.select_line"));
            if (isAdded()) {
                autoChooseView.setVisibility(View.GONE);
                serviceAddressText.setText(activity.getResources().getString(R.string.auto_choose_line));
            }
        }
    }

    //连接结果
    private static class ConnectHandler extends Handler {
        public static final int MSG_LINE_SELECTED = 513;
        private final String TAG = ConnectHandler.class.getSimpleName();
        WeakReference<VpnFragment> fragmentRef;

        public ConnectHandler(VpnFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final VpnFragment fragment = fragmentRef.get();
            LogUtil.debug(TAG, "what:" + msg.what + ",arg1:" + msg.arg1 + ",msg:" + msg.obj);
            if (fragment != null) {
                // Results that arrive while the activity is finishing or the fragment is detached
                // are ignored, and in that case connecting keeps its value.
                if (fragment.activity.isFinishing() || fragment.isDetached()) {
                    LogUtil.debug(TAG, "页面不在接受回调");
                    return;
                }
                // Any result ends the connecting phase, so the line picker and drawer ad see
                // connecting as false again.
                fragment.connecting = false;
                // Connect result 257: marks the tunnel connected, sends StartConnectVPN with
                // status 1, runs the post-connect speed test when its pref time has passed, and
                // shows the Connected state.
                if (msg.what == 257) {
                    LogUtil.debug(TAG, "启动vpn成功");
                    ElteDorApplication.debugEnabled = true;
                    fragment.refreshLineName();
                    fragment.startParams.put("status", 1);
                    fragment.startParams.put("msg", "");
                    fragment.startParams.put("is_auto", VpnUtils.shouldAutoSelectTab(fragment.activity));
                    fragment.forwardEvent("StartConnectVPN", fragment.startParams);
                    //增加网络测试
                    if (System.currentTimeMillis() > VpnUtils.getLongPref(fragment.activity, "speed_type_after_vpn", 0)) {
                        new SpeedTester(fragment.activity, true, LoginUtil.isSmartModelsSwitchOn(fragment.activity)).startTest(null, null, "speed_type_after_vpn");
                    }
                    fragment.onConnectedState(fragment.selectedLine);
                    //判断版本号是否是第一次进来，需要进行网络错误帮助提示
                    if(fragment.isVisible()) {
                        String verisonName = VpnUtils.getStringPref(fragment.activity, "show_err_help_version", "");
                        if (!verisonName.equalsIgnoreCase(DeviceInfo.getAppVersionName(fragment.activity))) {
                            LogUtil.info(TAG, "版本:" + DeviceInfo.getAppVersionName(fragment.activity) + " 第一次启动 显示帮助提示");
                            VpnUtils.putStringPref(fragment.activity, "show_err_help_version", DeviceInfo.getAppVersionName(fragment.activity));
                            //显示使用帮助提示
                            fragment.showUseHelpPopup();
                        } else {
                            // 不是VIP且特权时间已过期时显示特权弹窗
                            if (!UserSession.getInstance().isVip(fragment.activity)) {
                                long timestamp = VpnUtils.getLongPref(fragment.activity, "vip_privilege_time", 0);
                                if (timestamp > 0 && VpnUtils.isOver24Hours(timestamp)) {
                                    fragment.showVipPrivilegeDialog(fragment.activity);
                                } else {
                                    LogUtil.info(TAG, "连接VPN成功 加载连接VPN插屏广告");
                                    fragment.interstitialAds.load(-257L);
                                }
                            }
                        }
                    }
                } else if (msg.what == 258) {
                    // Result 258: sends StartConnectVPN with status 0 and the error code, shows
                    // ConnectFailed with the error toast, and forgets an automatically chosen
                    // line.
                    fragment.startParams.put("status", 0);
                    fragment.startParams.put("code", msg.arg1);
                    fragment.startParams.put("msg", msg.obj != null ? String.valueOf(msg.obj) : "");
                    fragment.startParams.put("is_auto", VpnUtils.shouldAutoSelectTab(fragment.activity));
                    fragment.forwardEvent("StartConnectVPN", fragment.startParams);
                    fragment.switchView.setState(VpnSwitchView.State.ConnectFailed);
                    fragment.showConnectError(fragment.activity,msg.arg1);
                    fragment.resetLineName();
                } else if (msg.what == 259) {
                    // Result 259: the tunnel stopped; the switch returns to NotConnect and
                    // EndConnectVPN is sent with the stop properties.
                    fragment.switchView.setState(VpnSwitchView.State.NotConnect);
                    ElteDorApplication.debugEnabled = false;
                    fragment.stopParams.put("status", 1);
                    fragment.stopParams.put("msg", "主动断开");
                    fragment.forwardEvent("EndConnectVPN", fragment.stopParams);

                    //版本更新，重置断开VPN的逻辑
                    if(!VpnUtils.getStringPref(fragment.activity, "appraise_version", "").equalsIgnoreCase(DeviceInfo.getAppVersionName(fragment.activity))) {
                        VpnUtils.putStringPref(fragment.activity, "appraise_version", DeviceInfo.getAppVersionName(fragment.activity));
                        // 初始化断开VPN次数
                        VpnUtils.putIntPref(fragment.activity, "vpn_stop_appraise_count", 1);
                        VpnUtils.putIntPref(fragment.activity, "vpn_stop_count", 1);
                    }
                    // Counter trace from 1: disconnect 1 may show the disconnect ad, 2 shows
                    // nothing, 3 may show the ad, and 4 (above 3) resets the counter to 1 and
                    // shows the rating dialog while vpn_stop_appraise_count is still 3 or less.
                    // The rating dialog therefore appears at most three times per version.
                    int stopVpnCode = VpnUtils.getIntPref(fragment.activity, "vpn_stop_count", 1);

                    LogUtil.info(TAG, "执行了停止VPN stopCount === " + stopVpnCode);
                    if (stopVpnCode > 3) {
                        int stopVpnAppraiseCode = VpnUtils.getIntPref(fragment.activity, "vpn_stop_appraise_count", 1);
                        if (stopVpnAppraiseCode <= 3) {
                            //防止activity销毁窗口错误
                            if(fragment.activity.isFinishing()) {
                                return;
                            }
                            VpnUtils.putIntPref(fragment.activity, "vpn_stop_count", 1);
                            VpnUtils.putIntPref(fragment.activity, "vpn_stop_appraise_count", stopVpnAppraiseCode + 1);
                            try {
                                new MainTabDialog(fragment.activity).setDialogModel(MainTabDialog.DialogType.Score)
                                        .setScoreAndPrivilegeClickListener(new MainTabDialog.onScoreAndPrivilegeClickListener() {
                                            @Override
                                            public void onSure() {
                                                fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("https://play.google.com/store/apps/details?id=in.eltedor")));
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        })
                                        .show();
                            } catch (Exception e) {
                            }
                        }else{
                            VpnUtils.putIntPref(fragment.activity, "vpn_stop_count", 1);
                        }
                    } else {
                        // On the first and third disconnect of a cycle, a weighted disconnect ad
                        // with both a name and URL is reported at position 1000 and opened.
                        if (stopVpnCode == 1 || stopVpnCode == 3) {
                            AppFlat stopVPNAD = fragment.getStopVpnAd();
                            LogUtil.info(TAG, "stopVPNAD === " + stopVPNAD);
                            if (stopVPNAD != null && stopVPNAD.getUrl()!=null && stopVPNAD.getName()!= null) {
                                LogUtil.info(TAG, "断开VPN 跳转换量 name === " + stopVPNAD.getName() + " url === " +stopVPNAD.getUrl());
                                fragment.forwardSpeedinAd(stopVPNAD.getName(),stopVPNAD.getUrl(),"1000");
                                UrlRouter.screenActivity(fragment.activity, stopVPNAD.getUrl(), stopVPNAD.getName());
                            }
                        }
                        VpnUtils.putIntPref(fragment.activity, "vpn_stop_count", stopVpnCode + 1);
                    }
                    fragment.resetLineName();
                    //重连接准备
                    if (fragment.reconnectPending) {
                        fragment.reconnectPending = false;
                        fragment.onStartVpnRequest();
                    }
                } else if (msg.what == 260) {
                    // Result 260: sends EndConnectVPN with status 0, the code and the device and
                    // line fields collected here.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("status", 0);
                    params.put("code", msg.arg1);
                    params.put("msg", msg.obj != null ? String.valueOf(msg.obj) : "");
                    params.put("smart_mode", LoginUtil.isSmartModelsSwitchOn(fragment.activity) ? 1 : 0);
                    params.put("operator", DeviceInfo.getOperatorName(fragment.activity));
                    params.put("mcc", DeviceInfo.getMcc(fragment.activity));
                    params.put("mnc", DeviceInfo.getMnc(fragment.activity));
                    if (fragment.selectedLine != null) {
                        params.put("line_name", AnalyticsHelper.getChineseLineName(fragment.selectedLine.getLineName()));
                        params.put("line", fragment.selectedLine.getHost());
                        params.put("port", fragment.selectedLine.getPort());
                    }
                    fragment.forwardEvent("EndConnectVPN", params);

                    // Code 3043 sends only the event and leaves the switch as it is. Other codes
                    // reset the switch, disconnect (except 4000, posted by doConnect before
                    // connect was called), show the error and forget an automatic line.
                    if (msg.arg1 != 3043) {
                        fragment.switchView.setState(VpnSwitchView.State.NotConnect);
                        if (msg.arg1 != 4000) {
                            fragment.stopVpn();
                        }
                        fragment.showErrorByCode(msg.arg1);
                        fragment.resetLineName();
                    }
                    //线路管理
                } else if (msg.what == ConnectHandler.MSG_LINE_SELECTED) {
                    // Line selection result: code 1 with a line saves it as the selection and
                    // continues to prepareConnect. Any other case resets the switch; -2 and 0 also
                    // forget the automatic line and show their own toast.
                    if (msg.arg1 == 1 && msg.obj != null) {
                        fragment.selectedLine = (VpnLine) msg.obj;
                        VpnUtils.saveSelectedLine(fragment.activity, fragment.selectedLine);
                        fragment.refreshLineName();
                        fragment.prepareConnect(fragment.selectedLine);
                    } else {
                        fragment.switchView.setState(VpnSwitchView.State.NotConnect);
                        switch (msg.arg1) {
                            case -2:
                                fragment.resetLineName();
                                ToastUtil.showToast(fragment.activity, R.string.please_first_choose);
                                break;
                            case 0:
                                fragment.resetLineName();
                                ToastUtil.showToast(fragment.activity, R.string.common_bad_net);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    // 启动VPN广播
    private class VpnResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.debug(TAG, "VpnResultReceiver接收到广播 === " + action);
            // Lets other parts of the app start or stop the VPN through the same paths as the
            // switch.
            if (action.equals("in.eltedor.main.start_vpn")) {
                onStartVpnRequest();
            } else if(action.equals("in.eltedor.main.stop_vpn")) {
                stopVpn();
            }
        }
    }


    /**
     * Holds the fragment weakly and drops every message once the activity is gone or finishing; it
     * handles check-in results, progress steps and the result animation.
     */
    private static class MessageHandler extends Handler {
        private final String TAG = ConnectHandler.class.getSimpleName();
        WeakReference<VpnFragment> fragmentRef;

        public MessageHandler(VpnFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VpnFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.activity != null && !fragment.activity.isFinishing()) {
                // Both a finished check-in (257) and a check-in with a gift (258) continue with
                // the history fetch, which sets up the result panel.
                if (msg.what == 257) {
                    fragment.requestCheckInHistory();
                } else if (msg.what == 258) {
                    fragment.requestCheckInHistory();
                } else if (msg.what == 259) {
                    // Bad-network panels are applied only to an open drawer; a closed drawer picks
                    // up drawerState when it next opens.
                    if(fragment.drawerLayout.isDrawerOpen()){
                        fragment.setCheckInState(STATE_BAD_NET);
                    }
                    ToastUtil.showToast(fragment.activity, fragment.getString(R.string.common_bad_server));
                } else if (msg.what == 260) {
                    if(fragment.drawerLayout.isDrawerOpen()){
                        fragment.setCheckInState(STATE_BAD_NET);
                    }
                } else if (msg.what == ConnectHandler.MSG_LINE_SELECTED) {
                    // Progress steps from animateProgress are applied only while the drawer is
                    // open.
                    if(fragment.drawerLayout.isDrawerOpen()){
                        LogUtil.debug(TAG,"接收到进度："+msg.arg1);
                        fragment.progressBar.setProgress(msg.arg1);
                    }
                } else if (msg.what == 769) {
                    if(fragment.drawerLayout.isDrawerOpen()){
                        fragment.setCheckInState(STATE_RESULT);
                        fragment.updateCheckInProgress();
                        fragment.playCheckInAnimation();
                    }
                }else if (msg.what == -5) {
                    fragment.showTokenError();
                } else if (msg.what == 4097) {
                    //比对原生广告加载情况

                    if (fragment.drawerLayout.isDrawerOpen()) {
                        fragment.drawerState = STATE_RESULT;
                        fragment.adShown = true;
                        fragment.setCheckInState(STATE_RESULT);
                        fragment.updateCheckInProgress();
                        fragment.playCheckInAnimation();
                    }

                }
            }
        }
    }

    /**
     * 抽屉展开后的广告
     */
    private void showDrawerNativeAd() {
        // Needs an open drawer and a ready ad. The grey image is hidden and the ad is rendered
        // into adsFbGoogleLayout for the Google or Facebook platform; any other platform string
        // leaves the container unchanged.
        if (drawerLayout.isDrawerOpen() && drawerNativeAds != null && drawerNativeAds.isReady()) {
            String platForm = drawerNativeAds.getPlatform();
            LogUtil.debug(TAG, "加载广告：" + platForm);
            AdsConst.AdsPlatform platform = drawerNativeAds.getLoadFrom();
            if (platform != null) {
                forwardAdShow(platform.toString(), AdPlacements.getDrawerIds().get(platform), false);
            }
            // 隐藏签到原生空白背景图
            checkAdBackground.setVisibility(View.GONE);
            if (drawerNativeAds != null) {
                //判断广告显示在哪一家
                if(AdsConst.AdsPlatform.google.toString().equalsIgnoreCase(platForm)){
                    adsFbGoogleLayout.setVisibility(View.VISIBLE);
                    View adView = InNativeAdView.renderGoogleNative(getContext(), drawerNativeAds);
                    if (adView != null ) {
                        // Earlier ad views are removed first so repeated opens keep a single
                        // rendered ad.
                        adsFbGoogleLayout.removeAllViews();
                        adsFbGoogleLayout.addView(adView);
                    }
                }else if(AdsConst.AdsPlatform.facebook.toString().equalsIgnoreCase(platForm)){
                    adsFbGoogleLayout.setVisibility(View.VISIBLE);
                    //Render native view
                    View adView = InNativeAdView.RenderFbNative(getContext(), drawerNativeAds, NativeAdView.Type.HEIGHT_100);
                    if (adView != null) {
                        adsFbGoogleLayout.removeAllViews();
                        adsFbGoogleLayout.addView(adView);
                    }
                }
            }
        }
    }

    // 原生广告监听--签到奖励弹窗广告
    private NativeAdsListener homeNativeAdsListener = new NativeAdsListener() {

        @Override
        public void onOneStartLoad(String plat, String placement, int step) {
            forwardAdRequest(plat, placement, step);
        }

        @Override
        public void onOneLoadFial(String plat, String placement, AdError err) {
            forwardAdResponse(plat, placement, String.valueOf(err.getCode()));
        }

        @Override
        public void onLoadSuccess(String plat, String placement) {
            forwardAdResponse(plat, placement, "Success");
            LogUtil.info(TAG, "原生弹窗广告 onLoadSuccess 广告 === ");
            // Before 4097 is handled, a finished load (success or failure) replaces the delayed
            // 4097 with one sent at once, so the animation does not wait the full 3000 ms.
            if (!adShown) {
                messageHandler.removeMessages(4097);
                messageHandler.sendEmptyMessage(4097);
            }
        }

        @Override
        public void onLoadFail(String plat, String placement, AdError err) {
            LogUtil.info(TAG, "原生弹窗广告 onLoadFail Code === " + err.getCode() + " Msg === " + err.getMessage());
            if (!adShown) {
                messageHandler.removeMessages(4097);
                messageHandler.sendEmptyMessage(4097);
            }
        }

        @Override
        public void onClick(String plat) {

        }

        @Override
        public void onShowSuccess(String plat, String placement) {

        }

        @Override
        public void onClose(String plat) {

        }
    };

    //插屏广告监听
    private InterstitialAdsListener interstitialAdsListener = new InterstitialAdsListener() {

        @Override
        public void onOneStartLoad(String platform, String placement, int step) {
            Log.e(TAG, "onOneStartLoad,plat:" + platform + ",placeMent:" + placement);
            forwardAdRequest(platform, placement, step);
        }

        @Override
        public void onOneLoadFial(String platform, String placement, AdError err) {
            Log.e(TAG, "onOneLoadFial,plat:" + platform + ",placeMent:" + placement + ",err:" + err);
            forwardAdResponse(platform, placement, String.valueOf(err.getCode()));
        }

        @Override
        public void onLoadSuccess(String platform, String placement) {
            Log.e(TAG, "Ads广告 onLoadSuccess");
            forwardAdResponse(platform, placement, "Success");
            // A ready ad is shown only while the fragment is started or the application reports
            // resumed; otherwise only a show event is reported, with the last argument true.
            if (interstitialAds != null && interstitialAds.isReady()) {
                if (!started && !ElteDorApplication.isResumed()) {
                    forwardAdShow(platform, placement, true);
                } else {
                    interstitialAds.show();
                }
            }
        }

        @Override
        public void onLoadFail(String platform, String placement, AdError err) {
            Log.e(TAG, "Ads广告 onLoadFail Code === " + err.getCode() + " Msg === " + err.getMessage());
        }

        @Override
        public void onShowSuccess(String platform, String placement) {
            Log.e(TAG, "Ads广告 onShowSuccess");
            forwardAdShow(platform, placement, false);
        }

        @Override
        public void onClick(String platform) {
            Log.e(TAG, "Ads广告 onClick");
        }

        @Override
        public void onClose(String platform) {
            Log.e(TAG, "Ads广告 onClose");
        }

    };

    // 原生广告监听--签到抽屉广告
    private NativeAdsListener checkInNativeAdsListener = new NativeAdsListener() {

        @Override
        public void onOneStartLoad(String plat, String placement, int step) {
            forwardAdRequest(plat, placement, step);
        }

        @Override
        public void onOneLoadFial(String plat, String placement, AdError err) {
            forwardAdResponse(plat, placement, String.valueOf(err.getCode()));
        }

        @Override
        public void onLoadSuccess(String plat, String placement) {
            LogUtil.info(TAG, "签到原生广告 onLoadSuccess 广告 === " + plat);
            forwardAdResponse(plat, placement, "Success");
            showDrawerNativeAd();
        }

        @Override
        public void onLoadFail(String plat, String placement, AdError err) {
            LogUtil.info(TAG, "签到原生广告 onLoadFail Code === " + err.getCode() + " Msg === " + err.getMessage());

            // When the drawer ad fails and the drawer is open, the native container is hidden and
            // the cached check-in image is loaded in its place.
            if (!activity.isFinishing()) {
                if (drawerLayout.isDrawerOpen()) {
                    // 隐藏广告布局
                    adsFbGoogleLayout.setVisibility(View.GONE);
                    // 显示签到原生广告图片背景
                    checkAdBackground.setVisibility(View.VISIBLE);
                    loadHomeCheckImage();
                }
            }
        }

        @Override
        public void onClick(String plat) {

        }

        @Override
        public void onShowSuccess(String plat, String placement) {

        }

        @Override
        public void onClose(String plat) {

        }
    };

    /**
     * Tab visibility, not the fragment lifecycle, triggers the resume and pause work.
     */
    @Override
    protected void onVisibleChanged(boolean visible) {
        if (!visible) {
            onFragmentPause();
        } else {
            onFragmentResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop; the interstitial listener reads this flag.
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * 显示使用帮助提示
     */
    private void showUseHelpPopup() {
        try {

            View view = View.inflate(getContext(), R.layout.layout_use_err_help, null);
            if(view != null) {
                // Measuring with 0, which is MeasureSpec.UNSPECIFIED, gives the layout's natural
                // size, which sizes the popup.
                view.measure(0, 0);
                helpPopup = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
                helpPopup.setOutsideTouchable(true);

                helpPopup.setBackgroundDrawable(new ColorDrawable(0));
                int[] locs = new int[2];
                useHelpButton.getLocationOnScreen(locs);
                if (!helpPopup.isShowing()) {
                    // Placed 35 dp right of the help button's left edge, with its top at the
                    // button's top minus the button height minus 15 dp; tapping the popup
                    // dismisses it.
                    helpPopup.showAtLocation(useHelpButton, Gravity.NO_GRAVITY, locs[0] + DeviceInfo.dpToPx(getContext(),35),
                            locs[1] - useHelpButton.getHeight() - DeviceInfo.dpToPx(getContext(),15));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            helpPopup.dismiss();
                        }
                    });
                }
            }
        } catch (Exception e) {}
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the line picker and 1 the mode screen; only RESULT_OK restarts the VPN
        // or refreshes the mode.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                restartVpn();
            }else if(requestCode==1){
                LogUtil.debug(TAG,"Vpn fragment onActiviity result");
                updateModeText();
            }
        }
        // After the line picker the name and mode are refreshed whatever the result, because the
        // stored selection may have changed either way.
        if(requestCode==0){
            refreshLineName();
            updateModeText();
        }
    }
    //Re connect Vpn
    private void restartVpn() {
        // Shows DisConnecting first and reloads the stored line so the reconnect uses the new
        // selection.
        switchView.setState(VpnSwitchView.State.DisConnecting);
        updateLocalLine();
        if ((ineControler.getINEState() == 2
                || ineControler.getINEState() == 1)) {
            stopParams.clear();
            stopParams.put("smart_mode", LoginUtil.isSmartModelsSwitchOn(activity) ? 1 : 0);
            stopParams.put("operator", DeviceInfo.getOperatorName(activity));
            stopParams.put("mcc", DeviceInfo.getMcc(activity));
            stopParams.put("mnc", DeviceInfo.getMnc(activity));
            if (selectedLine != null) {
                stopParams.put("line_name", AnalyticsHelper.getChineseLineName(selectedLine.getLineName()));
                stopParams.put("line", selectedLine.getHost());
                stopParams.put("port", selectedLine.getPort());
            }
            // With the flag set, the 259 result of this disconnect calls onStartVpnRequest; when
            // the tunnel is idle the start happens here directly.
            reconnectPending = true;
            ineControler.disconnect(activity.getApplicationContext());
        } else {
            onStartVpnRequest();
        }
    }
}
