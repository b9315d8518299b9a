/*
 * Registers a new account from an email and password, then logs in with the same credentials and
 * shows a result dialog that can embed a native ad. Text edits decide whether the register button
 * is active. A click sends the registration on a background thread, and its status comes back
 * through registerHandler on the main thread. Status 1 sets verifyState and starts the login,
 * whose result arrives in resultHandler. A 119 login result either opens the dialog at once or
 * loads an ad, racing a 3000 ms message 100 against the ad callbacks, and the showDialog flag lets
 * only the first of them open the dialog.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import in.ads.AdError;
import in.ads.AdsConst;
import in.ads.NativeAds;
import in.ads.NativeAdsListener;
import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.AdPlacements;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.mytickets.MyTicketsActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.view.ElteDorDialog;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.AnalyticsHelper;
import in.eltedor.common.ServiceApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册页
 */
public class RegisterActivity extends BaseActivity implements TextWatcher,
        OnClickListener {
    private LinearLayout backButton;
    /**
     * title 标题
     */
    private TextView titleView;
    private Button registerButton;
    private EditText emailEdit;
    private EditText passwordEdit;
    private AppMessage appMessage;
    /**
     * Trimmed copies of the two inputs, refreshed on every text change in either field and read by
     * both the register and the login paths.
     */
    private String email;
    private String password;
    /**
     * 注册状态: 0:尚未注册 1:服务器返回注册成功，之后点击直接登录
     */
    private int verifyState = 0;

    /**
     * Message text from a 119 login result, used as the dialog body.
     */
    private String contentText = "";
    /**
     * One-shot gate for showResultDialog: a 119 result sets it and the first dialog shown clears
     * it, so the ad callback and the timeout message 100 cannot both open a dialog.
     */
    private boolean showDialog = false;
    private NativeAds nativeAds;
    private boolean firstStart; // 是否是第一次，广告展示策略需要
    private final static String logTag = RegisterActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initActionBar();
        initViews();
    }

    private void initViews() {
        // 是否是第一次启动
        firstStart = VpnUtils.getIntPref(this, "first_start", 0) == 1;
        registerButton = (Button) findViewById(R.id.id_btn_register_reg);
        registerButton.setOnClickListener(this);
        emailEdit = (EditText) findViewById(R.id.id_et_register_email);
        passwordEdit = (EditText) findViewById(R.id.id_et_register_pwd);
        VpnUtils.applyPasswordMask(passwordEdit);
        emailEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        // The button starts inactive until afterTextChanged sees input that passes its length
        // rules.
        registerButton.setBackgroundResource(R.drawable.shape_luncher_unclickable_btn);
        registerButton.setClickable(false);

        // The ad is created here but only loaded after a 119 login result for a user who is
        // neither VIP nor on a first start.
        nativeAds = new NativeAds(this, AdPlacements.getNativeIds(), 185, 280);
        nativeAds.setListener(adListener);

    }

    /**
     * A load success or a final failure removes the pending timeout message 100 and opens the
     * dialog directly, with the ad on success and in VIP style without it on failure; the
     * per-attempt start, failure and show events only feed logs and analytics.
     */
    private NativeAdsListener adListener = new NativeAdsListener() {

        @Override
        public void onLoadSuccess(String onplat, String placement) {
            reportAdLoadResult(onplat, placement, "Success");
            resultHandler.removeMessages(100);
            // Passing false selects the ad layout; showResultDialog still checks isReady before it
            // attaches the ad.
            RegisterActivity.this.showResultDialog(false, onplat);
        }

        @Override
        public void onLoadFail(String onplat, String placement, AdError error) {
            resultHandler.removeMessages(100);
            RegisterActivity.this.showResultDialog(true, onplat);
        }

        @Override
        public void onClick(String onplat) {

        }

        @Override
        public void onOneLoadFial(String onpalt, String placement, AdError adError) {
            // Each failed attempt is reported with its numeric error code as the result, where a
            // success reports the word Success.
            reportAdLoadResult(onpalt, placement, String.valueOf(adError.getCode()));
            LogUtil.d(logTag, "原生广告 onLoadFail Code === " + adError.getCode() + " Msg === " + adError.getMessage());
        }

        @Override
        public void onClose(String onplat) {

        }

        @Override
        public void onOneStartLoad(String onpalt, String placement, int step) {
            LogUtil.e(logTag, "onOneStartLoad onpalt:" + onpalt + ",placement:" + placement);
            reportAdStartLoad(onpalt, placement);
        }

        @Override
        public void onShowSuccess(String onpalt, String placement) {
            LogUtil.e(logTag, "onShowSuccess,platform:" + onpalt + ",placement:" + placement);
            reportAdShow(onpalt, placement);
        }
    };


    /**
     * isVip selects the dialog style: true shows no ad, false attaches the native ad when one is
     * ready. Nothing happens unless showDialog is set, and the flag is cleared first so that later
     * callers are ignored.
     */
    private void showResultDialog(boolean isVip, String platForm) {
        if (showDialog) {
            showDialog = false;
            if (appMessage != null) {
                // Dismisses the login progress, which the 119 path leaves running while the ad
                // loads.
                appMessage.cancelProgress();
            }
            ElteDorDialog adDialog = new ElteDorDialog(this);
            adDialog.setVipStyleDialog(isVip);
            if (!isVip) {
                if (nativeAds != null && nativeAds.isReady()) {
                    AdsConst.AdsPlatform form = nativeAds.getLoadFrom();
                    if (form != null) {
                        // The show is reported with the placement id that is registered for the
                        // platform the ad came from.
                        reportAdShow(form.toString(), (String) AdPlacements.getNativeIds().get(form));
                    }
                    adDialog.setADDialogStyle(platForm, nativeAds);
                }
            }
            adDialog.setTitleText(getString(R.string.user_login_new_praise)).setContentText(contentText)
                    .setSureBtnText(getString(R.string.common_user_now))
                    .setCancelBtnText(getString(R.string.common_later_a)).setBtnClickListener(new ElteDorDialog.onBtnClickListener() {

                // Confirm opens the tickets screen and closes registration without setting a
                // result; cancel returns RESULT_OK to the caller instead.
                @Override
                public void onSure() {
                    RegisterActivity.this.startActivity(new Intent(RegisterActivity.this, MyTicketsActivity.class));
                    RegisterActivity.this.finish();
                }

                @Override
                public void onCancel() {
                    RegisterActivity.this.setResult(RESULT_OK);
                    RegisterActivity.this.finish();
                }
            });
            // A late ad callback or timeout can arrive after finish(), so the dialog is only shown
            // while the activity is not finishing.
            if (!isFinishing()) {
                adDialog.show();
            }
        }
    }

    /**
     * ACtionBar
     */
    private void initActionBar() {
        backButton = (LinearLayout) this.findViewById(R.id.actionbar_back_btn);
        titleView = (TextView) this.findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.user_login_register_title));

        backButton = (LinearLayout) this.findViewById(R.id.actionbar_back_btn);
        // Back closes the screen without setting a result.
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                RegisterActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_register_reg:
                // Deactivated at once to block a double submission; the request paths make it
                // clickable again when they report back.
                registerButton.setClickable(false);
                // verifyState 1 means registration already succeeded on the server, so a repeat
                // click only retries the login instead of registering again.
                if (verifyState == 1) {
                    registerWithVerify();
                } else {
                    registerAccount();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 注册账号
     */
    private void registerAccount() {
        // A rejected email makes the button clickable again right away, since no request is sent.
        if (!VpnUtils.isValidEmail(email)) {
            ToastUtil.show(this,
                    getString(R.string.user_regist_input_valid_email));
            registerButton.setClickable(true);
            return;
        }
        if (appMessage == null) {
            appMessage = new AppMessage();
        }
        appMessage.showProgress(this, getString(R.string.common_loading));

        // The network call runs off the main thread, and its outcome is handed back as a Message
        // so that registerHandler does the UI updates.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("openId", email);
                params.put("password", password);
                params.put("smsCode", "");
                // loginType "4" matches the numeric type 4 that registerWithVerify later passes to
                // login.
                params.put("loginType", "4");
                params.put("time", TimeUtil.getTime());
                params.put("lang", DeviceInfo.getLocale(getApplicationContext()));
                ServiceApi client = new ServiceApi();
                ServiceData serviceData = client.fetchServiceData(
                        getApplicationContext(), ServicePath.UrlTypeEnum.Register, params);
                LogUtil.e(logTag, "注册接口返回的数据" + serviceData);
                Message msg = registerHandler.obtainMessage();
                // The server status becomes msg.what, for example 1 for success, with the server
                // message as obj; a null response maps to 256, which registerHandler treats as a
                // network error.
                if (serviceData != null) {
                    msg.what = serviceData.getStatus();
                    msg.obj = serviceData.getMsg();
                } else {
                    msg.what = 256;
                }
                registerHandler.sendMessage(msg);
            }
        }).start();
    }

    // 注册成功后用邮箱和密码登录
    private void registerWithVerify() {
        if (!VpnUtils.isValidEmail(email)) {
            ToastUtil.showRes(this, R.string.change_mail_input_differ);
            return;
        }
        if (appMessage == null) {
            appMessage = new AppMessage();
        }
        appMessage.showProgress(this, getString(R.string.common_loading));
        // The login result is delivered to resultHandler, not registerHandler, so its statuses are
        // handled there.
        ServiceApi client = new ServiceApi();
        client.login(RegisterActivity.this, email,
                password, 4, resultHandler);
    }

    /**
     * Created in a field initializer of the activity, so it runs on the main thread and can touch
     * views.
     */
    private Handler registerHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Recorded before the login starts, so that if the login fails, the next click
                    // retries only the login.
                    verifyState = 1;
                    registerWithVerify();
                    break;
                case 256:
                    if (appMessage != null) {
                        appMessage.cancelProgress();
                    }
                    registerButton.setClickable(true);
                    ToastUtil.show(RegisterActivity.this,
                            getString(R.string.common_bad_net));
                    break;
                default:
                    if (appMessage != null) {
                        appMessage.cancelProgress();
                    }
                    registerButton.setClickable(true);
                    // Any other status shows the server's message, or a generic server error when
                    // that message is empty or null.
                    String msgText2 = (String) msg.obj;
                    if (!TextUtils.isEmpty(msgText2)) {
                        ToastUtil.show(RegisterActivity.this, msgText2);
                    } else {
                        ToastUtil.show(RegisterActivity.this,
                                getString(R.string.common_server_err));
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * 登录结果处理
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Made clickable again for every message, including the 100 timeout and the 119
            // result.
            registerButton.setClickable(true);
            LogUtil.info(logTag, "msg what === " + msg.what);
            switch (msg.what) {
                case -1: // 请求失败
                    if (appMessage != null) {
                        appMessage.cancelProgress();
                    }
                    String msgText = (String) msg.obj;
                    if (!TextUtils.isEmpty(msgText)) {
                        ToastUtil.show(RegisterActivity.this, msgText);
                    } else {
                        ToastUtil.show(RegisterActivity.this,
                                getString(R.string.common_server_err));
                    }
                    break;
                case 1: // 请求成功
                    if (appMessage != null) {
                        appMessage.cancelProgress();
                    }
                    UserSession userInfo = UserSession.getInstance();
                    // The logged-in user id is pushed to the analytics profile before the screen
                    // closes with RESULT_OK.
                    long userId = userInfo.getUserId(RegisterActivity.this);
                    AnalyticsHelper.updateSensorsProfile(RegisterActivity.this, userId);
                    ToastUtil.show(RegisterActivity.this,
                            getString(R.string.user_login_success));
                    RegisterActivity.this.setResult(RESULT_OK);
                    RegisterActivity.this.finish();
                    break;
                case 119:
                    // 上传登录id
                    UserSession userInfo2 = UserSession.getInstance();
                    long userId2 = userInfo2.getUserId(RegisterActivity.this);
                    AnalyticsHelper.updateSensorsProfile(RegisterActivity.this, userId2);
                    // For example, a 119 result whose obj is "x" sets the dialog body to "x".
                    contentText = String.valueOf(msg.obj);
                    showDialog = true;
                    boolean isVIP = UserSession.getInstance().isVip(RegisterActivity.this);
                    // Progress stays visible on this path; showResultDialog cancels it when the
                    // dialog opens.
                    if (isVIP || firstStart) {
                        // 用户已经是VIP，或者是APP刚启动不展示广告
                        showResultDialog(true, "vip");
                    } else {
                        // The ad gets 3000 ms to load and message 100 is queued with the same
                        // delay; the ad callbacks remove message 100, so whichever reaches
                        // showResultDialog first opens the dialog.
                        nativeAds.load(3000L);
                        resultHandler.sendEmptyMessageDelayed(100, 3000L);
                    }
                    break;
                case 256:
                    if (appMessage != null) {
                        appMessage.cancelProgress();
                    }
                    ToastUtil.show(RegisterActivity.this,
                            getString(R.string.common_bad_net));
                    break;
                case 100:
                    // The timeout fired before any final ad callback, so the dialog opens in VIP
                    // style without an ad.
                    showResultDialog(true, "vip");
                    break;
                default:
                    if (appMessage != null) {
                        appMessage.cancelProgress();
                    }
                    String msgText2 = (String) msg.obj;
                    ToastUtil.show(RegisterActivity.this, msgText2);
                    break;
            }
            return true;
        }

    });

    // 添加监听事件
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        password = passwordEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();
        // Example: email "a" with password "abc12" (5 characters after trimming) keeps the button
        // inactive, while "abc123" activates it; the email format is only checked on click.
        if (email.length() >= 1 && password.length() >= 6 && password.length() <= 50) {
            registerButton.setBackgroundResource(R.drawable.lancher_btn);
            registerButton.setClickable(true);
        } else {
            registerButton
                    .setBackgroundResource(R.drawable.shape_luncher_unclickable_btn);
            registerButton.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad is paused and resumed along with the screen.
        if (nativeAds != null)
            nativeAds.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nativeAds != null)
            nativeAds.pause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native ad with the activity and drops a pending message-100 and dialog, so
        // neither shows on the destroyed window.
        showDialog = false;
        resultHandler.removeMessages(100);
        if (nativeAds != null) {
            nativeAds.destroy();
        }
    }

}
