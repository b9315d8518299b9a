/*
 * Connects each screen to analytics, push, status-bar styling and session handling. Lifecycle
 * callbacks register the activity with the Application, report screen views and resume/pause to
 * the analytics SDKs, and recolour the status bar whenever content is set. The forward* methods
 * build parameter maps and pass them to forwardEvent or to timed Sensors events; an ad request
 * starts timers that the matching response and show calls end. showTokenErrorDialog offers two
 * paths: a cancel path that clears login data and returns to MainActivity, and a re-login path
 * that runs the login request on a background executor and reports the result to a Handler by
 * message code. requestPermissionsCompat and onRequestPermissionsResult share the stored listener.
 */
package in.eltedor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.evtatix.inesdk.INEControler;

import in.eltedor.callback.PermissionListener;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.AnalyticsHelper;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.PayOrderHelper;
import in.eltedor.common.util.ServiceLoginHelper;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.AppInfo;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.main.CouponSync;
import in.eltedor.ui.main.MainActivity;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.view.StatusBarUtil;
import in.eltedor.view.SweetAlert.CommonDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * Simple class name of the concrete subclass, so each screen logs under its own name; logTag
     * and tag are the same string.
     */
    protected final String pageTag = getClass().getSimpleName();
    protected final String logTag = pageTag;
    protected final String tag = pageTag;

    /**
     * Set by requestPermissionsCompat and read back in onRequestPermissionsResult; a second
     * request before the first result arrives replaces it.
     */
    private PermissionListener permissionListener;
    private FirebaseAnalytics firebaseAnalytics;

    protected Tracker tracker;
    /**
     * Within this class it is only read in the onResume log line; subclasses may assign it.
     */
    protected String eventPageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //友盟推送，统计应用启动
        PushAgent.getInstance(this).onAppStart();

        // The cast requires the Application to be an ElteDorApplication; otherwise onCreate throws
        // ClassCastException.
        tracker = ((ElteDorApplication) getApplication()).getTracker();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        ((ElteDorApplication)getApplication()).addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计页面回调
        MobclickAgent.onResume(this);
        AppEventsLogger.activateApp(this);

        LogUtil.logError(pageTag, "" + this + ",eventPageName:" + eventPageName + ",screenName:" + this.getClass().getSimpleName());
        // The screen name must be set before the hit is built, so that the screen-view hit is
        // attributed to this class.
        tracker.setScreenName(this.getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 统计页面回调
        MobclickAgent.onPause(this);
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs every time setContentView replaces the content, so the status bar colour is
        // reapplied after each content change.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white_a), 0);
    }

    /**
     * Sends one action to AnalyticsHelper and also as a Google Analytics event, with the screen
     * class name as category; the params reach only AnalyticsHelper.
     */
    protected void forwardEvent(String action, Map<String, Object> params) {
        //插入事件
        AnalyticsHelper.trackEvent(this, action, params);

        //GA事件统计
        try{
            // Any exception from the tracker is swallowed, so a failing Google Analytics call
            // never breaks the caller after the AnalyticsHelper event has already been recorded.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(this.getClass().getSimpleName())
                    .setAction(action)
                    .build());
        }catch (Exception ignored){

        }
    }

    /**
     * AD埋点统计 请求广告
     *
     * @param ad_source 广告源
     * @param slot_id   广告id
     * @param status    状态
     */
    protected void forwardAdRequest(String ad_source, String slot_id, int status) {
        // Both timers start at request time; forwardAdResponse ends AdResponse and forwardAdShow
        // ends AdShow, so each measures from the request.
        SensorsDataAPI.sharedInstance(this).trackTimerBegin("AdResponse");
        SensorsDataAPI.sharedInstance(this).trackTimerBegin("AdShow");

        Map<String, Object> params = new HashMap<>();
        params.put("ad_source", ad_source);
        params.put("slot_id", slot_id);
        params.put("status", status);

        forwardEvent("AdRequest", params);
    }

    /**
     * AD埋点统计 广告响应 response result
     *
     * @param ad_source 广告源
     * @param slot_id   广告id
     * @param result    结果
     */
    protected void forwardAdResponse(String ad_source, String slot_id, String result) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("slot_id", slot_id);
            params.put("ad_source", ad_source);
            params.put("result", result);

            // Ends the AdResponse timer with the params as event properties; a failure is only
            // logged.
            SensorsDataAPI.sharedInstance(this).trackTimerEnd("AdResponse", new JSONObject(params));
        } catch (Exception e) {
            LogUtil.logError(pageTag, "uploadAdResponseEvent err");
            e.printStackTrace();
        }
    }

    /**
     * AD埋点统计 展示广告
     *
     * @param ad_source     广告源
     * @param slot_id       广告id
     * @param is_background 是否在后台展示
     */
    protected void forwardAdShow(String ad_source, String slot_id, boolean is_background) {
        // Without a source or slot id the call returns early, and the AdShow timer started by
        // forwardAdRequest is left running.
        if (TextUtils.isEmpty(ad_source) || TextUtils.isEmpty(slot_id))
            return;

        Map<String, Object> params = new HashMap<>();
        params.put("ad_source", ad_source);
        params.put("slot_id", slot_id);
        params.put("is_background", is_background);
        AnalyticsHelper.endTimerEvent(this, "AdShow", params);
    }

    /**
     * 广告加速使用埋点
     *
     * @param title         页面标题
     * @param url           页面地址
     * @param page_position 页面位置
     */
    protected void forwardSpeedinAd(String title, String url, String page_position) {
        Map<String, Object> params = new HashMap<>();
        params.put("page_title", title);
        params.put("page_url", url);
        params.put("page_position", page_position);
        forwardEvent("SpeedinAd", params);
    }

    /**
     * 规则变更埋点
     *
     * @param operate_type 操作类型
     * @param appInfo      app信息
     */
    protected void forwardOperateRule(@NonNull String operate_type, AppInfo appInfo) {
        // Nothing is reported when there is no app or it has no package name; the package name
        // becomes the new_rule value.
        if (appInfo == null || TextUtils.isEmpty(appInfo.getPackageName()))
            return;

        Map<String, Object> params = new HashMap<>();
        params.put("operate_type", operate_type);
        params.put("new_rule", appInfo.getPackageName());
        forwardEvent("OperateRules", params);
    }

    /**
     * 显示Token错误对话框
     */
    protected void showTokenError() {
        // A null message makes the dialog fall back to the default token-error text.
        showTokenErrorDialog(null);
    }

    protected void showTokenErrorDialog(String msg) {
        // No dialog is built for an activity that is already finishing.
        if (BaseActivity.this.isFinishing()) return;

        final AppMessage appMessage = new AppMessage();
        final CommonDlg dialog = new CommonDlg(BaseActivity.this);

        // Built on the thread that opens the dialog, so results posted from the background login
        // are handled on that thread's looper.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The progress indicator is cancelled for every message code, including 2 and 3,
                // which have no case below.
                appMessage.cancelProgress();
                switch (msg.what) {
                    // 257 is sent only after a response with status 1, once login info has been
                    // saved in the background task.
                    case 257:
                        AnalyticsHelper.updateSensorsProfile(BaseActivity.this, UserSession.getInstance().getUserId(BaseActivity.this));
                        ToastUtil.showError(getApplicationContext(), R.string.user_login_success);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ServiceLoginHelper.logout(getApplicationContext(), null);
                        break;
                    // 258 follows a response with status 0: saved login data is cleared, the
                    // controller is disconnected if its state is 1 or 2, and LoginActivity is
                    // opened.
                    case 258: {
                        ToastUtil.showError(getApplicationContext(), "密码错误");
                        LoginUtil.clearLoginInfo(BaseActivity.this);
                        INEControler ineControler = ElteDorApplication.getInstance().getIneControler();
                        if (ineControler.getINEState() == 1 || ineControler.getINEState() == 2)
                            ineControler.disconnect(getApplicationContext());

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                        ServiceLoginHelper.logout(getApplicationContext(), null);
                        CouponSync.resetCouponCache(getApplicationContext());
                        break;
                    }
                }
                return true;
            }
        });

        // Cancel clears the stored login and goes to MainActivity; confirm retries login with the
        // stored credentials.
        dialog.setTitleText(getResources().getString(R.string.user_tokne_err_title))
                .setCancelText(getResources().getString(R.string.user_token_err_cancel))
                .setConfirmText(getResources().getString(R.string.user_token_err_relogin))
                .setCancelClickListener(new CommonDlg.onCancelClickListener() {
                    @Override
                    public void onCancel() {
                        // Same clean-up as case 258, but it returns to MainActivity instead of
                        // opening the login screen.
                        LoginUtil.clearLoginInfo(BaseActivity.this);
                        INEControler ineControler = ElteDorApplication.getInstance().getIneControler();
                        if (ineControler.getINEState() == 1 || ineControler.getINEState() == 2)
                            ineControler.disconnect(getApplicationContext());

                        dialog.dismissWithAnimation();
                        startMainActivity(BaseActivity.this);
                    }
                }).setSureClickListener(new CommonDlg.onSureClickListener() {
            @Override
            public void onSure(String text) {
                // Shown before the background task starts; it is removed when the handler receives
                // any message.
                appMessage.showProgress(BaseActivity.this, "\u6b63\u5728\u767b\u9646");

                // The network login runs off the calling thread; every outcome goes back through
                // handler.
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The stored authority string is reset to empty before logging in again.
                        VpnUtils.putStringPref(getApplicationContext(), "vpn_authority_info", "");
                        // Login parameters come from the stored open id, the session password and
                        // the stored login type; the type defaults to 0 and is passed as a string.
                        ServiceData response = new ServiceApi().fetchServiceDataWithTag(getApplicationContext(), ServicePath.UrlTypeEnum.UserLogin, LoginUtil.buildLoginParams(getApplicationContext(), VpnUtils.getStringPref(getApplicationContext(), "login_open_id", ""), UserSession.getInstance().getPassword(getApplicationContext()), VpnUtils.getIntPref(getApplicationContext(), "login_type", 0) + ""), "\u7528\u6237\u767b\u5f55");
                        if (null != response) {
                            Message msg = handler.obtainMessage();
                            msg.obj = response.getMsg();
                            LogUtil.logError(pageTag, "login response:" + response);
                            // The status decides the message code: 1 gives 257, 0 gives 258, any
                            // other value gives 2, and a null response gives 3.
                            if (response.getStatus() == 1) {
                                msg.what = 257;
                                // Saved before the user id is read below and before the
                                // main-thread branch for 257 runs.
                                LoginUtil.saveLoginInfo(getApplicationContext(),response.getFields(),"");
                                // Vip用户刷新授权信息
                                if (response.getFields().isVip()) {
                                    new ServiceApi().updateAuthority(getApplicationContext());
                                }

                                long user_id = UserSession.getInstance().getUserId(BaseActivity.this);
                                // Sensors login and push-alias binding happen only for a positive
                                // user id.
                                if (user_id > 0) {
                                    SensorsDataAPI.sharedInstance(BaseActivity.this).login(String.valueOf(user_id));

                                    PushAgent.getInstance(BaseActivity.this).addAlias(String.valueOf(user_id), "SpeedInId",
                                            new UTrack.ICallBack() {
                                                @Override
                                                public void onMessage(boolean b, String s) {

                                                }
                                            });
                                    VpnUtils.bindPushAlias(getApplicationContext());
                                }

                                PayOrderHelper.loadPayResource(getApplicationContext());

                                // Sent last, so the main-thread success branch runs after the
                                // saving, the authority refresh and the pay-resource loading have
                                // started.
                                handler.sendMessage(msg);
                            } else if (0 == response.getStatus()) {
                                msg.what = 258;
                                handler.sendMessage(msg);
                            } else {
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    }
                });
            }
        });

        if (!TextUtils.isEmpty(msg)) {
            dialog.setContentText(msg);
        } else {
            dialog.setContentText(getResources().getString(R.string.user_token_err_note));
        }

        // Finishing is checked again because the activity may have begun finishing while the
        // dialog was being configured.
        if (!BaseActivity.this.isFinishing()) {
            dialog.show();
        }
    }

    //动态申请权限
    public void requestPermissionsCompat(String[] permissions, PermissionListener listener) {
        permissionListener = listener;
        // Only permissions not yet granted are requested; for example, asking for two where one is
        // already granted prompts for just the other.
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            // Request code 100 is the only code matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 100);
        } else {
            // If every permission is already granted, the listener is called synchronously and no
            // system prompt appears.
            permissionListener.onGranted();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // An empty result array, which Android delivers when the request is interrupted,
                // calls neither onGranted nor onDenied.
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    // permissions and grantResults are parallel arrays, so index i pairs each
                    // permission with its result.
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.isEmpty()) {
                        permissionListener.onGranted();
                    } else {
                        permissionListener.onDenied(deniedPermissions);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate, so the Application's list drops this activity when
        // it is destroyed.
        super.onDestroy();
        ((ElteDorApplication)getApplication()).removeActivity(this);
    }

    private static void startMainActivity(final Context context) {
        if (context == null)
            return;

        final Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so the
        // user returns to that instance rather than stacking a new one over the current screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
