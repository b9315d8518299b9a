/*
 * Lets the user choose which installed apps are accelerated. It lists every installed app in a
 * RecyclerView, marks and sorts the selected ones, and writes each check or uncheck back to
 * AppManager. Depending on the launch intent, it either refreshes straight from AppManager or
 * first reloads installed apps and the saved selection on a worker thread, then refreshes through
 * handler message 257. Selecting the first app or removing the last one flips the smart-mode
 * preference, and in one INE state it reapplies the VPN rules in the background, with message 513
 * closing the progress dialog.
 */
package in.eltedor.ui.intelligentmodel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evtatix.inesdk.INEControler;

import in.eltedor.BaseActivity;
import in.eltedor.ElteDorApplication;
import in.eltedor.R;
import in.eltedor.adapter.AppInfoAdapter;
import in.eltedor.common.util.Constants;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.AppInfo;
import in.eltedor.view.AppMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 添加加速app界面
 */

public class EditAccelerateAppsAty extends BaseActivity implements View.OnClickListener {

    public static final String NORMAL_APPS_KEY = "normal_apps";
    public static final String ACC_APPS_KEY = "acc_apps";
    public static final String APP_DATAS_KEY = "app_datas";
    private RecyclerView recyclerView;
    private AppMessage progressDialog;
    /**
     * The three lists are refilled in place by refreshAppList. displayApps is the one given to the
     * adapter, so it has to stay the same object and be changed on the main thread before
     * notifyDataSetChanged.
     */
    private List<AppInfo> accelerateApps = new ArrayList<>();
    private List<AppInfo> normalApps = new ArrayList<>();
    private List<AppInfo> displayApps = new ArrayList<>();
    private AppInfoAdapter appAdapter;
    private AppManager appDataManager;
    private INEControler ineControler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_accelerate_apps_aty);
        appDataManager = AppManager.getInstance();
        ineControler = ElteDorApplication.getInstance().getIneControler();
        // initViews must run first because it assigns recyclerView and appAdapter, which
        // initStickyHeader and the refresh reached from handleIntent both use.
        initViews();
        initStickyHeader();
        handleIntent();
    }

    /**
     * displayApps gets every installed app, and those also in the selected list get sort key 1
     * before the natural-order sort, matched with AppInfo.equals. With installed [A, B, C] and
     * selected [B], only B is given key 1, and its final position depends on AppInfo's compareTo.
     */
    private void refreshAppList() {
        accelerateApps.clear();
        normalApps.clear();
        displayApps.clear();
        accelerateApps.addAll(appDataManager.getSelectedApps());
        normalApps.addAll(appDataManager.getInstalledApps());
        LogUtil.logError(logTag, "acc:" + accelerateApps);
        LogUtil.logError(logTag, "normal:" + normalApps);
        displayApps.addAll(normalApps);
        for (AppInfo appInfo : displayApps) {
            if (accelerateApps.contains(appInfo)) {
                appInfo.setSortKey(1);
            }
        }
        Collections.sort(displayApps);
        LogUtil.logError(logTag, "appList:" + displayApps);
        appAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_rl_search_apps:
                Intent intent = new Intent(this, SearchAppsAty.class);
                // onActivityResult matches this request code and refreshes the list whatever
                // result the search screen returns.
                startActivityForResult(intent, 4354);
                break;
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.intelli_edit_accele_apps));
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        progressDialog = new AppMessage();
        recyclerView = (RecyclerView) findViewById(R.id.rv_sticky_example);
        View searchView = findViewById(R.id.id_rl_search_apps);
        searchView.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        appAdapter = new AppInfoAdapter(this, displayApps, appSelectListener);
        recyclerView.setAdapter(appAdapter);
    }

    /**
     * The row under a point 5 px from the top supplies the pinned header's text through its
     * content description. The row just below the header's bottom edge decides whether the header
     * is pushed up.
     */
    private void initStickyHeader() {
        final TextView stickyHeader = (TextView) findViewById(R.id.tv_sticky_header_view);
        stickyHeader.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                View topView = recyclerView.findChildViewUnder(stickyHeader.getMeasuredWidth() / 2, 5);
                if (topView != null && topView.getContentDescription() != null) {
                    stickyHeader.setText(String.valueOf(topView.getContentDescription()));
                }

                View nextView = recyclerView.findChildViewUnder(stickyHeader.getMeasuredWidth() / 2, stickyHeader.getMeasuredHeight() + 1);
                if (nextView != null && nextView.getTag() != null) {
                    // Row tags must be Integers here, or the cast throws ClassCastException.
                    int type = (int) nextView.getTag();
                    // dealt is the next row's top minus the header height. For a 40 px header and
                    // a tag-2 row whose top is at 25, dealt is -15 and the header moves up 15 px,
                    // so the row appears to push it off. At top 0 or less, and for any tag-3 row,
                    // the header goes back to 0.
                    int dealt = nextView.getTop() - stickyHeader.getMeasuredHeight();
                    if (type == 2) {
                        if (nextView.getTop() > 0) {
                            stickyHeader.setTranslationY(dealt);
                        } else {
                            stickyHeader.setTranslationY(0);
                        }
                    } else if (type == 3) {
                        stickyHeader.setTranslationY(0);
                    }
                }
            }
        });

    }

    /**
     * Only a MessageInfo extra equal to the edit-acceleration message, ignoring case, triggers a
     * reload. Any other launch, including one with no extra, shows what AppManager already holds.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        String msg = intent.getStringExtra("MessageInfo");
        if (msg != null && msg.equalsIgnoreCase("speedin://editAccelerationApp")) {
            loadAppsInBackground();
        } else {
            refreshAppList();
        }
    }

    /**
     * The preference is written on every call, but the progress dialog and the background rule
     * reapplication happen only when getINEState returns 2.
     */
    private void setAccelerateEnabled(boolean isEnable) {
        VpnUtils.putBooleanPref(this, "smartmodels_switch_b", isEnable);
        if (ineControler.getINEState() == 2) {
            progressDialog.showProgress(this, getString(R.string.common_loading));
            AsyncExecutor.execute3(new Runnable() {
                @Override
                public void run() {
                    VpnUtils.applyVpnRules(EditAccelerateAppsAty.this, ineControler);
                    handler.sendEmptyMessage(513);
                }
            });
        }
    }

    AppInfoAdapter.OnAppSelectListener appSelectListener = new AppInfoAdapter.OnAppSelectListener() {

        @Override
        public void onItemSelected(AppInfo appInfo) {
            //只有第一次设置app才会变更智能模式的状态
            if (appDataManager.getSelectedApps().size() == 0) {
                setAccelerateEnabled(true);
            }
            // The size check must come before addSelectedApp, or the first selection would never
            // be seen as the first.
            appDataManager.addSelectedApp(EditAccelerateAppsAty.this, appInfo);
            forwardOperateRule("add", appInfo);
        }

        @Override
        public void onItemRemoved(AppInfo appInfo) {
            // The delete rule is forwarded before the app leaves AppManager, and hasSelectedApps
            // is checked after, so only removing the last selected app turns smart mode off.
            forwardOperateRule("delete", appInfo);
            appDataManager.removeSelectedApp(EditAccelerateAppsAty.this, appInfo);
            //删掉最后一个App，关闭智能加速模式
            if (!appDataManager.hasSelectedApps()) {
                setAccelerateEnabled(false);
            }
        }
    };

    /**
     * Built on the main thread without a Looper argument, so both messages are handled there: 257
     * ends a background load and redraws the list, and 513 only closes the dialog.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 257:
                    progressDialog.cancelProgress();
                    refreshAppList();
                    break;
                case 513:
                    progressDialog.cancelProgress();
                    break;
            }
            return true;
        }
    });


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从SearchAppsAty过来要刷新列表
        if (requestCode == 4354) {
            refreshAppList();
        }
    }

    /**
     * 加载app数据
     */
    private void loadAppsInBackground() {
        // On the onCreate path initViews has already created progressDialog, so this check only
        // matters for any other caller.
        if (progressDialog == null) {
            progressDialog = new AppMessage();
        }
        progressDialog.showProgress(this, "刷新我的加速列表");
        // The worker sends exactly one 257 on every path, a failed installed-app load included, so
        // the dialog always closes and the list is refreshed.
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                boolean ret = appDataManager.loadInstalledApps(getApplicationContext());
                if (!ret) {
                    handler.sendEmptyMessage(257);
                    return;
                }
                String cachedApp = VpnUtils.getStringPref(EditAccelerateAppsAty.this, "accelerate_app_list", "");
                // A saved JSON string that parses to null or an empty list leaves the selection as
                // it was and reaches the final 257.
                if (cachedApp != null && cachedApp.length() > 0) {
                    List<AppInfo> cachedApps = JsonUtils.jsonToList(cachedApp, AppInfo[].class);
                    if (cachedApps != null && cachedApps.size() > 0) {
                        appDataManager.setSelectedApps(cachedApps);
                        handler.sendEmptyMessage(257);
                        return;
                    }
                } else {
                    // Defaults are chosen only when nothing is saved and the first-use flag, true
                    // by default, is set. They are the installed apps whose package name is in
                    // Constants.VIDEO_APP_PACKAGES.
                    boolean isFirstUse = VpnUtils.getBooleanPref(getApplicationContext(), "first_time_use_accelerate", true);
                    if (isFirstUse) {
                        List<String> preInstalled = Arrays.asList(Constants.VIDEO_APP_PACKAGES);
                        List<AppInfo> defaultApps = new ArrayList<>();
                        List<AppInfo> allApps = appDataManager.getInstalledApps();
                        for (AppInfo app : allApps) {
                            if (preInstalled.contains(app.getPackageName())) {
                                defaultApps.add(app);
                            }
                        }
                        appDataManager.setSelectedApps(defaultApps);
                        handler.sendEmptyMessage(257);
                        return;
                    }
                }
                handler.sendEmptyMessage(257);
            }
        });
    }
}
