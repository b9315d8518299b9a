/*
 * Shows the signed-in user's linked login methods and lets the user link or unlink third-party
 * accounts, convert a temporary email account, or sign out. onCreate fetches the bound list on a
 * background executor, boundListHandler stores it in boundList on the main thread, and
 * refreshBoundItems repaints the rows from it. Tapping an unlinked row starts Umeng platform
 * authorization or Google sign-in, and both paths end in bindThirdPartyAccount, whose result
 * reaches bindResultHandler; a status of 1 there reloads the list. Unlinking sends a server
 * request through unbindAccount and revokes local SDK authorization through unbindThirdParty.
 * Logout posts to the server, and logoutHandler clears local session state when the status is 1 or
 * -5.
 */
package in.eltedor.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evtatix.inesdk.INEControler;

import in.eltedor.BaseActivity;
import in.eltedor.ElteDorApplication;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.ServiceLoginHelper;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.Bound;
import in.eltedor.entity.Fields;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.VpnLine;
import in.eltedor.ui.main.CouponSync;
import in.eltedor.view.AccountItemView;
import in.eltedor.view.AppMessage;
import in.eltedor.view.SweetAlert.CommonDlg;
import in.eltedor.common.util.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号绑定
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener, AccountItemView.AcItemClickListener {

    private TextView titleView;
    private LinearLayout actionbarBackButton;
    private Button logoutButton;

    /**
     * Set on the worker thread inside logout just before the request, then read by logoutHandler
     * to drop the push alias, so that request must run before the handler uses it.
     */
    private Long userId;
    private AppMessage appMessage;

    /**
     * Request code for BindEmailAty, used both by the email row and by the cannot-unbind dialog; a
     * RESULT_OK return with this code reloads the bound list.
     */
    private static final int REQUEST_BIND_EMAIL = 0x102;

    /**
     * 第三方注册的提供者类型
     */
    private int pendingLoginType;

    /**
     * Account of the type-4 (email) bound entry, set only in refreshBoundItems; while it is null
     * or empty, confirmUnbind does nothing, so no unlink dialog appears before the bound list has
     * loaded.
     */
    private String currentAccount;


    /**
     * 第三方登录授权listener
     */
    private UMAuthListener thirdPartyAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtil.e(logTag, "----------三方平台 " + share_media + "开始授权----------");
            appMessage.showProgress(AccountActivity.this, getString(R.string.common_loading));
        }

        // The identifier key depends on the platform: "openid" for QQ and WeChat, and "uid" for
        // every other platform, which in this activity means Facebook. If the id is empty, the
        // progress dialog is still cancelled but nothing is bound.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogUtil.e(logTag, "----------三方平台 " + platform + "授权成功----------");
            appMessage.cancelProgress();
            String id = null;
            if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN) {
                id = data.get("openid");
            } else {
                id = data.get("uid");
            }
            String nickName = data.get("name");
            LogUtil.e(logTag, "id" + id + "nickName" + nickName);
            if (!TextUtils.isEmpty(id)) {
                if (platform == SHARE_MEDIA.SINA) {
                } else if (platform == SHARE_MEDIA.QQ) {
                }

                LogUtil.e(logTag, "三方平台" + platform + "获取到的 uid === " + id + " nickName === " + nickName);
                // LoginUtil converts the platform into the numeric login type.
                // bindThirdPartyAccount also keeps that number in pendingLoginType so that a -130
                // failure dialog can name the platform.
                AccountActivity.this.bindThirdPartyAccount(id, LoginUtil.shareMediaToCode(platform), nickName);
            }
        }

        @Override
        public void onError(final SHARE_MEDIA share_media, int action, final Throwable error) {
            appMessage.cancelProgress();
            LogUtil.e(logTag, "----------三方平台 " + share_media + " 授权错误 code = " + action + " 错误 = " + error + "----------");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (share_media == SHARE_MEDIA.WEIXIN) {
                        if (error != null && error.getMessage() != null && error.getMessage().contains("2008")) {
                            ToastUtil.showText(getApplicationContext(), getString(R.string.user_auth_err_we_chat));
                        }
                    }
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            appMessage.cancelProgress();
            LogUtil.e(logTag, "----------三方平台 " + share_media + " code = " + action + " 用户授权取消----------");
        }
    };

    /**
     * Created in onCreate before any row can be clicked; its sign-in result is read in
     * onActivityResult under request code 101.
     */
    LoginHelper googleSignInHelper;

    /**
     * 解除第三方授权的listener
     */
    private UMAuthListener unbindAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtil.e(logTag, "+++++++++++三方平台 " + share_media + "开始解除授权+++++++++++");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
            LogUtil.e(logTag, "+++++++++++三方平台 " + share_media + " code = " + action + " 解除授权成功+++++++++++");

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            LogUtil.e(logTag, "----------三方平台 " + share_media + " 解除授权错误 code = " + action + " 错误 = " + throwable + "----------");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            LogUtil.e(logTag, "+++++++++++三方平台 " + share_media + "取消解除授权+++++++++++");
        }
    };

    private CommonDlg confirmDialog;

    /**
     * Replaced as a whole only when a successful response carries a non-empty list; confirmUnbind
     * reads its size to decide whether unlinking is allowed.
     */
    private List<Bound> boundList = new ArrayList<>();

    private AccountItemView speedInItem;
    private AccountItemView emailItem;
    private AccountItemView qqItem;
    private AccountItemView weChatItem;
    private AccountItemView googleItem;
    private AccountItemView facebookItem;

    private boolean pendingFlag;

    /**
     * Read once in initViews from the "module_third_login" preference; when it is false, the four
     * third-party rows are hidden and cannot be clicked.
     */
    private boolean thirdLoginEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initViews();
        bindClickListeners();
        refreshBoundItems();
        googleSignInHelper = new LoginHelper(AccountActivity.this);
        loadBoundList();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.actionbar_title);
        actionbarBackButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        logoutButton = (Button) findViewById(R.id.account_logout);
        /**
         * 更改标题
         */
        titleView.setText(R.string.settings_account_number);
        speedInItem = (AccountItemView) findViewById(R.id.id_ac_item_speed_in);
        emailItem = (AccountItemView) findViewById(R.id.id_ac_item_e_mail);
        qqItem = (AccountItemView) findViewById(R.id.id_ac_item_qq);
        weChatItem = (AccountItemView) findViewById(R.id.id_ac_item_we_chat);
        googleItem = (AccountItemView) findViewById(R.id.id_ac_item_google);
        facebookItem = (AccountItemView) findViewById(R.id.id_ac_item_facebook);
        appMessage = new AppMessage();

        // Third-party rows are visible only when the preference is true; with the default of false
        // all four are GONE, leaving only the account-id and email rows.
        VpnUtils.configureWeixin();
        thirdLoginEnabled = VpnUtils.getBooleanPref(getApplicationContext(), "module_third_login", false);
        if (thirdLoginEnabled) {
            weChatItem.setVisibility(View.VISIBLE);
            qqItem.setVisibility(View.VISIBLE);
            googleItem.setVisibility(View.VISIBLE);
            facebookItem.setVisibility(View.VISIBLE);
        } else {
            weChatItem.setVisibility(View.GONE);
            qqItem.setVisibility(View.GONE);
            googleItem.setVisibility(View.GONE);
            facebookItem.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        actionbarBackButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        emailItem.setOnClickListener(this);
        qqItem.setItemClickListener(this);
        weChatItem.setItemClickListener(this);
        googleItem.setItemClickListener(this);
        facebookItem.setItemClickListener(this);
    }

    /**
     * The four third-party rows are reset to unbound with blank nicknames before the list is
     * applied, so a platform missing from a newer list shows as unbound. The email row is not
     * reset here; it is set by the type-4 branch and by onResume.
     */
    private void refreshBoundItems() {
        qqItem.setBoundInfo(false);
        weChatItem.setBoundInfo(false);
        googleItem.setBoundInfo(false);
        facebookItem.setBoundInfo(false);

        qqItem.setNickName("");
        weChatItem.setNickName("");
        googleItem.setNickName("");
        facebookItem.setNickName("");

        // The account-id row always shows the session user id, even while boundList is empty.
        speedInItem.setRightInfo(String.valueOf(UserSession.getInstance().getUserId(this)));
        if (boundList.size() > 0) {
            for (Bound b : boundList) {
                // Login type codes used throughout this activity: 2 is QQ, 4 is email, 5 is
                // WeChat, 6 is Google and 7 is Facebook; any other code is ignored. The same codes
                // are passed to confirmUnbind from onClickAcItem.
                switch (b.getLoginType()) {
                    case 2:
                        qqItem.setBound(b);
                        qqItem.setBoundInfo(true);
                        if (!TextUtils.isEmpty(b.getNickname())) {
                            qqItem.setNickName(b.getNickname());
                        }
                        break;
                    case 4:
                        // A temporary account email still has a Bound entry but is labelled
                        // unbound, and clicking the row then opens BindEmailAty instead of
                        // EmailAty.
                        currentAccount = b.getAccount();
                        emailItem.setBound(b);
                        if (VpnUtils.isTempAccountEmail(b.getAccount())) {
                            emailItem.setRightInfo(getString(R.string.ac_unbound));
                        } else {
                            emailItem.setRightInfo(getString(R.string.ac_bound));
                            emailItem.setNickName(b.getAccount());
                        }
                        break;
                    case 5:
                        weChatItem.setBound(b);
                        weChatItem.setBoundInfo(true);
                        if (!TextUtils.isEmpty(b.getNickname())) {
                            weChatItem.setNickName(b.getNickname());
                        }
                        break;
                    case 6:
                        googleItem.setBound(b);
                        googleItem.setBoundInfo(true);
                        if (!TextUtils.isEmpty(b.getNickname())) {
                            googleItem.setNickName(b.getNickname());
                        }
                        break;
                    case 7:
                        facebookItem.setBound(b);
                        facebookItem.setBoundInfo(true);
                        if (!TextUtils.isEmpty(b.getNickname())) {
                            facebookItem.setNickName(b.getNickname());
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    public void onClick(View v) {

        // The email row acts only when its Bound has a non-empty account, which means nothing
        // happens on click before the list has loaded.
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_ac_item_e_mail:
                Bound b = emailItem.getBound();
                if (b != null && !TextUtils.isEmpty(b.getAccount())) {
                    if (VpnUtils.isTempAccountEmail(b.getAccount())) {
                        Intent intent = new Intent(this, BindEmailAty.class);
                        intent.putExtra("bind_from_position", 2);
                        intent.putExtra("origin_mail", b.getAccount());
                        intent.putExtra("origin_pwd", "111111");
                        startActivityForResult(intent, REQUEST_BIND_EMAIL);
                    } else {
                        startActivity(new Intent(this, EmailAty.class));
                    }
                }
                break;
            case R.id.account_logout:
                // The dialog is kept in a field so logoutHandler can dismiss it once the server
                // answers; confirming it calls logout, and cancelling just closes it.
                confirmDialog = new CommonDlg(this)
                        .setTitleText(getString(R.string.account_logout_prompt))
                        .setConfirmText(getString(R.string.confirm))
                        .setCancelText(getString(R.string.cancel))
                        .setCancelClickListener(null)
                        .setSureClickListener(new CommonDlg.onSureClickListener() {
                            @Override
                            public void onSure(String conText) {
                                AccountActivity.this.logout();
                            }
                        });
                confirmDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to UMShareAPI first so that Umeng's authorization flows can
        // deliver their callbacks to thirdPartyAuthListener; the checks below then handle this
        // activity's own request codes.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(logTag, "onActivityResult request:" + requestCode + ",resultCode:" + resultCode);
        UMShareAPI.get(AccountActivity.this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BIND_EMAIL && resultCode == RESULT_OK) {
            loadBoundList();
        }
        // Request code 101 is treated as a Google sign-in result. A failed result or a null
        // account sends no bind request.
        if (requestCode == 101) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            LogUtil.e(logTag, "goolge result:" + result);
            if (result.isSuccess()) {
                LogUtil.e(logTag, "handleSignInResult-->success");
                GoogleSignInAccount goggleAccount = result.getSignInAccount();
                if (goggleAccount != null) {
                    String emailName = goggleAccount.getDisplayName(); // 用户名称
                    String emailAccount = goggleAccount.getEmail();// 用户邮箱账号
                    Uri photo = goggleAccount.getPhotoUrl(); // 用户头像
                    String gid = goggleAccount.getId();   //GID
                    String idToken = goggleAccount.getIdToken();// Token
                    String serverAuthCode = goggleAccount.getServerAuthCode(); // Client Code
                    LogUtil.e(logTag, "用户名:" + emailName + ",用户email:" + emailAccount + ",用户头像:" + photo + ",用户Id:" + gid + ",用户Token:" + idToken + ",ServerAuthCode:" + serverAuthCode);
                    // Binds with the Google account id as openId, type 6 and the display name as
                    // nickname; the other fields read above are only logged.
                    bindThirdPartyAccount(goggleAccount.getId(), 6, goggleAccount.getDisplayName());
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Created on the main thread during construction, so it runs on the main thread and may touch
     * views. It always dismisses the confirm dialog and the progress indicator, and any status
     * other than 1, -5 or -1 does nothing more.
     */
    private Handler logoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            ServiceData data = (ServiceData) msg.obj;

            if (confirmDialog != null) {
                confirmDialog.dismissWithAnimation();
            }
            appMessage.cancelProgress();
            switch (msg.what) {
                // Status 1 and -5 take the same path: local login state is cleared even when the
                // server returns -5.
                case 1:
                case -5:
                    // Removes the push alias registered under the user id with alias type
                    // "SpeedInId"; the callback result is ignored.
                    if (userId > 0) {
                        PushAgent.getInstance(getApplicationContext()).deleteAlias(String.valueOf(userId), "SpeedInId", new UTrack.ICallBack() {
                            @Override
                            public void onMessage(boolean b, String s) {

                            }
                        });
                    }
                    LoginUtil.clearLoginInfo(AccountActivity.this);
                    MobclickAgent.onProfileSignOff();
                    // When the selected line has mode 1 and the controller state is 1 or 2, that
                    // connection is disconnected before the activity closes.
                    VpnLine line = VpnUtils.getSelectedLine(getApplicationContext());
                    if (line != null && line.getMode() == 1) {
                        INEControler mControler = ElteDorApplication.getInstance().getIneControler();
                        if (mControler.getINEState() == 1 || mControler.getINEState() == 2) {
                            mControler.disconnect(getApplicationContext());
                        }
                    }
                    // RESULT_OK is set before finish so the caller receives it. The session and
                    // coupon cleanup after finish still runs, because finish only schedules the
                    // activity to close.
                    setResult(RESULT_OK);
                    finish();
                    ServiceLoginHelper.logout(getApplicationContext(), null);
                    CouponSync.resetCouponCache(getApplicationContext());
                    break;
                case -1:
                    // Falls back to the generic server-error text when the response has no
                    // message; the worker thread always sets a message for its own network
                    // failures.
                    String errInfo = data.getMsg() == null ? getString(R.string.common_bad_server) : data.getMsg();
                    ToastUtil.showText(AccountActivity.this, errInfo);

                    break;
            }

            return true;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();

        if (VpnUtils.isTempAccountEmail(UserSession.getInstance().getUserName(getApplicationContext()))) {
            emailItem.setRightInfo(getString(R.string.ac_unbound));
        } else {
            emailItem.setRightInfo(getString(R.string.ac_bound));
            emailItem.setNickName(UserSession.getInstance().getUserName(getApplicationContext()));
        }

    }

    /**
     * Request parameters are built on the main thread and the call runs on the executor. The
     * finally block guarantees logoutHandler always gets a message: a null response or an
     * exception becomes status -1 with the bad-network text.
     */
    private void logout() {
        appMessage.showProgress(this, getString(R.string.common_logout));
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", UserSession.getInstance().getUserId(this));
        params.put("token", UserSession.getInstance().getToken(this));
        params.put("lang", DeviceInfo.getLocale(this));
        AsyncExecutor.execute3(new Runnable() {
            public void run() {
                ServiceData data = null;
                Message msg = logoutHandler.obtainMessage();
                try {
                    userId = UserSession.getInstance().getUserId(AccountActivity.this);
                    data = new ServiceApi().fetchServiceData(getApplicationContext(),//账号注销
                            ServicePath.UrlTypeEnum.Logout, params);
                    if (data != null) {
                        msg.what = data.getStatus();
                    } else {
                        data = new ServiceData();
                        data.setMsg(AccountActivity.this.getString(R.string.common_bad_net));
                        msg.what = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    data = new ServiceData();
                    data.setMsg(AccountActivity.this.getString(R.string.common_bad_net));
                    msg.what = -1;
                } finally {
                    msg.obj = data;
                    logoutHandler.sendMessage(msg);
                }
            }
        });
        // Local third-party authorization is revoked immediately after the request is scheduled,
        // without waiting for the server result, using the login type stored in the session.
        unbindThirdParty(LoginUtil.codeToShareMedia(UserSession.getInstance().getLoginType(getApplicationContext())));

    }

    private Handler boundListHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            switch (msg.what) {
                // -5 goes to showTokenError; every other non-success status except 4097
                // carries the server message as a String in obj.
                case -5:
                    showTokenError();
                    break;
                case 1:
                    // A success with a null or empty list leaves the previous boundList and rows
                    // unchanged, so the rows are not cleared to show every platform as unbound.
                    Fields f = (Fields) msg.obj;
                    if (f != null && f.getBound() != null && f.getBound().size() > 0) {
                        boundList.clear();
                        boundList.addAll(f.getBound());
                        LogUtil.e(logTag, "初始化数据");
                        refreshBoundItems();
                    }
                    break;
                case 4097:
                    ToastUtil.showTextRes(getApplicationContext(), R.string.common_bad_net);
                    break;
                default:
                    // Safe to cast, because loadBoundList always puts the server message, possibly
                    // null, in obj for non-success statuses.
                    ToastUtil.showError(getApplicationContext(), (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * 加载绑定数据
     */
    private void loadBoundList() {
        // The progress indicator shown here is cancelled by boundListHandler on every outcome,
        // because the worker sends exactly one message per call.
        appMessage.showProgress(this, getString(R.string.common_loading));
        AsyncExecutor.execute3(new Runnable() {
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("lang", DeviceInfo.getLocale(getApplicationContext()));
                ServiceData data = new ServiceApi().fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.BoundList, params);
                Message msg = boundListHandler.obtainMessage();
                // Maps the response to a message: status 1 carries Fields, any other status
                // carries the server message, and a null response becomes 4097, which the handler
                // shows as a network error.
                if (data != null) {
                    if (data.getStatus() == 1) {
                        msg.what = 1;
                        msg.obj = data.getFields();
                    } else {
                        msg.what = data.getStatus();
                        msg.obj = data.getMsg();
                    }
                } else {
                    msg.what = 4097;
                }
                boundListHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Shared by the bind path, through ServiceApi.bindAccount, and by unbindAccount. A status of 1
     * reloads the bound list, which in turn repaints the rows. Unlike the other handlers, this one
     * never touches the progress indicator.
     */
    private Handler bindResultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadBoundList();
                    break;
                // The -130 dialog names the platform taken from pendingLoginType twice; any
                // exception while building or showing the dialog is caught, so no dialog appears
                // but the handler still returns normally.
                case -130:
                    try {
                        final CommonDlg dlg = new CommonDlg(AccountActivity.this);
                        dlg.setTitleText(getString(R.string.ac_bind_fail))
                                .setContentText(getString(R.string.ac_bind_fail_note_a) + getString(LoginUtil.getShareMediaStringRes(pendingLoginType)) + getString(R.string.ac_bind_fail_note_b) + getString(LoginUtil.getShareMediaStringRes(pendingLoginType)) + getString(R.string.ac_bind_fail_note_c))
                                .setConfirmText(getString(R.string.ac_bind_fial_know))
                                .setSureClickListener(new CommonDlg.onSureClickListener() {
                                    @Override
                                    public void onSure(String conText) {
                                        dlg.cancel();
                                    }
                                }).show();
                    } catch (Exception e) {

                    }
                    break;
                case 4097:
                    ToastUtil.showTextRes(getApplicationContext(), R.string.common_bad_net);
                    break;
                default:
                    // Assumes obj is the server's message String, which unbindAccount sets for
                    // every non-null response.
                    ToastUtil.showError(getApplicationContext(), (String) msg.obj);
            }
            return true;
        }
    });

    @Override
    public void onClickAcItem(View v) {
        switch (v.getId()) {
            case R.id.id_ac_item_qq:
                if (qqItem.isBound()) {
                    confirmUnbind(2, qqItem.getBound(), SHARE_MEDIA.QQ);
                } else {
                    authorizeThirdParty(SHARE_MEDIA.QQ);
                }
                break;
            case R.id.id_ac_item_we_chat:
                if (weChatItem.isBound()) {
                    confirmUnbind(5, weChatItem.getBound(), SHARE_MEDIA.WEIXIN);
                } else {
                    authorizeThirdParty(SHARE_MEDIA.WEIXIN);
                }
                break;
            case R.id.id_ac_item_google:
                if (googleItem.isBound()) {
                    confirmUnbind(6, googleItem.getBound(), SHARE_MEDIA.GOOGLEPLUS);
                } else {
                    authorizeThirdParty(SHARE_MEDIA.GOOGLEPLUS);
                }
                break;
            case R.id.id_ac_item_facebook:
                if (facebookItem.isBound()) {
                    confirmUnbind(7, facebookItem.getBound(), SHARE_MEDIA.FACEBOOK);
                } else {
                    authorizeThirdParty(SHARE_MEDIA.FACEBOOK);
                }
                break;
        }
    }

    /**
     * 请求友盟授权
     *
     * @param shareMedia
     */
    private void authorizeThirdParty(SHARE_MEDIA shareMedia) {
        // QQ, WeChat and Facebook go through Umeng's getPlatformInfo, with results delivered to
        // thirdPartyAuthListener. Google goes through googleSignInHelper, whose result reaches
        // onActivityResult. Any other platform is ignored.
        if (shareMedia == SHARE_MEDIA.QQ || shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.FACEBOOK) {
            UMShareAPI.get(AccountActivity.this).
                    getPlatformInfo(AccountActivity.this, shareMedia, thirdPartyAuthListener);
        } else if (shareMedia == SHARE_MEDIA.GOOGLEPLUS) {
            googleSignInHelper.signIn();
        }
    }

    /**
     * 绑定三方平台账号
     *
     * @param openId
     * @param loginType
     */
    private void bindThirdPartyAccount(String openId, final int loginType, String nickname) {
        // Recorded before the request so that a -130 reply can name the platform the user tried to
        // link; the nickname may be null when the platform returned none.
        pendingLoginType = loginType;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("openId", openId);
        params.put("loginType", loginType);
        params.put("nickname", nickname);
        params.put("userId", UserSession.getInstance().getUserId(getApplication()));
        params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
        new ServiceApi().bindAccount(getApplicationContext(), params, bindResultHandler);
    }

    /**
     * 解绑三方平台
     *
     * @param
     */
    private void unbindThirdParty(SHARE_MEDIA shareMedia) {
        // Only revokes the SDK's local authorization and never contacts the server. Google uses
        // its helper's signOut, and a platform outside these four does nothing, as can happen
        // during logout when the session login type maps to none of them.
        if (shareMedia == SHARE_MEDIA.QQ || shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.FACEBOOK) {
            LogUtil.e(logTag, "解绑" + shareMedia);
            UMShareAPI.get(AccountActivity.this).
                    deleteOauth(AccountActivity.this, shareMedia, unbindAuthListener);
        } else if (shareMedia == SHARE_MEDIA.GOOGLEPLUS) {
            googleSignInHelper.signOut();
        }
    }

    /**
     * 确认解绑
     *
     * @param loginType
     * @param b
     * @param shareMedia 用户点击解绑按钮
     *                   1.邮箱是speedIn邮箱，又是绑定的最后一步操作——无法解绑
     *                   2.已绑定情况下才弹出
     */
    private void confirmUnbind(final int loginType, final Bound b, final SHARE_MEDIA shareMedia) {
        // The whole method does nothing until a type-4 entry has set currentAccount.
        if (!TextUtils.isEmpty(currentAccount)) {
            final CommonDlg dlg = new CommonDlg(AccountActivity.this);
            // Unlinking is refused when the list holds exactly two entries and the email is
            // temporary. For example, a list of a temporary email plus WeChat blocks a WeChat
            // unlink and offers to bind a real email instead, while a third entry such as QQ lets
            // the unlink proceed.
            if (boundList.size() == 2 && VpnUtils.isTempAccountEmail(currentAccount)) {//点击其他选项
                dlg.setTitleText(getString(R.string.ac_cannot_unbind))
                        .setConfirmText(getString(R.string.common_confirm_a))
                        .setCancelText(getString(R.string.common_cancel))
                        .setCancelClickListener(null)
                        .setSureClickListener(new CommonDlg.onSureClickListener() {
                            @Override
                            public void onSure(String conText) {
                                Bound b = emailItem.getBound();
                                if (b != null && !TextUtils.isEmpty(b.getAccount())) {
                                    if (VpnUtils.isTempAccountEmail(b.getAccount())) {
                                        Intent intent = new Intent(AccountActivity.this, BindEmailAty.class);
                                        intent.putExtra("bind_from_position", 2);
                                        intent.putExtra("origin_mail", b.getAccount());
                                        intent.putExtra("origin_pwd", "111111");
                                        startActivityForResult(intent, REQUEST_BIND_EMAIL);
                                    }
                                }
                            }
                        }).show();
            } else {
                dlg.setTitleText(getString(R.string.ac_confirm_unbind))
                        .setContentText(
                                getString(R.string.ac_unbind_note_a) +
                                        getString(LoginUtil.getShareMediaStringRes(loginType)) +
                                        getString(R.string.ac_unbind_note_b))
                        .setConfirmText(getString(R.string.ac_ok_unbind))
                        .setCancelText(getString(R.string.ac_cancel_unbind))
                        .setCancelClickListener(null)
                        .setSureClickListener(new CommonDlg.onSureClickListener() {
                            @Override
                            public void onSure(String conText) {
                                LogUtil.e(logTag, "解除绑定");
                                // The server unbind and the local SDK revoke both start here. The
                                // row changes only after bindResultHandler receives status 1 and
                                // reloads the list.
                                unbindAccount(loginType, b);
                                unbindThirdParty(shareMedia);
                            }
                        }).show();
            }
        }
    }

    /**
     * 解绑三方平台账号
     *
     * @param loginType
     * @param b
     */
    private void unbindAccount(final int loginType, final Bound b) {

        // Needs a Bound with a non-empty account, which is sent as openId; otherwise nothing is
        // sent and no dialog or toast follows. A null response is reported as 4097, and any other
        // response as its status and message.
        if (b != null && !TextUtils.isEmpty(b.getAccount())) {
            final Map<String, Object> params = new HashMap<>();
            params.put("openId", b.getAccount());
            params.put("loginType", loginType);
            params.put("userId", UserSession.getInstance().getUserId(getApplication()));
            params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
            AsyncExecutor.execute3(new Runnable() {
                public void run() {
                    ServiceData data = new ServiceApi().fetchServiceData(getApplicationContext(),
                            ServicePath.UrlTypeEnum.UnBindPlat, params);
                    Message msg = bindResultHandler.obtainMessage();
                    if (data != null) {
                        msg.what = data.getStatus();
                        msg.obj = data.getMsg();
                    } else {
                        msg.what = 4097;
                    }
                    bindResultHandler.sendMessage(msg);
                }
            });
        }
    }
}
