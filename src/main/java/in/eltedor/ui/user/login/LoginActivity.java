/*
 * Drives a two-tab screen for email login and registration, with optional QQ, WeChat, Facebook and
 * Google sign-in. Network work runs through ServiceApi or AsyncExecutor and reports back as
 * Message objects to separate Handlers for login, registration, binding, rewards and the welcome
 * image, and each Handler case starts the next step. A third-party sign-in first logs in with the
 * platform id. For some failures it falls back to a temporary email account, which it reuses or
 * registers, logs that account in, binds the platform id to it and then opens BindEmailAty. Fields
 * such as loginType, loginTab, registerEmail and thirdPartyId carry state between these
 * asynchronous steps, so each must be set before the call that later reads it.
 */
package in.eltedor.ui.user.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.ad.manager.AdDataManager;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.AnalyticsHelper;
import in.eltedor.common.util.ServiceLoginHelper;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.PayOrderHelper;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.Bound;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.main.CouponSync;
import in.eltedor.ui.user.BindEmailAty;
import in.eltedor.ui.user.ForgetPasswordActivity;
import in.eltedor.ui.user.LoginHelper;
import in.eltedor.view.AppMessage;
import in.eltedor.view.ClearEditText;
import in.eltedor.view.RewardDialog;
import in.eltedor.view.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own TextWatcher for the two login inputs and as the click listener for every
 * button wired up in initViews.
 */
public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private ViewGroup contentWrap;
    private TextView forgetView;
    private Button loginSubmit;

    /**
     * Intent extra read in initData: TAB_LOGIN or TAB_REGISTER selects the first tab shown, and
     * any other value changes nothing.
     */
    public static final String PARAM_AIM_TAB = "param_aim_tab";
    public static final String TAB_REGISTER = "tab_register";
    public static final String TAB_LOGIN = "tab_login";

    /**
     * Request code for BindEmailAty; onActivityResult closes this screen, or runs the reward flow
     * first, when that screen returns.
     */
    private static final int REQUEST_BIND_EMAIL = 501;

    private View selectLoginTab;
    private View selectRegisterTab;

    private View loginFlag;
    private View registerFlag;

    private ImageView cancelButton;

    private View loginLayout;
    private EditText loginEmailInput;
    private EditText loginPwdInput;
    private View thirdLoginLayout;
    private ImageView qqLogin;
    private ImageView wechatLogin;
    private ImageView facebookLogin;
    private ImageView googleLogin;

    private View registerLayout;
    private EditText registerEmailInput;
    private EditText registerPwdInput;
    private Button registerSubmit;
    private ImageView welcomeGuide;

    /**
     * 0 while the login form is visible and 1 while the register form is; the tab switchers,
     * saveLoginInfo and the login button all read it.
     */
    private int loginTab = 0;
    /**
     * Set to 1 once registering the typed email has succeeded, so a later press of the register
     * button only logs in instead of registering the same email again.
     */
    private int registerStep = 0;
    /**
     * Trimmed copies of the login inputs, refreshed by afterTextChanged; initData's prefill also
     * sets them because the watcher is attached before it runs.
     */
    private String loginPassword;
    private String loginEmail;

    /**
     * Trimmed copies of the register inputs, refreshed by registerWatcher on every edit.
     */
    private String registerEmailValue;
    private String registerPassword;
    /**
     * Id and nickname from the last third-party sign-in; bindThirdParty sends them and
     * loginWithTempAccount builds a new temporary email from the id.
     */
    private String thirdPartyId;
    private String thirdPartyNickname;
    /**
     * Type of the login in progress: 4 from either email form, the value from
     * LoginUtil.shareMediaToCode for Umeng platforms, or 6 for Google. The Handlers compare it
     * with 4 to tell a form login from a third-party one, so it must be set before login() is
     * called.
     */
    private int loginType;

    private AppMessage appMessage;
    /**
     * Optional "point" extra; when present, a toast asks the user to log in and handleRedirect
     * opens it through UrlRouter after a successful login.
     */
    private String pushPoint;

    /**
     * Temporary account email of the current third-party flow; it is also stored in the
     * temp_user_e_mail preference so a later attempt can reuse it.
     */
    private String registerEmail;

    LoginHelper loginHelper;

    /**
     * Set when the login result arrives as code 119; on return from BindEmailAty it chooses
     * between the reward flow and a plain finish.
     */
    private boolean rewardPending = false;

    /**
     * Ensures onResume schedules the welcome image only once per activity instance.
     */
    private boolean welcomeShown;
    /**
     * 160 dp converted to pixels; the content is scrolled by this amount while the soft keyboard
     * is open.
     */
    private int keyboardOffset;

    // 延迟加载欢迎图
    private Handler welcomeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 4097 is the only code handled. onResume posts it 100 ms after the first resume,
                // and loadWelcomeBackground reads selectLoginTab's width and top, which are only
                // meaningful once layout has run. Passing true requests a fresh copy of the image
                // first.
                case 4097:
                    loadWelcomeBackground(true);
                    break;
            }
            return true;
        }
    });

    // 登录请求的结果
    private Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Re-enabled for every result so the user can retry; the submit click disabled it
            // before sending the request.
            loginSubmit.setClickable(true);
            LogUtil.logDebug(TAG, "msg what === " + msg.what);
            switch (msg.what) {
                case 1:
                    if (appMessage != null) {
                        appMessage.cancelProgress();
                    }
                    // When arg1 is 4 but loginType is not, this was the temporary email login of a
                    // third-party flow. The platform id is bound to the new session before
                    // anything else, and bindHandler continues from there.
                    if (msg.arg1 == 4 && loginType != 4) { // 登录来自其他平台,完成绑定后跳转
                        bindThirdParty();
                    } else {
                        onLoginSuccess();

                        // Any arg1 other than 4 goes on to the bound-account query, whose result
                        // reaches bindHandler and decides where the user is sent.
                        if (msg.arg1 != 4) { // 第三方登录
                            checkBoundAccounts();
                        } else {
                            // Inside this branch arg1 is already 4, so only loginType decides
                            // whether the typed credentials are saved.
                            if (msg.arg1 == 4 && loginType == 4) {
                                saveLoginInfo(); // 正常登录情况下返回，保存用户名和密码
                            }

                            handleRedirect(); // 根据pushPoint，进行页面跳转
                            // RESULT_OK lets the caller know the login succeeded before the screen
                            // closes.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                    break;
                // Code 119 runs the same success work but records rewardPending and passes arg1 to
                // handleLoginResult. That path ends in showRewardAndFinish instead of the
                // bound-account check.
                case 119:
                    rewardPending = true;
                    onLoginSuccess();
                    handleLoginResult(msg.arg1);
                    break;
                // Handled as a network failure: progress closes and a toast is shown, and nothing
                // is retried automatically.
                case 256:
                    if (appMessage != null) {
                        appMessage.cancelProgress();
                    }
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.common_bad_net));
                    break;
                // With arg1 4 this is a failed form login: the server message in msg.obj is shown,
                // or a generic server error when that message is empty. With arg1 2, 5, 6 or 7 the
                // flow falls back to a temporary email account instead.
                case -1:
                    if (msg.arg1 == 4) { // 失败
                        if (appMessage != null) {
                            appMessage.cancelProgress();
                        }
                        String srvErr = (String) msg.obj;
                        if (!TextUtils.isEmpty(srvErr)) {
                            ToastUtil.showToast(getApplicationContext(), srvErr);
                        } else {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.common_bad_server));
                        }
                    } else if (msg.arg1 == 2 || msg.arg1 == 5 || msg.arg1 ==6 || msg.arg1 == 7) {
                        // Progress is left open here because the fallback login or registration
                        // shows it again and closes it in its own Handler.
                        loginWithTempAccount();
                    }
                    break;

                // Any other code shows msg.obj as an error after closing progress.
                default:
                    if (appMessage != null) {
                        appMessage.cancelProgress();
                    }
                    ToastUtil.showError(LoginActivity.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    private TextWatcher registerWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Reads both register fields on any edit, since only one of them changed. The button is
        // enabled only for a non-empty email and a trimmed password of 6 to 50 characters.
        // Example: a 5-character password keeps it disabled, and typing a sixth character enables
        // it.
        @Override
        public void afterTextChanged(Editable s) {
            registerPassword = registerPwdInput.getText().toString().trim();
            registerEmailValue = registerEmailInput.getText().toString().trim();
            if (registerEmailValue.length() < 1 || registerPassword.length() < 6 || registerPassword.length() > 50) {
                registerSubmit.setBackgroundResource(R.drawable.shape_round_coner_green_pressed);
                registerSubmit.setClickable(false);
            } else {
                registerSubmit.setBackgroundResource(R.drawable.selector_login_round_corner);
                registerSubmit.setClickable(true);
            }
        }
    };

    // 第三方平台身份验证回调
    private UMAuthListener thirdPartyAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtil.logError(TAG, "----------" +
                    "三方平台 " + platform + "开始授权----------");
            appMessage.showProgress(LoginActivity.this, getString(R.string.common_loading));
        }

        // Receives the platform's user data after authorization and turns it into a login attempt.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogUtil.logError(TAG, "----------三方平台 " + platform + "授权成功----------");
            LogUtil.logError(TAG, "认证返回：" + (data == null ? null : data.keySet()));
            appMessage.cancelProgress();

            // QQ and WeChat return the user id under openid and the other platforms under uid; the
            // nickname always comes from name.
            String name = data.get("name");
            String id = null;
            if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN) {
                id = data.get("openid");
            } else {
                id = data.get("uid");
            }
            LogUtil.logError(TAG, "id" + id + "nickName" + name);
            // Without an id nothing further happens; the progress started in onStart has already
            // been closed above.
            if (!TextUtils.isEmpty(id)) {
                if (platform == SHARE_MEDIA.SINA) {
                } else if (platform == SHARE_MEDIA.QQ) {
                }
                LogUtil.logError(TAG, "三方平台" + platform + "获取到的 uid === " + id + " nickName === " + name);

                // The id and nickname are stored before logging in because the fallback and bind
                // steps read them after the asynchronous result. The login sends the id as the
                // account with an empty password, and the nickname lands in login()'s unused
                // smsCode slot.
                thirdPartyId = id;
                thirdPartyNickname = name;
                loginType = LoginUtil.shareMediaToCode(platform);

                // 自动执行登录操作
                login(id, name, "", loginType);
            }
        }

        @Override
        public void onError(final SHARE_MEDIA platform, int action, final Throwable t) {
            appMessage.cancelProgress();
            LogUtil.logError(TAG, "----------三方平台 " + platform + " 授权错误 code = " + action + " 错误 = " + t + "----------");
            // The toast is posted to the main thread. Only a WeChat error whose message contains
            // 2008 gets a user-facing message; other errors are only logged.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (platform == SHARE_MEDIA.WEIXIN
                            && t != null && t.getMessage() != null
                            && t.getMessage().contains("2008")) {
                        ToastUtil.showToast(getApplicationContext(),
                                getString(R.string.user_auth_err_we_chat));
                    }
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            appMessage.cancelProgress();
            LogUtil.logError(TAG, "----------三方平台 " + platform + " code = " + action + " 用户授权取消----------");
        }
    };

    // 向服务器注册时获得的响应
    private Handler registerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Status 1 is success. A form registration sets registerStep and logs straight in
                // with the typed credentials. A third-party flow stores the temporary email in
                // temp_user_e_mail and logs it in with the fixed password and type 4, which
                // loginHandler then treats as needing a bind.
                case 1:
                    if (loginType == 4) {
                        registerStep = 1;
                        login(registerEmailValue, "", registerPassword, loginType);
                    } else if (loginType == 2 || loginType == 5 || loginType == 6 || loginType == 7) {
                        // 三方登录在服务器注册成功所做的操作
                        VpnUtils.putStringPref(getApplicationContext(), "temp_user_e_mail", registerEmail);
                        login(registerEmail, "", "111111", 4);
                    }
                    break;
                // 256 is the code registerAccount sends when no reply data came back.
                case 256:
                    if (appMessage != null) {
                        appMessage.cancelProgress();
                    }
                    loginSubmit.setClickable(true);
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.common_bad_net));
                    break;
                // Any other status shows the server's message, or a generic server error when that
                // message is empty, and re-enables the login button.
                default:
                    if (appMessage != null) {
                        appMessage.cancelProgress();
                    }
                    loginSubmit.setClickable(true);
                    String message = (String) msg.obj;
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(getApplicationContext(), message);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.common_bad_server));
                    }
                    break;

            }
            return true;
        }
    });

    // 检查绑定账户的结果
    private Handler bindHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Progress is closed first for every message, including the bound-list result from
            // checkBoundAccounts.
            appMessage.cancelProgress();
            switch (msg.what) {
                // The bind succeeded. BindEmailAty opens for a result with the temporary email and
                // its fixed password, and onActivityResult ends this screen when that screen
                // returns.
                case 1: // 三方账户绑定成功，去绑定邮箱
                    Intent intent = new Intent(LoginActivity.this, BindEmailAty.class);
                    intent.putExtra("bind_from_position", 1);
                    intent.putExtra("origin_mail", registerEmail);
                    intent.putExtra("origin_pwd", "111111");
                    startActivityForResult(intent, REQUEST_BIND_EMAIL);
                    break;
                // Result of checkBoundAccounts: arg1 1 means an email entry was found and already
                // saved as the session user name.
                case 8193: // 绑定账户列表的查询结果
                    if (msg.arg1 == 1) { // 已找到绑定的邮箱
                        String userName = UserSession.getInstance()
                                .getUserName(getApplicationContext());
                        // If the user name still passes the temporary-account check, BindEmailAty
                        // is started (not for a result) before this screen closes; the push
                        // redirect is not followed on this path.
                        if (userName != null && VpnUtils.isTempAccountEmail(userName)) {
                            intent = new Intent(LoginActivity.this, BindEmailAty.class);
                            intent.putExtra("bind_from_position", 1);
                            intent.putExtra("origin_mail", UserSession.getInstance()
                                    .getUserName(getApplicationContext()));
                            intent.putExtra("origin_pwd", "111111");
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        // No bound email was found: follow pushPoint, then close with RESULT_OK.
                        handleRedirect();
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                // 4097 and 4098 only show a toast and leave the screen open; bindThirdParty sends
                // 4098 once all of its bind attempts have failed.
                case 4097:
                    ToastUtil.showToast(getApplicationContext(), R.string.common_bad_net);
                    break;
                case 4098:
                    ToastUtil.showError(getApplicationContext(), (String) msg.obj);
                    break;
                default: // 通用错误的提示处理
                    ToastUtil.showError(getApplicationContext(), (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    private Handler rewardHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            // -5 shows the token error and 1 shows RewardDialog for a non-empty coupon list. 4097
            // shows a toast and closes, 4098 closes silently, and any other code shows msg.obj and
            // closes.
            switch (msg.what) {
                case -5:
                    showTokenError();
                    break;
                case 4097:
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.common_bad_net));
                    finish();
                    break;
                case 4098:
                    finish();
                    break;
                case 1:
                    List coupons = (List) msg.obj;
                    if (null != coupons && coupons.size() > 0) {
                        new RewardDialog(LoginActivity.this).setRewardData(coupons)
                                .setType(RewardDialog.DialogType.TYPE_NEW_USER)
                                .show();
                    }
                    break;
                default:
                    ToastUtil.showError(getApplicationContext(), (String) msg.obj);
                    finish();
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The entry animation is set before super.onCreate; finish() sets the matching exit
        // animation.
        overridePendingTransition(R.anim.anim_aty_bottom_in, R.anim.anim_aty_no);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        VpnUtils.configureWeixin();

        // initViews must run first because it creates appMessage and attaches the text watchers
        // that initData's setText calls rely on to fill loginEmail and loginPassword.
        initViews();
        initData();
    }

    /**
     * open login page, supported param value: {@link #TAB_LOGIN}, {@link #TAB_REGISTER}
     */
    public static void launch(@NonNull Context context, @NonNull String tab) {
        // Works from any Context; the tab string travels as PARAM_AIM_TAB and is read in initData.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(PARAM_AIM_TAB, tab);
        context.startActivity(intent);
    }

    private void initViews() {

        // Created here so the Handlers and the auth listener can use it; login() creates it again
        // if it is ever null.
        appMessage = new AppMessage();

        contentWrap = (ViewGroup) findViewById(R.id.id_content_wrap);
        forgetView = (TextView) findViewById(R.id.login_forget);
        loginSubmit = (Button) findViewById(R.id.id_btn_login_submit);
        selectLoginTab = findViewById(R.id.id_ll_select_login);
        selectRegisterTab = findViewById(R.id.id_ll_select_register);

        loginFlag = findViewById(R.id.id_iv_flag_login);
        registerFlag = findViewById(R.id.id_iv_flag_register);
        loginLayout = findViewById(R.id.id_login_layout);
        loginEmailInput = (ClearEditText) findViewById(R.id.id_et_login_email);
        loginPwdInput = (EditText) findViewById(R.id.id_et_login_pwd);
        thirdLoginLayout = findViewById(R.id.id_ll_third_login);
        qqLogin = (ImageView) findViewById(R.id.id_qq_login);
        wechatLogin = (ImageView) findViewById(R.id.id_wechat_login);
        facebookLogin = (ImageView) findViewById(R.id.id_facebook_login);
        googleLogin = (ImageView) findViewById(R.id.id_google_login);
        cancelButton = (ImageView) findViewById(R.id.id_cancel_login_x);
        VpnUtils.applyPasswordMask(loginPwdInput);

        registerLayout = findViewById(R.id.id_layout_register);
        registerEmailInput = (EditText) findViewById(R.id.id_et_register_email);
        registerPwdInput = (EditText) findViewById(R.id.id_et_register_pwd);
        registerSubmit = (Button) findViewById(R.id.id_btn_register_submit);
        welcomeGuide = (ImageView) findViewById(R.id.id_iv_welcome_guide);
        VpnUtils.applyPasswordMask(registerPwdInput);

        // The activity watches the login fields and registerWatcher watches the register fields;
        // each recomputes its button state from both of its fields.
        loginEmailInput.addTextChangedListener(this);
        loginPwdInput.addTextChangedListener(this);
        registerEmailInput.addTextChangedListener(registerWatcher);
        registerPwdInput.addTextChangedListener(registerWatcher);

        // Both submit buttons start disabled and greyed until their watcher sees valid input.
        registerSubmit.setOnClickListener(this);
        registerSubmit.setClickable(false);
        selectLoginTab.setOnClickListener(this);
        selectRegisterTab.setOnClickListener(this);

        forgetView.setOnClickListener(this);
        loginSubmit.setOnClickListener(this);
        loginSubmit.setClickable(false);
        qqLogin.setOnClickListener(this);
        wechatLogin.setOnClickListener(this);
        facebookLogin.setOnClickListener(this);
        googleLogin.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        loginSubmit.setBackgroundResource(R.drawable.shape_round_coner_green_pressed);
        registerSubmit.setBackgroundResource(R.drawable.shape_round_coner_green_pressed);

        // The close button sits below the translucent status bar: its left margin is 15 dp and its
        // top margin is the status bar height plus 11 dp.
        int statusBarHeight = DeviceInfo.getStatusBarHeightFromResources(getApplication());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();

        params.setMargins(DeviceInfo.dpToPx(this, 15.0F),
                statusBarHeight + DeviceInfo.dpToPx(this, 11.0F), 0, 0);

        keyboardOffset = DeviceInfo.dpToPx(getApplicationContext(), 160.0F);

        // Runs on every layout pass. The keyboard counts as open when the part of the root view
        // below the visible frame exceeds 15% of its height. Example: a root of 2000 px with a
        // visible bottom at 1100 px leaves 900 px, which is above 300, so the content scrolls up
        // by keyboardOffset.
        contentWrap.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentWrap.getWindowVisibleDisplayFrame(r);

                int screenHeight = contentWrap.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;

                LogUtil.logError(TAG, "keypadHeight = " + keypadHeight);

                if (keypadHeight > screenHeight * 0.15) {
                    scrollForKeyboard(true);
                } else {
                    // keyboard is closed
                    scrollForKeyboard(false);
                }
            }
        });
    }

    @Override
    public void onContentChanged() {
        // The translucent status bar is applied only from KitKat on; onContentChanged runs after
        // setContentView, so the views already exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtil.setTranslucentForImageView(this, 0, null);
        }
    }

    private void initData() {

        // Saved credentials are prefilled only when a password exists and the user name is not a
        // temporary account email, so the form never shows a temporary third-party account.
        String username = UserSession.getInstance().getSavedUserName(getApplicationContext());
        String password = UserSession.getInstance().getSavedPassword(getApplicationContext());
        LogUtil.logError(TAG, username);
        if (username != null && !VpnUtils.isTempAccountEmail(username)) {
            if (!TextUtils.isEmpty(password)) {
                loginPwdInput.setText(password);
                loginEmailInput.setText(username);
            }
        }

        pushPoint = getIntent().getStringExtra("point");
        if (!TextUtils.isEmpty(pushPoint)) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.push_need_login));
        }

        // PARAM_AIM_TAB takes precedence; MessageInfo is checked only when it is absent, and only
        // its exact sign-up string opens the register tab.
        String param = getIntent().getStringExtra(PARAM_AIM_TAB);
        String lanchParam = getIntent().getStringExtra("MessageInfo");

        if (!TextUtils.isEmpty(param)) {
            if (TAB_LOGIN.equals(param)) {
                showLoginTab();
            } else if (TAB_REGISTER.equals(param)) {
                showRegisterTab();
            }
        } else if (!(TextUtils.isEmpty(lanchParam)) && "speedin://signup".equals(lanchParam)) {
            showRegisterTab();
        }

        // startThirdPartyAuth uses this helper for Google sign-in; onActivityResult handles
        // request code 101 as a Google sign-in result.
        loginHelper = new LoginHelper(this);
        // The third-party buttons are shown only when the module_third_login preference is true,
        // and it defaults to false.
        boolean enabled = VpnUtils.getBooleanPref(getApplicationContext(),
                "module_third_login", false);
        thirdLoginLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * scrollTo is absolute, so repeated calls from the layout listener with the same keyboard
     * state leave the position unchanged.
     */
    private void scrollForKeyboard(boolean opened) {
        if (opened) {
            contentWrap.scrollTo(0, keyboardOffset);
        } else {
            contentWrap.scrollTo(0, 0);
        }
    }

    private void loadWelcomeBackground(final boolean initialLoading) {
        // The right margin is a quarter of the login tab's width minus 98 dp, clamped at 0.
        // Example: a 1080 px tab on a 3x screen gives 270 - 294 = -24, so the margin becomes 0.
        int marginRight = selectLoginTab.getWidth() / 4
                - DeviceInfo.dpToPx(getApplicationContext(), 98.0F);
        if (marginRight <= 0) {
            marginRight = 0;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) welcomeGuide.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The top margin places the image 15 dp above the top of the login tab.
        params.setMargins(0, selectLoginTab.getTop() - DeviceInfo.dpToPx(getApplicationContext(), 15.0F), marginRight, 0);
        welcomeGuide.setVisibility(View.VISIBLE);

        // Check the loaded timestamps for welcome background.
        long loadedTs = initialLoading ? System.currentTimeMillis() :
                VpnUtils.getLongPref(getApplicationContext(), "KEY_LOGIN_TOP_BG_UPDATE", 0L);
        // A fresh load uses the current time as the Glide signature, which forces a new fetch. A
        // fallback load uses the last stored success time so Glide can reuse its cached copy. When
        // no time was stored (0), the fallback also uses the current time.
        if (loadedTs <= 0) {
            loadedTs = System.currentTimeMillis();
        }
        final long loadedTsFinally = loadedTs;
        Glide.with(this).load(UserSession.getInstance().getServerHost(getApplicationContext()) + "client/welcome_guide.png")
                .signature(new StringSignature(String.valueOf(loadedTs))).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // Only a successful load stores its signature time, so a later fallback
                        // finds exactly this cached image.
                        VpnUtils.putLongPref(getApplicationContext(),
                                "KEY_LOGIN_TOP_BG_UPDATE", loadedTsFinally);
                        welcomeGuide.setBackground(drawable);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // Only the first attempt falls back, so a failed fallback does not
                        // recurse; the isFinishing check avoids loading into a closing screen.
                        if (initialLoading) {
                            LogUtil.logError(TAG, "加载新的，失败加载旧的");
                            if (!isFinishing()) {
                                loadWelcomeBackground(false); // 加载新的图失败，改用旧的
                            }
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_forget:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.id_qq_login:
                startThirdPartyAuth(SHARE_MEDIA.QQ);
                break;
            case R.id.id_wechat_login:
                startThirdPartyAuth(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.id_google_login:
                startThirdPartyAuth(SHARE_MEDIA.GOOGLEPLUS);
                break;
            case R.id.id_facebook_login:
                startThirdPartyAuth(SHARE_MEDIA.FACEBOOK);
                break;
            case R.id.id_cancel_login_x:
                finish();
                break;
            case R.id.id_ll_select_login:
                showLoginTab();
                break;
            case R.id.id_ll_select_register:
                showRegisterTab();
                break;
            case R.id.id_btn_login_submit:
                // The watcher only checked that the email is non-empty, so its format is validated
                // here before any request is sent.
                if (!VpnUtils.isValidEmail(loginEmail)) {
                    ToastUtil.showToast(getApplicationContext(), R.string.user_regist_input_valid_email);
                    return;
                }
                // Stays disabled until loginHandler re-enables it, so repeated taps do not send
                // duplicate requests.
                loginSubmit.setClickable(false);
                loginType = 4;

                // The request is sent only while the login tab is current.
                if (loginTab == 0) {
                    login(loginEmail, "", loginPassword, 4);
                }
                break;
            case R.id.id_btn_register_submit:
                if (!VpnUtils.isValidEmail(registerEmailValue)) {
                    ToastUtil.showToast(getApplicationContext(), R.string.user_regist_input_valid_email);
                    return;
                }

                // When registerStep is 1 this email was already registered, so pressing the button
                // again only logs in.
                loginType = 4;
                if (registerStep == 1) {
                    login(registerEmailValue, "", registerPassword, 4);
                } else {
                    appMessage.showProgress(this, getString(R.string.common_loading));
                    registerAccount(registerEmailValue, registerPassword);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each tab switch does work only when the other tab is current, so repeated calls change
     * nothing.
     */
    private void showLoginTab() {
        if (loginTab == 1) {
            registerLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            loginTab = 0;
            loginFlag.setVisibility(View.VISIBLE);
            registerFlag.setVisibility(View.INVISIBLE);
            forgetView.setVisibility(View.VISIBLE);
        }
    }

    private void showRegisterTab() {
        if (loginTab == 0) {
            registerLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            loginTab = 1;
            registerFlag.setVisibility(View.VISIBLE);
            loginFlag.setVisibility(View.INVISIBLE);
            forgetView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows progress and then gives loginHandler to ServiceApi.login, so every outcome arrives
     * there as a Message. smsCode is not sent. Exceptions from showing the progress dialog are
     * swallowed so the request still goes out.
     */
    private void login(final String account, final String smsCode, final String pass,
                       final int type) {
        try {
            if (appMessage == null) {
                appMessage = new AppMessage();
            }
            appMessage.showProgress(this, getString(R.string.common_loading));
        } catch (Exception e) {
        }
        new ServiceApi().login(this, account, pass, type, loginHandler);
    }

    /**
     * Runs the message load on AsyncExecutor rather than the calling thread.
     */
    public void loadMessagesAsync() {
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                new ServiceApi().loadMessages(getApplicationContext());
            }
        });
    }

    /**
     * Stores the credentials of whichever tab is showing; callers invoke it only when both the
     * result arg1 and loginType are 4.
     */
    private void saveLoginInfo() {
        if (loginTab == 0) {
            UserSession.getInstance().setSavedUserName(getApplicationContext(), loginEmail);
            UserSession.getInstance().setSavedPassword(getApplicationContext(), loginPassword);
        } else if (loginTab == 1) {
            UserSession.getInstance().setSavedUserName(getApplicationContext(), registerEmailValue);
            UserSession.getInstance().setSavedPassword(getApplicationContext(), registerPassword);
        }
    }

    /**
     * Receives msg.arg1 from the 119 result. It branches the same way as loginHandler's case 1 but
     * ends in showRewardAndFinish instead of the bound-account check.
     */
    private void handleLoginResult(int vpnVersion) {
        if (vpnVersion == 4 && loginType == 4) {
            saveLoginInfo();
        }
        if (vpnVersion == 4 && loginType != 4) {
            bindThirdParty();
        } else {
            showRewardAndFinish();
        }
    }

    /**
     * Runs for every successful login before any navigation: it logs the completed-registration
     * event, shows a toast, starts the post-login loads and reads the user id from UserSession for
     * the analytics profile.
     */
    private void onLoginSuccess() {
        AppEventsLogger.newLogger(this).logEvent("fb_mobile_complete_registration");

        ToastUtil.showToast(getApplicationContext(), getString(R.string.user_login_success));

        new ServiceApi().updateModuleControl(getApplicationContext());
        new ServiceApi().loadShareMsg(getApplicationContext());
        new ServiceApi().loadEveryDayShareMsg(getApplicationContext());
        new ServiceApi().loadActivityShareMsg(getApplicationContext());

        loadMessagesAsync();
        AnalyticsHelper.updateSensorsProfile(LoginActivity.this,
                UserSession.getInstance().getUserId(LoginActivity.this).longValue());
        PayOrderHelper.loadPayResource(getApplicationContext());
        ServiceLoginHelper.saveDeviceTokenAndUserInfo(getApplicationContext(), null);
        CouponSync.initLocalCoupons(getApplicationContext());//在登陆成功后，初始化本地优惠券
    }

    /**
     * Queries the bound-account list in the background and always posts exactly one 8193 message
     * to bindHandler. arg1 becomes 1 only when an entry has loginType 4 and a non-empty account;
     * the first such entry is saved as the user name.
     */
    private void checkBoundAccounts() {
        try {
            appMessage.showProgress(this, getString(R.string.common_loading));
        } catch (Exception e) {
        }
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("lang", DeviceInfo.getLocale(getApplicationContext()));

                ServiceData data = new ServiceApi().fetchServiceData(getApplicationContext(), ServicePath.
                        UrlTypeEnum.BoundList, params);
                Message msg = bindHandler.obtainMessage();
                msg.what = 8193;
                msg.arg1 = 0;

                if (data != null && data.getStatus() == 1 &&
                        data.getFields() != null && data.getFields().getBound() != null &&
                        data.getFields().getBound().size() > 0) {
                    for (Bound b : data.getFields().getBound()) {
                        if (b.getLoginType() == 4 &&
                                !TextUtils.isEmpty(b.getAccount())) {
                            // 用户已绑定邮箱，记录邮箱
                            UserSession.getInstance().setUserName(getApplicationContext(), b.getAccount());
                            msg.arg1 = 1;
                            break;
                        }
                    }
                }
                bindHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.logError(TAG, "resultcode:" + resultCode + "requestCode:" + requestCode);
        // Forwarded to UMShareAPI so QQ, WeChat and Facebook authorization can finish and reach
        // thirdPartyAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Request code 0 returning RESULT_OK closes this screen as a success.
        if (resultCode == RESULT_OK && requestCode == 0) {
            setResult(RESULT_OK);
            finish();
        }
        // Request 101 is read as a Google sign-in result. On success the Google id and display
        // name drive the same login as the other platforms, with loginType 6.
        if (requestCode == 101) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                LogUtil.logError(TAG, "handleSignInResult-->success");
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    LogUtil.logError(TAG, "用户名:" + acct.getDisplayName() + ",用户email:" + acct.getEmail()
                            + ",用户头像:" + acct.getPhotoUrl() + ",用户Id:" + acct.getId());
                    loginType = 6;
                    if (!TextUtils.isEmpty(acct.getId())) {
                        thirdPartyId = acct.getId();
                        thirdPartyNickname = acct.getDisplayName();
                        login(acct.getId(), acct.getDisplayName(), "", loginType);
                    }
                }
            }
        }

        // Returning from BindEmailAty always ends this screen; when the login came through code
        // 119, the reward flow runs first.
        if (requestCode == REQUEST_BIND_EMAIL) {
            if (rewardPending) showRewardAndFinish();
            else finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted with a 100 ms delay; welcomeShown stops later resumes from posting it again.
        if(!welcomeShown) {// 首次显示时加载欢迎图
            welcomeHandler.sendEmptyMessageDelayed(4097, 100L);
            welcomeShown = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reads both login fields on any edit. The button is enabled only for a non-empty email and a
     * trimmed password of 6 to 50 characters; a 51-character password disables it again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        loginPassword = loginPwdInput.getText().toString().trim();
        loginEmail = loginEmailInput.getText().toString().trim();
        if (loginEmail.length() < 1 || loginPassword.length() < 6 || loginPassword.length() > 50) {
            loginSubmit.setBackgroundResource(R.drawable.shape_round_coner_green_pressed);
            loginSubmit.setClickable(false);
        } else {
            loginSubmit.setBackgroundResource(R.drawable.selector_login_round_corner);
            loginSubmit.setClickable(true);

        }
    }

    /**
     * Does nothing when the activity was started without a point extra.
     */
    private void handleRedirect() {
        if (!TextUtils.isEmpty(pushPoint)) {
            UrlRouter.openUrl(LoginActivity.this, pushPoint);
        }
    }

    /**
     * QQ, WeChat and Facebook go through UMShareAPI and report to thirdPartyAuthListener; Google
     * goes through loginHelper and returns through onActivityResult. Any other platform is
     * ignored.
     */
    private void startThirdPartyAuth(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN ||
                platform == SHARE_MEDIA.FACEBOOK) {
            UMShareAPI.get(this).getPlatformInfo(this, platform, thirdPartyAuthListener);
        } else if (platform == SHARE_MEDIA.GOOGLEPLUS) {
            loginHelper.signIn();
        }
    }

    /**
     * Reuses the stored temporary email when it still passes isTempAccountEmail and logs it in
     * with the fixed password. Otherwise it clears the preference and registers a new address
     * built from thirdPartyId and the current date. The result then arrives in loginHandler or
     * registerHandler respectively.
     */
    private void loginWithTempAccount() {
        String email = VpnUtils.getStringPref(getApplicationContext(),
                "temp_user_e_mail", "");
        if (email != null && VpnUtils.isTempAccountEmail(email)) {
            registerEmail = email;
            login(registerEmail, "", "111111", 4);
        } else {
            VpnUtils.putStringPref(getApplicationContext(), "temp_user_e_mail", "");
            registerEmail = "user-" + thirdPartyId + TimeUtil.getCurrentDate() + "-tmp@vpn.example";
            registerAccount(registerEmail, "111111");
        }
    }

    /**
     * Always registers with loginType 4 and an empty smsCode, and the openId parameter carries the
     * email. The server status becomes msg.what and its message msg.obj; a null reply is sent as
     * 256.
     */
    private void registerAccount(final String openId, final String password) {
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("openId", openId);
                params.put("password", password);
                params.put("smsCode", "");
                params.put("loginType", "4");
                params.put("time", TimeUtil.getTimestamp());
                params.put("lang", DeviceInfo.getLocale(getApplicationContext()));
                ServiceData data = new ServiceApi().fetchServiceDataWithTag(
                        getApplicationContext(), ServicePath.UrlTypeEnum.Register, params, "用户注册");
                LogUtil.logError(TAG, "注册接口返回的数据" + data);
                Message msg = registerHandler.obtainMessage();
                if (data != null) {
                    msg.what = data.getStatus();
                    msg.obj = data.getMsg();
                } else {
                    msg.what = 256;
                }
                registerHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The parameters are read on the calling thread before the background task starts, so the
     * values of the session just logged in are the ones sent.
     */
    private void bindThirdParty() {
        final Map<String, Object> params = new HashMap<>();
        params.put("openId", thirdPartyId);
        params.put("loginType", loginType);
        params.put("nickname", thirdPartyNickname);
        params.put("userId", UserSession.getInstance().getUserId(getApplication()));
        params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                ServiceData data = null;
                Message msg = bindHandler.obtainMessage();
                // Tries up to three times and stops at the first reply with status 1.
                for (int i = 0; i < 3; i++) { // 最多重试3次
                    data = new ServiceApi().fetchServiceData(getApplicationContext(),
                            ServicePath.UrlTypeEnum.BindAccount, params);
                    if(data != null && data.getStatus() == 1) {
                        msg.what = 1;
                        break;
                    }
                }

                // If every attempt fails, the new session is logged out and registerEmail is kept
                // in temp_user_e_mail so the next third-party attempt reuses the same temporary
                // account. On success the preference is cleared.
                if (msg.what != 1) {
                    logoutUser();
                    VpnUtils.putStringPref(getApplicationContext(),
                            "temp_user_e_mail", registerEmail);
                    msg.what = 4098;
                    if (data != null) {
                        msg.obj = data.getMsg();
                    }
                    bindHandler.sendMessage(msg);
                } else {
                    VpnUtils.putStringPref(getApplicationContext(),
                            "temp_user_e_mail", "");
                    bindHandler.sendMessage(msg);
                }
            }
        });
    }

    private void logoutUser() {
        CouponSync.resetCouponCache(getApplicationContext());
        final Map<String, Object> params = new HashMap<>(3);
        // The user id and request parameters are read before clearLoginInfo runs in the
        // background, so they still describe the session being ended.
        long userId = UserSession.getInstance().getUserId(getApplicationContext());
        params.put("userId", UserSession.getInstance().getUserId(LoginActivity.this));
        params.put("token", UserSession.getInstance().getToken(LoginActivity.this));
        params.put("lang", DeviceInfo.getLocale(LoginActivity.this));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                LoginUtil.clearLoginInfo(getApplicationContext());
                new ServiceApi().fetchServiceData(getApplicationContext(),
                        ServicePath.UrlTypeEnum.Logout, params);
            }
        });
        // 删除推送别名
        if(userId > 0) {
            // Only a positive user id has a push alias to delete.
            PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
            mPushAgent.deleteAlias(String.valueOf(userId), "SpeedInId", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                }
            });
        }
    }

    /**
     * Closes progress, starts an ad load for unit 2200 and finishes at once; the reward query runs
     * afterwards in the background.
     */
    private void showRewardAndFinish() {
        appMessage.cancelProgress();

        AdDataManager adManager = new AdDataManager(getApplicationContext()); // 加载广告
        List<Integer> unitIds = new ArrayList<>();
        unitIds.add(Integer.valueOf(2200));
        adManager.setAdUnitIds(unitIds);
        adManager.loadAds(); // 请求广告数据

        AsyncExecutor.execute3(new Runnable() { // 稍后查询新人奖励并广播
            @Override
            public void run() {
                // Waits two seconds on the Runnable's own monitor before querying the reward.
                synchronized (this) {
                    try {
                        wait(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The query sends a fixed zh-cn language and rewardType 1, unlike the other
                // requests, which use the device locale.
                Map<String, Object> params = new HashMap<>();
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("lang", "zh-cn");
                params.put("rewardType", 1);

                ServiceData data = new ServiceApi().fetchServiceData(getApplicationContext(),
                        ServicePath.UrlTypeEnum.QueryReward, params);
                // Only a status 1 reply with a non-empty coupon list is broadcast. The broadcast
                // carries the coupons and the TYPE_NEW_USER dialog type, and goes through the
                // application context because this activity has already finished by then.
                if (null != data && data.getStatus() == 1 &&
                        null != data.getFields() && null != data.getFields().getCoupons() &&
                        data.getFields().getCoupons().size() > 0) {
                    ArrayList couponParamList = new ArrayList<>();
                    couponParamList.addAll(data.getFields().getCoupons());

                    Intent intent = new Intent("in.eltedor.new.user");
                    intent.putExtra("params_coupon", couponParamList);
                    intent.putExtra("param_coupon_type", RewardDialog.DialogType.TYPE_NEW_USER);
                    getApplicationContext().sendBroadcast(intent);
                }
            }
        });

        finish();
    }

    /**
     * Every close, including those triggered from the Handlers, plays the slide-out exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_aty_no, R.anim.anim_aty_bottom_out);
    }
}
