/*
 * Shows the VPN lines of one tab, chosen by the argument value FRAGMENT_A or FRAGMENT_B, and lets
 * the user pick a line, switch to automatic selection, or pin a line to the top. The lines come
 * from the VpnLineManager singleton, keyed by argument, and the manager reports load progress back
 * through statusHandler, which setupViews registers and onDestroy removes. A tap saves the choice
 * in VpnUtils preferences, optionally resets smart mode on a background thread, and then
 * resultHandler finishes the host activity with RESULT_OK. When the fragment was opened from a
 * notification, it also brings MainActivity forward. The host activity must implement both
 * RetryListener and LineSwitchListener, because onAttach casts the context to each.
 */
package in.eltedor.ui.vpnline;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.eltedor.BaseFragment;
import in.eltedor.ElteDorApplication;
import in.eltedor.R;
import in.eltedor.adapter.LinesLVAdapter;
import in.eltedor.callback.FlatListener;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.VpnLine;
import in.eltedor.ui.MyVipActivity;
import in.eltedor.ui.main.MainActivity;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.view.SweetAlert.CommonDlg;

import java.util.Collections;
import java.util.List;

/**
 * 管理线路信息Fragment
 */
public class VpnLineFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * These values of argument select the tab and are also the key under which VpnLineManager
     * stores lines and handlers; every comparison against them ignores case.
     */
    public static final String FRAGMENT_A = "fragmentA";
    public static final String FRAGMENT_B = "fragmentB";
    public static final String ARGUMENT_KEY = "argument";
    public static final String POSITION_KEY = "position";
    /**
     * Compared with the position field, which newInstance fills from its notify parameter, to
     * decide whether openMainFromNotification returns to MainActivity.
     */
    public static final String NOTIFY_KEY = "notify"; //通知栏点击进入
    private final String tag = VpnLineFragment.class.getSimpleName();
    /**
     * Must be set through newInstance before the view is built, since initViews calls
     * equalsIgnoreCase on it directly.
     */
    private String argument;
    /**
     * Holds the notify marker passed to newInstance, not a list index.
     */
    private String position;
    private LinesLVAdapter adapter;
    private ListView linesList;
    private View layoutEmpty;
    private LinearLayout retryLayout;
    private ProgressBar progressBar;
    private TextView emptyText;
    private View layoutNoSupport;
    /**
     * Application context taken in onCreate, used for preferences and resources where the
     * fragment's own context could be gone.
     */
    private Context appContext;
    private CommonDlg dialog;
    private RetryListener retryListener;
    private LineSwitchListener lineSwitchListener;
    private AppMessage appMessage;
    private PopupWindow stickHelperPopup; //线路置顶提示
    /**
     * Only inflated when argument is FRAGMENT_A and null otherwise, so every use checks the tab
     * first.
     */
    private View stickHeaderView;//转大陆线路头部设置为自动选路
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * 定义一个自定义接口，用于响应重试加载线路
     */
    public interface RetryListener {

        /**
         * Called when the user taps the retry button after a failed load; the button stays
         * disabled until updateState(0) re-enables it.
         */
        void onRetry();
    }

    /**
     * 定义一个自定义接口，用于响应用户切换线路监听
     */
    public interface LineSwitchListener{
        /**
         * Fired before a newly tapped line is applied, and only when it differs from the saved
         * selection.
         */
        void onLineSwitch();
    }

    /**
     * fragment 刷新事件监听。
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LogUtil.logError(tag, "swipe  onRefresh");
            // The spinner started by the swipe is stopped later, either by refreshLines itself or
            // by message 2 on statusHandler.
            refreshLines();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logError(tag, "fragment onCreate()");
        // getContext is valid here because onCreate runs after onAttach.
        appContext = getContext().getApplicationContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            argument = bundle.getString(ARGUMENT_KEY);
            position = bundle.getString(POSITION_KEY);
            LogUtil.logError(tag, "oncreate mArgument:" + argument + "mPosition:" + position);
        }
    }

    /**
     * 监听Fragment的可见性变化：用户看得到返回true,否则返回false
     */
    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_line;
    }

    @Override
    protected void initViews(View fragmentView, Bundle savedInstanceState) {
        linesList = (ListView) fragmentView.findViewById(R.id.lines_list);
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.id_swipe_lines);
        layoutEmpty = fragmentView.findViewById(R.id.layout_empty);
        layoutNoSupport = fragmentView.findViewById(R.id.layout_no_support);
        emptyText = (TextView) fragmentView.findViewById(R.id.no_lines_datas_txt);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.load_progress_bar);
        retryLayout = (LinearLayout) fragmentView.findViewById(R.id.id_btn_bad_net_retry);
        // In FRAGMENT_A the header row offers automatic selection; adding it shifts ListView
        // positions by one, so position 0 in onItemClick means the header.
        if (argument.equalsIgnoreCase(FRAGMENT_A)) {
            stickHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.select_service_list_item, null);
            ((TextView) stickHeaderView.findViewById(R.id.select_service_item_address)).setText(getString(R.string.auto_select_name));
            ((ImageView) stickHeaderView.findViewById(R.id.is_vpn_img)).setImageResource(R.drawable.auto_line_img);
            stickHeaderView.findViewById(R.id.load_data_progress).setVisibility(View.GONE);
            stickHeaderView.findViewById(R.id.id_line_brief_des).setVisibility(View.GONE);
            // The header is passed as selectable (true), so taps on it reach onItemClick.
            linesList.addHeaderView(stickHeaderView, null, true);
        }

        setupViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil.logError(tag, "fragment  onAttach");
        if (context != null) {
            // Throws ClassCastException if the host activity does not implement both interfaces.
            retryListener = (RetryListener) context;
            lineSwitchListener = (LineSwitchListener) context;
        }
    }

    /**
     * fragment 初始化。
     */
    private void setupViews() {
        VpnLineManager lineManager = VpnLineManager.getInstance();
        // The adapter is built on the manager's list for this tab; later updates call
        // notifyDataSetChanged instead of passing in a new list.
        adapter = new LinesLVAdapter(getContext(), lineManager.getLines(argument), lineItemListener);
        linesList.setAdapter(adapter);
        linesList.setOnItemClickListener(this);
        retryLayout.setOnClickListener(this);
        // Routes load status messages 0, 1, 2 and 0x101 from the manager to this fragment until
        // onDestroy unregisters them.
        lineManager.registerHandler(argument, statusHandler);
        // When the preference is missing, it is treated as TabChina, the automatic mainland mode.
        String tab = VpnUtils.getStringPref(appContext, "auto_select_tab", "TabChina");
        VpnLine line = VpnUtils.getSelectedLine(appContext);

        LogUtil.logError(tag, "tab" + tab + ",selectLine:" + line);
        // The header is highlighted only in automatic mode: when the saved line is domestic
        // (abroad 0), or when nothing is saved and the mode is TabChina. With empty preferences,
        // tab is TabChina and line is null, so FRAGMENT_A highlights its header.
        if (!"TabUser".equalsIgnoreCase(tab)) {
            if (line != null) {
                if (line.getAbroad() == 0) {
                    //大陆线路被选中
                    if (argument.equalsIgnoreCase(FRAGMENT_A)) {
                        stickHeaderView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.common_bg_color));
                    }
                }
            } else {
                if ("TabChina".equalsIgnoreCase(tab) &&
                        FRAGMENT_A.equalsIgnoreCase(argument)) {
                    stickHeaderView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.common_bg_color));
                }
            }
        }
        // Listens for the pin hint broadcast; onDestroy unregisters it inside a try block.
        activity.registerReceiver(stickReceiver, new IntentFilter("in.eltedor.show_stick"));

        //配置下拉控件的属性，这里将圆圈的颜色设置为通用的主题色。
        swipeRefreshLayout.setColorSchemeResources(R.color.cl1cba9b);
        //订阅下拉刷新事件
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logError(tag, "line onresume");
    }

    private void onVisible() {
    }

    private void onInvisible() {
    }

    /**
     * 根据加载状态，更新线路列表
     *
     * @param state 加载状态：1 成功，0 失败
     */
    public void updateState(int state, boolean showAds) {
        List<VpnLine> lines = VpnLineManager.getInstance().getLines(argument);
        if (state == 1) {
            if (FRAGMENT_B.equalsIgnoreCase(argument) && lines.size() == 0) {
                layoutNoSupport.setVisibility(View.VISIBLE);
                layoutEmpty.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.GONE);
            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (showAds && !ElteDorApplication.debugEnabled) {
                    //延迟检测 非vpn状态才做
                    VpnLineManager.getInstance().startDelayTest(argument);
                }
            }
        } else if (state == 0) {
            layoutEmpty.setVisibility(View.VISIBLE);
            // Undoes the setClickable(false) from onClick so the user can retry again.
            retryLayout.setClickable(true);
            progressBar.setVisibility(View.GONE);
            emptyText.setText(appContext.getResources().getString(R.string.common_retry));
            layoutNoSupport.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The notify value is stored under POSITION_KEY and later read back into position.
     */
    public static VpnLineFragment newInstance(String argument, String notify) {
        Bundle b = new Bundle();
        b.putString(ARGUMENT_KEY, argument);
        b.putString(POSITION_KEY, notify);
        VpnLineFragment f = new VpnLineFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * 广告回调监听
     */
    private FlatListener adsListener = new FlatListener() {
        @Override
        public void onRefreshAds(int info, String msg) {
            LogUtil.logError(tag, "广告返回");
        }
    };

    /**
     * Only the FRAGMENT_A header at position 0 is handled here; selecting a line goes through
     * lineItemListener, which the adapter received.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        LogUtil.logError(tag, "onItemClick,position:" + position);
        //头部点击 自动选路
        if (position == 0 && FRAGMENT_A.equalsIgnoreCase(argument)) {
            // Highlights the header at once, although chooseAutoLine then finishes the activity.
            view.setBackgroundColor(ContextCompat.getColor(appContext, R.color.common_bg_color));
            chooseAutoLine();
        }
    }

    /**
     * 自动选路：fragmentA 选大陆 TabChina，fragmentB 选 TabOther
     */
    private void chooseAutoLine() {
        //先保存用户选择
        if (FRAGMENT_A.equalsIgnoreCase(argument)) {
            LogUtil.logError(tag, "自动China");
            VpnUtils.putStringPref(getContext(), "auto_select_tab", "TabChina");
        } else if (FRAGMENT_B.equalsIgnoreCase(argument)) {
            LogUtil.logError(tag, "自动Other");
            VpnUtils.putStringPref(getContext(), "auto_select_tab", "TabOther");
        }
        //用户切换到自动模式，把用户之前选择清除.
        VpnUtils.putStringPref(activity, "selected_line_obj", "");
        // The result is set before finish so the calling activity receives RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        //检查来源
        openMainFromNotification();
    }

    private LinesLVAdapter.LinesItemListener lineItemListener = new LinesLVAdapter.LinesItemListener() {
        //点击一个item
        @Override
        public void onItemClick(View view, int position) {
            LogUtil.logError(tag, "onItemClick,position:" + position);
            //切换成点击选择线路模式
            VpnUtils.putStringPref(getContext(), "auto_select_tab", "TabUser");
            VpnLine currentLine = adapter.getItem(position);
            VpnLine selectedLine = VpnUtils.getSelectedLine(getContext().getApplicationContext());
            LogUtil.logError(tag, "currentLine:" + currentLine + "selectedLine:" + selectedLine);
            // A tap on the line that is already saved changes nothing further, as decided by
            // VpnLine.equals.
            if (selectedLine == null || !selectedLine.equals(currentLine)) {
                lineSwitchListener.onLineSwitch();
                // Mode 0 lines switch at once, and mode 1 lines need a logged-in user (id greater
                // than 0) who is VIP. Otherwise the VIP page or the login screen opens, and other
                // modes are ignored. In debug builds, a confirmation dialog comes first.
                if (currentLine.getMode() == 0) {
                    if (ElteDorApplication.debugEnabled) {
                        switchLineWithDialog(currentLine);
                    } else {
                        switchLine(currentLine);
                    }
                } else if (currentLine.getMode() == 1) {
                    if (UserSession.getInstance().getUserId(getContext()) > 0) {
                        if (UserSession.getInstance().isVip(getContext())) {
                            if (ElteDorApplication.debugEnabled) {
                                switchLineWithDialog(currentLine);
                            } else {
                                switchLine(currentLine);
                            }
                        } else {
                            openVipPage();
                        }
                    } else {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    }
                }
            }
        }

        //置顶一个item
        @Override
        public void onStickClick(View view, int position) {
            LogUtil.logError(tag, "置顶" + position);
            List<VpnLine> lines = VpnLineManager.getInstance().getLines(argument);
            if (position >= 0 && position < lines.size()) {
                VpnLine currentLine = lines.get(position);
                if (currentLine.getFavorite() == 0) { //未置顶-》置顶
                    currentLine.setFavorite(1);
                    VpnLineManager.getInstance().addFavorite(activity, argument, currentLine);
                    ToastUtil.showError(activity, activity.getString(R.string.line_stick_success));
                } else if (currentLine.getFavorite() > 0) { //置顶->取消置顶
                    currentLine.setFavorite(0);
                    VpnLineManager.getInstance().removeFavorite(activity, argument, currentLine);
                    ToastUtil.showError(activity, activity.getString(R.string.line_unstick_success));
                }
                //排序
                Collections.sort(lines);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 展示线路开关确认
     */
    private void switchLineWithDialog(final VpnLine line) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new CommonDlg(getActivity())
                .setTitleText(getContext().getResources().getString(R.string.select_service_toast))
                .setCancelText(getContext().getResources().getString(R.string.cancel))
                .setConfirmText(getContext().getResources().getString(R.string.confirm))
                .setSureClickListener(new CommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String str) {
                        VpnUtils.saveSelectedLine(getContext(), line);
                        if (line.getAbroad() == 1) {
                            if (appMessage == null) {
                                appMessage = new AppMessage();
                            }
                            appMessage.showProgress(getActivity(),
                                    getResources().getString(R.string.intelli_module_setting));
                            // The reset runs off the UI thread while a progress view is shown; the
                            // result comes back through resultHandler so views are touched only on
                            // its looper.
                            AsyncExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    VpnUtils.resetSmartModeLine(getContext().getApplicationContext());
                                    resultHandler.sendEmptyMessage(257);
                                }
                            });
                        } else {
                            resultHandler.sendEmptyMessage(257);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * 切换线路
     */
    private void switchLine(final VpnLine line) {
        //切换线路
        VpnUtils.saveSelectedLine(getContext(), line);
        if (line.getAbroad() == 1) {
            LogUtil.logError(tag, "switchOnConn 关闭");
            if (appMessage == null) {
                appMessage = new AppMessage();
            }
            appMessage.showProgress(getActivity(),
                    getResources().getString(R.string.intelli_module_setting));
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    VpnUtils.resetSmartModeLine(getContext().getApplicationContext());
                    resultHandler.sendEmptyMessage(258);
                }
            });
        } else {
            resultHandler.sendEmptyMessage(258);
        }
    }

    /**
     * Both results hide the progress view, refresh the rows, finish the host with RESULT_OK and
     * may open MainActivity; 257 also dismisses the confirmation dialog. Messages that arrive
     * after the activity is gone stop at the null check.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (appMessage != null) {
                appMessage.cancelProgress();
            }
            switch (msg.what) {
                case 257: //展示线路切换dialog，选定时刷新
                    if (getActivity() == null) {
                        break;
                    }
                    adapter.notifyDataSetChanged();
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    openMainFromNotification();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case 258:
                    if (getActivity() == null) {
                        break;
                    }
                    adapter.notifyDataSetChanged();
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    openMainFromNotification();
                    break;
            }
            return true;
        }
    });

    /**
     * Status from VpnLineManager: 0 shows the loaded list, 1 shows the retry layout, 2 ends the
     * pull-to-refresh spinner, and 0x101 hides the pin hint popup.
     */
    private Handler statusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                layoutEmpty.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
                layoutEmpty.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
                emptyText.setText(getContext().getResources().getString(R.string.common_retry));
                progressBar.setVisibility(View.GONE);
            } else if (msg.what == 2) {
                if (swipeRefreshLayout != null) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            } else if (msg.what == 0x101) {
                try {
                    if (stickHelperPopup != null && stickHelperPopup.isShowing()) {
                        stickHelperPopup.dismiss();
                    }
                } catch (Exception e) {
                }
            }
            return true;
        }
    });

    /**
     * Any open confirmation dialog is dismissed before the VIP page opens, so it is not left
     * behind.
     */
    private void openVipPage() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        startActivity(new Intent(getContext(), MyVipActivity.class));
    }

    /**
     * The retry button switches the empty layout to its loading look and disables itself before
     * asking the host to reload.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_bad_net_retry:
                if (retryListener != null) {
                    emptyText.setText(getContext().getResources().getString(R.string.eltedor_loading));
                    progressBar.setVisibility(View.VISIBLE);
                    retryLayout.setClickable(false);
                    retryListener.onRetry();
                }
                break;
        }

    }

    /**
     * Lets the host redraw the rows after it changes line data, and does nothing before setupViews
     * has created the adapter.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Persists the manager's lines, including pin changes, each time the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        VpnLineManager.getInstance().saveLines(appContext);
    }

    /**
     * 移除注册的handler监听与置顶提示广播
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        VpnLineManager.getInstance().unregisterHandler(argument);
        adsListener = null;
        try {
            activity.unregisterReceiver(stickReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * 刷新线路列表, 在connected状态下不能刷新
     */
    private void refreshLines() {
        if (!ElteDorApplication.debugEnabled) {
            VpnLineManager.getInstance().startDelayTest(argument);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtil.showError(activity.getApplicationContext(), activity.getApplicationContext().getResources().getString(R.string.line_online_cannotrefresh));
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 从通知栏进入的，选择线路后回到主界面。
     */
    private void openMainFromNotification() {
        //来自通知栏的需要回主界面
        if (NOTIFY_KEY.equals(position)) {
            LogUtil.logError(tag, "notification 选择线路");
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("page", "tab_vpn");
            intent.putExtra("cmd", "start_vpn");
            // CLEAR_TOP removes activities above an existing MainActivity in the task, so the user
            // lands on it with the page and cmd extras.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * 线路置顶提示(两秒后消失)
     */
    private void showStickHelper(@NonNull View view) {
        try {
            statusHandler.sendEmptyMessageDelayed(0x101, 2000);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            View stickHelperView = View.inflate(activity, R.layout.pop_stick_helper, null);
            // A measure spec of 0 is UNSPECIFIED mode, so the view reports its natural size for
            // the popup dimensions.
            stickHelperView.measure(0, 0);
            stickHelperPopup = new PopupWindow(stickHelperView, stickHelperView.getMeasuredWidth(), stickHelperView.getMeasuredHeight());
            stickHelperPopup.setOutsideTouchable(true);
            if (!stickHelperPopup.isShowing()) {
                stickHelperPopup.showAtLocation(view,
                        Gravity.NO_GRAVITY,
                        location[0] + view.getWidth() - stickHelperView.getMeasuredWidth() - DeviceInfo.dpToPx(getContext(), 8.0F),
                        location[1] + DeviceInfo.dpToPx(getContext(), 2.0F));
                //保存状态 不在展示
                VpnUtils.putBooleanPref(activity, "is_show_stick_function", true);
                stickHelperView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stickHelperPopup.dismiss();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * 接收置顶提示广播
     */
    private BroadcastReceiver stickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!VpnUtils.getBooleanPref(context, "is_show_stick_function", false)) {
                if (isActivityGone()) return;
                List<VpnLine> lines = VpnLineManager.getInstance().getLines(argument);
                //线路列表返回小于等于1 不展示
                if (lines != null && lines.size() > 1) {
                    LogUtil.logError(tag, "first visible:" + linesList.getFirstVisiblePosition());
                    //listview可见列表中的第二个
                    View nextView = linesList.getChildAt(1);
                    if (nextView != null) {
                        showStickHelper(nextView);
                    }
                }
            }
        }
    };

    /**
     * Reports the activity as gone when it is null or finishing, and also when the check itself
     * throws.
     */
    private boolean isActivityGone() {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }
}
