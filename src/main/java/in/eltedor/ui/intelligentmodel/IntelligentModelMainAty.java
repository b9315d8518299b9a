/*
 * Main screen of the acceleration module, switching between a global mode and a smart mode tied to
 * a list of selected apps. On creation it reads the smart-mode preference to choose which views
 * show, then loads installed apps and the saved selection on a worker thread. The chosen apps
 * reach the adapter through a runnable posted to the main-thread handler, followed by message 257,
 * which redraws the list. Tapping either mode writes the preference and reapplies the VPN rules in
 * the background, and message 513 closes the dialog. Returning from EditAccelerateAppsAty rereads
 * the preference and, in smart mode, the selection.
 */
package in.eltedor.ui.intelligentmodel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.ElteDorApplication;
import in.eltedor.R;
import in.eltedor.adapter.AppInfoAdp;
import in.eltedor.common.util.Constants;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.AppInfo;
import in.eltedor.entity.VpnLine;
import in.eltedor.view.AppMessage;
import in.eltedor.view.SweetAlert.CommonDlg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 智能加速模块的主界面
 */
public class IntelligentModelMainAty extends BaseActivity implements View.OnClickListener{

    private RelativeLayout intelliItemLayout;
    private ImageView intelliSelectedIcon;
    private ImageView globalSelectedIcon;
    private TextView editAppsText;
    private ListView listView;
    private View globalView;

    private AppManager appDataManager;
    private AppMessage progressDialog;
    private AppInfoAdp appInfoAdapter;

    /**
     * allApps is written only on the worker thread. accelerateApps is the list handed to the
     * adapter and is refilled in place on the main thread.
     */
    List<AppInfo> allApps = new ArrayList<>();
    List<AppInfo> accelerateApps = new ArrayList<>();

    /**
     * Which of the two mode rows is marked; applyModeState maps each value to the views it shows
     * and hides.
     */
    enum modleState {
        S_GLOBAL,
        S_INTELLI
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_intelligent_model_main);

        initViews();
        // initAdapter has to precede loadAppsInBackground because it assigns appDataManager, which
        // the worker uses. progressDialog is created in loadAppsInBackground, still inside
        // onCreate, so it exists before onClick can run.
        initAdapter();
        loadAppsInBackground();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    private void initViews() {

        //ActionBar
        ((TextView)findViewById(R.id.actionbar_title)).setText(R.string.intelli_module_aty);
        listView = (ListView)findViewById(R.id.id_lv_intelli_app);
        intelliSelectedIcon = (ImageView)findViewById(R.id.id_iv_intelli_selected);
        globalSelectedIcon = (ImageView)findViewById(R.id.id_iv_global_selected);
        globalView = findViewById(R.id.id_view_global);
        editAppsText = (TextView)findViewById(R.id.id_edit_intelli_app);
        intelliItemLayout = (RelativeLayout)findViewById(R.id.id_rl_intelli_item);

        //默认的智能规则
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_default_rule,null);
        // Added before initAdapter calls setAdapter, since older ListView versions reject a header
        // added after the adapter.
        listView.addHeaderView(headerView);

        //初始化
        globalView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        editAppsText.setVisibility(View.GONE);

        //点击事件注册
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.id_rl_global_item).setOnClickListener(this);
        findViewById(R.id.id_rl_intelli_item).setOnClickListener(this);
        editAppsText.setOnClickListener(this);
        // The touch listener sees the smart-mode row's touches before its click listener and can
        // swallow them.
        intelliItemLayout.setOnTouchListener(touchListener);
    }

    private void initAdapter()
    {
        //列表加速列表
        appDataManager = AppManager.getInstance();
        appInfoAdapter = new AppInfoAdp(this,accelerateApps);
        listView.setAdapter(appInfoAdapter);
        //全局模式和智能模式的状态的设置
        boolean isAppIntelli = LoginUtil.isSmartModelsSwitchOn(getApplication());
        applyModeState(isAppIntelli? modleState.S_INTELLI:modleState.S_GLOBAL);
    }

    private void applyModeState(modleState state)
    {
        // Both check icons are hidden first so exactly one is visible once the switch below has
        // run.
        intelliSelectedIcon.setVisibility(View.GONE);
        globalSelectedIcon.setVisibility(View.GONE);

        switch(state)
        {
            case S_GLOBAL:
                globalSelectedIcon.setVisibility(View.VISIBLE);
                globalView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                editAppsText.setVisibility(View.GONE);
                break;

            case S_INTELLI:
                intelliSelectedIcon.setVisibility(View.VISIBLE);
                globalView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                editAppsText.setVisibility(View.VISIBLE);
                break;
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            VpnLine defaultLine = VpnUtils.getSelectedLine(IntelligentModelMainAty.this);
            List<VpnLine> lines = VpnUtils.getManagedLines(getApplicationContext());
            // The row is blocked when the selected line has getAbroad() equal to 1 and is in a
            // non-empty managed-line list. Returning true consumes the touch, so onClick never
            // sees the tap; false lets the normal click through.
            boolean isSmartModel = defaultLine != null && defaultLine.getAbroad() == 1 && lines != null && lines.size() > 0 && lines.contains(defaultLine);
            if(isSmartModel) {
                ToastUtil.showError(getApplicationContext(), getResources().getString(R.string.intelli_cannot_smart));
                return true;
            }
            return false;
        }
    };


    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.actionbar_back_btn:
                // Together with onKeyDown, this means the caller gets RESULT_OK whichever way the
                // user backs out.
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.id_rl_global_item:
                //更新模式切换显示
                applyModeState(modleState.S_GLOBAL);
                //关闭智能模式
                VpnUtils.putBooleanPref(this, "smartmodels_switch_b", false);
                // The views and the preference change at once. Only the rule reapplication runs on
                // the worker, and its 513 message closes the dialog.
                progressDialog.showProgress(this,getResources().getString(R.string.intelli_module_setting));
                AsyncExecutor.execute3(new Runnable() {
                    @Override
                    public void run() {
                        VpnUtils.applyVpnRules(IntelligentModelMainAty.this, ElteDorApplication.getInstance().getIneControler());
                        handler.sendEmptyMessage(513);
                    }
                });
                break;

            case R.id.id_rl_intelli_item:
                // With no selected apps, smart mode is not turned on. Control skips this block and
                // shows a dialog that can open EditAccelerateAppsAty with request code 4098.
                if(appDataManager.hasSelectedApps())
                {
                    //更新模式切换显示
                    applyModeState(modleState.S_INTELLI);
                    //开启智能模式
                    VpnUtils.putBooleanPref(this, "smartmodels_switch_b", true);
                    progressDialog.showProgress(this,getResources().getString(R.string.intelli_module_setting));
                    AsyncExecutor.execute3(new Runnable() {
                        @Override
                        public void run() {
                            VpnUtils.applyVpnRules(IntelligentModelMainAty.this, ElteDorApplication.getInstance().getIneControler());
                            handler.sendEmptyMessage(513);
                        }
                    });
                    break;
                }

                //引导用户去添加加速列表应用
                new CommonDlg(this).setTitleText(getString(R.string.intelli_to_add_title)).setSureClickListener(new CommonDlg.onSureClickListener(){

                    @Override
                    public void onSure(String input) {
                        Intent intent = new Intent(IntelligentModelMainAty.this, EditAccelerateAppsAty.class);
                        IntelligentModelMainAty.this.startActivityForResult(intent, 4098);
                    }
                }).setConfirmText(getString(R.string.intelli_to_add_btn)).setCancelText(getString(R.string.common_cancel)).show();

                break;

            case R.id.id_edit_intelli_app:
                Intent intent = new Intent(IntelligentModelMainAty.this, EditAccelerateAppsAty.class);
                // Request code 4097 marks the editor opened from the edit link, and 4098 the one
                // opened from the dialog. onActivityResult treats both alike.
                IntelligentModelMainAty.this.startActivityForResult(intent, 4097);
                break;

            default:
                break;
        }
    }

    private void loadAppsInBackground() {
        if (progressDialog == null) {
            progressDialog = new AppMessage();
        }
        progressDialog.showProgress(this, getString(R.string.common_loading));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                // A failed load still sends 257 so the dialog closes; accelerateApps is left
                // unchanged.
                boolean ret = appDataManager.loadInstalledApps(getApplicationContext());
                if (!ret) {
                    handler.sendEmptyMessage(257);
                    return;
                }

                // allApps is changed on the worker thread. accelerateApps, which the adapter holds,
                // is changed on the main thread before notifyDataSetChanged, through 257.
                allApps.clear();
                allApps.addAll(appDataManager.getInstalledApps());
                String cachedApp = VpnUtils.getStringPref(IntelligentModelMainAty.this, "accelerate_app_list", "");
                if (cachedApp != null && cachedApp.length() > 0) {
                    List<AppInfo> cachedApps = JsonUtils.jsonToList(cachedApp, AppInfo[].class);
                    if (cachedApps != null && cachedApps.size() > 0) {
                        // Saved entries are kept only if still installed, matched with
                        // AppInfo.equals, and come out in installed order. Saved [A, B] with
                        // installed [B, C] gives [B]. If none match, an empty list is still
                        // applied, clearing the selection.
                        List<AppInfo> matched = new ArrayList<>();
                        for(AppInfo appInfo : allApps){
                            if(cachedApps.contains(appInfo)){
                                matched.add(appInfo);
                            }
                        }
                        applyLoadedApps(matched);
                        handler.sendEmptyMessage(257);
                        return;
                    }
                } else {
                    // Defaults apply only when nothing is saved and the first-use flag, true by
                    // default, is set. A saved string that parses to nothing skips both branches
                    // and reaches the final 257 with the selection untouched.
                    boolean isFirstUse = VpnUtils.getBooleanPref(getApplicationContext(), "first_time_use_accelerate", true);
                    if (isFirstUse) {
                        List<String> preInstalled = Arrays.asList(Constants.VIDEO_APP_PACKAGES);
                        List<AppInfo> defaults = new ArrayList<>();
                        for (AppInfo app : allApps) {
                            if (preInstalled.contains(app.getPackageName())) {
                                defaults.add(app);
                            }
                        }
                        applyLoadedApps(defaults);
                        handler.sendEmptyMessage(257);
                        return;
                    }
                }
                handler.sendEmptyMessage(257);
            }
        });
    }


    private void applyLoadedApps(final List<AppInfo> apps) {
        // The runnable is posted to the same handler just before 257 is sent, so it runs first on
        // the main thread and the list is filled before the redraw. accelerateApps itself is then
        // handed to setSelectedApps.
        handler.post(new Runnable() {
            @Override
            public void run() {
                accelerateApps.clear();
                accelerateApps.addAll(apps);
                appDataManager.setSelectedApps(accelerateApps);
            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message closes the dialog, 513 included; only 257 also redraws the list.
            if (progressDialog != null) {
                progressDialog.cancelProgress();
            }
            switch (msg.what) {
                case 257:
                    appInfoAdapter.notifyDataSetChanged();
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        LogUtil.logError(logTag, "result:" + resultCode + ",requst:" + requestCode);
        // The result code is ignored. Both returns reread the preference, since the editor
        // switches smart mode on when the first app is added and off when the last one is removed.
        if(requestCode == 4097 || requestCode == 4098)
        {
            boolean isAppIntelli = LoginUtil.isSmartModelsSwitchOn(getApplicationContext());
            applyModeState(isAppIntelli? modleState.S_INTELLI:modleState.S_GLOBAL);

            if(isAppIntelli)
            {
                //只有在标记为智能模式的时候才需要刷新
                refreshAcceleratedList();
            }
        }
    }

    private void refreshAcceleratedList() {
        // Copies AppManager's current selection into the adapter's list in place, so the adapter
        // keeps the same list object.
        accelerateApps.clear();
        accelerateApps.addAll(appDataManager.getSelectedApps());
        appInfoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        appDataManager.clearCache();
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key press sets the result; every key event still goes on to the superclass
        // handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(keyCode == KeyEvent.KEYCODE_BACK){
                setResult(RESULT_OK);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
