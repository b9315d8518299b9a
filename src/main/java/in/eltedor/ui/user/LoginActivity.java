/*
 * Runs an email-and-password login screen: every edit to either field re-checks whether the submit
 * button may be pressed, and submitting sends the credentials through ServiceApi with this
 * screen's Handler. Replies arrive as messages that the Handler sorts by msg.what. Message 1 means
 * success: the screen refreshes shared data, updates analytics, opens any pending push link and
 * finishes with RESULT_OK. Message 119 starts a dialog flow. Unless the user is VIP or the
 * first_start preference is 1, a native ad is loaded with a 3-second timeout. The first of ad
 * success, ad failure or timeout shows the dialog, guarded by vipDialogPending.
 */
package in.eltedor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

import in.ads.AdError;
import in.ads.AdsConst;
import in.ads.NativeAds;
import in.ads.NativeAdsListener;
import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.util.AdPlacements;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.ui.mytickets.MyTicketsActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.view.ClearEditText;
import in.eltedor.view.ElteDorDialog;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.AnalyticsHelper;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.UrlRouter;

public class LoginActivity extends BaseActivity
        implements TextWatcher, View.OnClickListener {
    private LinearLayout backButton;
    private TextView titleView;
    private TextView registerView;
    private TextView forgetView;
    private Button loginButton;
    private EditText emailEdit;
    private EditText pwdEdit;

    private AppMessage loadingMessage;

    private String password;
    private String email;
    private String pushPoint;
    /**
     * Holds the text carried by message 119, which becomes the body of the dialog that
     * showVipDialog builds.
     */
    private String vipMessage = "";
    /**
     * Set when message 119 arrives and cleared by the first showVipDialog call, so ad success, ad
     * failure and the timeout together produce one dialog at most; onDestroy also clears it so
     * that late callbacks do nothing.
     */
    private boolean vipDialogPending = false;

    // 首次启动
    private boolean firstStart;

    // 广告
    private NativeAds nativeAds;
    /**
     * Callbacks for single load attempts only report analytics. The final onLoadSuccess or
     * onLoadFail cancels timeout message 100 and shows the dialog.
     */
    private NativeAdsListener adsListener = new NativeAdsListener() {
        @Override
        public void onOneStartLoad(String platform, String placement, int step) {
            LogUtil.error(tag, "onOneStartLoad onpalt:" + platform + ",placement:" + placement);
            reportAdLoadStart(platform, placement);
        }

        @Override
        public void onOneLoadFial(String platform, String placement, AdError error) {
            // Reports the error code of one failed attempt; the overall outcome still arrives
            // through onLoadSuccess or onLoadFail.
            reportAdLoadResult(platform, placement, String.valueOf(error.getCode()));
            LogUtil.warn(tag, "原生广告 onLoadFail Code === " + error.getCode() + " Msg === " + error.getMessage());
        }

        @Override
        public void onLoadSuccess(String platform, String placement) {
            reportAdLoadResult(platform, placement, "Success");
            // Drops the pending timeout so it cannot fire after the dialog is up; the pending flag
            // would also turn it into a no-op.
            handler.removeMessages(100);
            // Passing false lets showVipDialog embed the loaded ad in the dialog.
            showVipDialog(false, platform);
        }

        @Override
        public void onLoadFail(String platform, String placement, AdError error) {
            handler.removeMessages(100);
            // Passing true builds the dialog without an ad.
            showVipDialog(true, platform);
        }

        @Override
        public void onShowSuccess(String platform, String placement) {
            LogUtil.error(tag, "onShowSuccess,platform:" + platform + ",placement:" + placement);
        }

        @Override
        public void onClick(String platform) {

        }

        @Override
        public void onClose(String platform) {

        }
    };

    /**
     * Handler(Callback) binds to the looper of the thread that creates the activity. Messages sent
     * to it, including the login replies and the ad timeout, therefore run on that thread and may
     * touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every message makes the button clickable again, including 119 and 100, whether or
            // not the fields still pass the checks in afterTextChanged.
            loginButton.setClickable(true);
            LogUtil.info(tag, "msg what === " + msg.what);
            switch (msg.what) {
                case 1:
                    if (loadingMessage != null) {
                        loadingMessage.cancelProgress();
                    }
                    AppEventsLogger logger = AppEventsLogger.newLogger(LoginActivity.this);
                    logger.logEvent("fb_mobile_complete_registration");
                    ToastUtil.show(LoginActivity.this, getString(R.string.user_login_success));
                    // These two calls, the background message sync and the analytics profile
                    // update start refreshes for the newly logged-in user before the screen
                    // closes.
                    new ServiceApi().loadShareMsg(getApplicationContext());
                    new ServiceApi().updateModuleControl(getApplicationContext());
                    syncUserData();
                    long userId = UserSession.getInstance().getUserId(LoginActivity.this).longValue();
                    AnalyticsHelper.updateSensorsProfile(LoginActivity.this, userId);
                    // Opens the push target that brought the user here before this screen
                    // finishes, so that the target appears after login.
                    sendPushPoint();
                    // Tells the calling activity that login succeeded.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 256:
                    if (loadingMessage != null) {
                        loadingMessage.cancelProgress();
                    }
                    ToastUtil.show(LoginActivity.this, getString(R.string.common_bad_net));
                    break;
                case -1:
                    if (loadingMessage != null) {
                        loadingMessage.cancelProgress();
                    }
                    // For a server error, msg.obj may hold the server's own text; when it is null
                    // or empty, the generic server-error string is shown instead.
                    String error = (String) msg.obj;
                    if (!TextUtils.isEmpty(error)) {
                        ToastUtil.show(LoginActivity.this, error);
                    } else {
                        ToastUtil.show(LoginActivity.this, getString(R.string.common_server_err));
                    }
                    break;
                case 119:
                    vipMessage = String.valueOf(msg.obj);
                    vipDialogPending = true;
                    if (!UserSession.getInstance().isVip(LoginActivity.this) && !firstStart) {
                        // The ad gets 3000 ms, and message 100 is posted at the same delay, so the
                        // dialog still appears if the ad never reports back.
                        nativeAds.load(3000);
                        handler.sendEmptyMessageDelayed(100, 3000);
                    } else {
                        // VIP users and users whose first_start preference is 1 skip the ad and
                        // see the plain dialog at once.
                        showVipDialog(true, "vip");
                    }
                    break;
                case 100:
                    // ad did not load in time
                    showVipDialog(true, "vip");
                    break;
                // Any other msg.what is treated as an error whose text is in msg.obj.
                default:
                    if (loadingMessage != null) {
                        loadingMessage.cancelProgress();
                    }
                    ToastUtil.show(LoginActivity.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        loadSavedCredentials();
    }

    private void initViews() {
        // The flag is true only when the stored int is exactly 1; a missing preference reads as 0,
        // giving false.
        firstStart = VpnUtils.getIntPref(this, "first_start", 0) == 1;
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.mine_login_str));
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        registerView = (TextView) findViewById(R.id.login_register);
        forgetView = (TextView) findViewById(R.id.login_forget);
        loginButton = (Button) findViewById(R.id.id_btn_login_submit);

        emailEdit = (ClearEditText) findViewById(R.id.id_et_login_email);
        pwdEdit = (EditText) findViewById(R.id.id_et_login_pwd);
        VpnUtils.applyPasswordMask(pwdEdit);

        emailEdit.addTextChangedListener(this);
        pwdEdit.addTextChangedListener(this);
        backButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // The button starts disabled and stays so until afterTextChanged accepts both fields.
        loginButton.setClickable(false);
        loginButton.setBackgroundResource(R.drawable.shape_luncher_unclickable_btn);

        // One ad object serves the whole activity; the listener is attached before any load so
        // that no callback is missed.
        nativeAds = new NativeAds(LoginActivity.this, AdPlacements.getNativeIds(), 185, 280);
        nativeAds.setListener(adsListener);
    }

    /**
     * Only the first call after message 119 does anything. The flag is cleared before the dialog
     * is built, so a second caller (timeout or late ad callback) returns immediately.
     */
    private void showVipDialog(boolean isVip, String palt) {
        if (vipDialogPending) {
            vipDialogPending = false;
            if (loadingMessage != null) {
                loadingMessage.cancelProgress();
            }
            ElteDorDialog dialog = new ElteDorDialog(LoginActivity.this);
            dialog.setVipStyleDialog(isVip);
            if (!isVip) {
                // An ad is embedded only when false was passed and the ad reports ready; otherwise
                // the same dialog appears without it.
                if (nativeAds != null && nativeAds.isReady()) {
                    AdsConst.AdsPlatform platformName = nativeAds.getLoadFrom();
                    if (platformName != null) {
                        // Reports the impression with the placement id that AdPlacements maps to
                        // the platform the ad came from.
                        reportAdShow(platformName.toString(), (String) AdPlacements.getNativeIds().get(platformName));
                    }
                    dialog.setADDialogStyle(palt, nativeAds);
                }
            }
            dialog.setTitleText(getString(R.string.user_login_new_praise))
                    .setContentText(vipMessage)
                    .setSureBtnText(getString(R.string.common_user_now))
                    .setCancelBtnText(getString(R.string.common_later_a))
                    .setBtnClickListener(new ElteDorDialog.onBtnClickListener() {
                        @Override
                        public void onSure() {
                            Intent intent = new Intent(LoginActivity.this, MyTicketsActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
            // Skips showing when the activity is already finishing, for example if the user left
            // during the 3-second ad wait.
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }


    private void loadSavedCredentials() {
        String u_user = VpnUtils.getStringPref(this, "login_user_name_copy", "");
        String u_pass = VpnUtils.getStringPref(this, "login_user_pass_copy", "");
        LogUtil.error(tag, u_user);
        // Prefills only when both a saved name and a saved password exist. Each setText fires
        // afterTextChanged, so the button turns on when the saved values pass its checks.
        if (!TextUtils.isEmpty(u_user) && !TextUtils.isEmpty(u_pass)) {
            pwdEdit.setText(u_pass);
            emailEdit.setText(u_user);
        }
        // The "point" extra is kept until login succeeds, when sendPushPoint opens it through
        // UrlRouter.
        pushPoint = getIntent().getStringExtra("point");
        if (!TextUtils.isEmpty(pushPoint)) {
            ToastUtil.show(this, getString(R.string.push_need_login));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_login_submit:
                submitLogin();
                break;
            case R.id.login_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                // Request code 0 is the one onActivityResult treats as registration.
                startActivityForResult(intent, 0);
                break;
            case R.id.login_forget:
                intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.actionbar_back_btn:
                finish();
                break;
        }
    }


    //登陆按钮，登陆操作
    private void submitLogin() {
        // 邮箱格式
        if (!VpnUtils.isValidEmail(email)) {
            ToastUtil.showResource(this, R.string.user_regist_input_valid_email);
            return;
        }
        // Disabled during the request so that repeated taps do not send duplicate logins; any
        // reply to the handler turns it back on.
        loginButton.setClickable(false);
        // Created lazily and reused, so each later submit reuses the same progress indicator.
        if (loadingMessage == null) {
            loadingMessage = new AppMessage();
        }
        loadingMessage.showProgress(this, this.getString(R.string.common_loading));
        // The request uses the email and password last captured by afterTextChanged; its reply
        // comes back as a message to handler.
        new ServiceApi().login(this, email, password, 4, handler);
    }


    public void syncUserData() {
        // Loads messages on a new thread so that the network call stays off the thread that runs
        // the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ServiceApi().loadMessages(getApplicationContext());
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration counts as logged in: RESULT_OK is passed on to this screen's
        // caller and the login screen closes.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the ad object; onPause below mirrors this.
        if (nativeAds != null) {
            nativeAds.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nativeAds != null) {
            nativeAds.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag and removing the timeout stops a late ad callback or message 100 from
        // building a dialog on a destroyed activity.
        vipDialogPending = false;
        handler.removeMessages(100);
        if (nativeAds != null) {
            nativeAds.destroy();
        }
    }

    /**
     * 文本改变时触发的操作
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are re-read and trimmed on every edit to either one; submitLogin uses these
        // cached values.
        password = pwdEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();
        if (email.length() < 1
                || password.length() < 6 || password.length() > 50) {
            loginButton.setBackgroundResource(R.drawable.shape_luncher_unclickable_btn);
            loginButton.setClickable(false);
        } else {
            loginButton.setBackgroundResource(R.drawable.lancher_btn);
            loginButton.setClickable(true);
        }
    }

    // 提交推送
    private void sendPushPoint() {
        // Empty unless the activity was opened with a non-empty "point" extra.
        if (!TextUtils.isEmpty(pushPoint)) {
            UrlRouter.openUrl(this, pushPoint);
        }
    }
}
