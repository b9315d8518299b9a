/*
 * Lets a signed-in user replace the mail address on the account. Two address fields and a password
 * enable the OK button, and a click checks the entries before the request is sent through
 * AsyncExecutor. Text changes keep the newMail, confirmMail and password fields current, and
 * onClick and requestMailChange read those fields later. The worker puts the server status into a
 * Message for resultHandler. The handler closes the progress dialog, re-enables OK, and then
 * either saves the new name and password and finishes, or shows a toast.
 */
package in.eltedor.ui.user;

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

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.ServiceData;
import in.eltedor.view.AppMessage;
import in.eltedor.common.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改账号
 */
public class ChangeMailActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private LinearLayout backButton; // 返回键
    private TextView titleText; // 标题
    private EditText newMailInput; // 输入新的邮箱1
    private EditText confirmMailInput; // 输入新的邮箱2
    private EditText passwordInput; // 密码
    private Button okButton; // 确定

    private AppMessage appMessage;

    /**
     * Trimmed copies of the three inputs, refreshed by afterTextChanged on every edit; they stay
     * null until the first edit.
     */
    private String newMail;
    private String confirmMail;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mail);
        /** 初始化视图 */
        initViews();
        /** 设置监听器 */
        setListeners();
        /** 切换标题 */
        setTitleText();
    }

    /** 初始化视图 */
    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        titleText = (TextView) findViewById(R.id.actionbar_title);

        newMailInput = (EditText) findViewById(R.id.change_mail_account1);
        confirmMailInput = (EditText) findViewById(R.id.change_mail_account2);
        passwordInput = (EditText) findViewById(R.id.change_mail_pass_et);
        okButton = (Button) findViewById(R.id.change_mail_ok_btn);

        VpnUtils.applyPasswordMask(passwordInput);

        // The pressed-style background is this screen's disabled look until afterTextChanged finds
        // enough input.
        okButton.setBackgroundResource(R.drawable.shape_round_coner_green_pressed);
    }

    /** 设置监听器 */
    private void setListeners() {
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Must come after setOnClickListener, which makes the view clickable again; OK stays inert
        // until afterTextChanged enables it.
        okButton.setClickable(false);
        // One watcher serves all three inputs, because afterTextChanged re-reads every field
        // whichever one changed.
        newMailInput.addTextChangedListener(this);
        confirmMailInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
    }

    /** 切换标题 */
    private void setTitleText() {
        titleText.setText(R.string.account_change_mail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                ChangeMailActivity.this.finish();
                break;
            case R.id.change_mail_ok_btn:
                // Checks run in order, and the first failure shows its toast and leaves OK
                // enabled; TextUtils.equals treats two nulls as equal, but the button cannot be
                // clicked before both fields hold text.
                if (!TextUtils.equals(newMail, confirmMail)) {
                    ToastUtil.show(this, R.string.change_mail_input_differ);
                    break;
                }
                if (!VpnUtils.isValidEmail(newMail) || !VpnUtils.isValidEmail(confirmMail)) {
                    ToastUtil.show(this, R.string.change_mail_input_no_mail);
                    break;
                }
                String account = UserSession.getInstance().getUserName(this);
                // Rejects a new address equal to the name UserSession currently reports for this
                // user.
                if (TextUtils.equals(newMail, account) || TextUtils.equals(confirmMail, account)) {
                    ToastUtil.show(this, getString(R.string.coupon_err_input_yourself));
                    break;
                }
                // Stays disabled until resultHandler re-enables it, so a second tap cannot start a
                // duplicate request while one is running.
                okButton.setClickable(false);
                requestMailChange();
                break;
            default:
                break;
        }
    }

    /**
     * 修改邮箱
     */
    private void requestMailChange() {
        // The AppMessage is created once and reused for later submissions.
        if (null == appMessage) {
            appMessage = new AppMessage();
        }
        appMessage.showProgress(this, getString(R.string.common_loading));
        // The map is filled at click time and captured as final by the worker, so the request
        // carries the values present at the click.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("password", password);
        // openId comes from the stored login_user_name preference and defaults to an empty string.
        params.put("openId", VpnUtils.getStringPref(this, "login_user_name", ""));
        params.put("newAccount", newMail);
        params.put("loginType", 4);
        params.put("token", UserSession.getInstance().getToken(this));
        params.put("userId", UserSession.getInstance().getUserId(this));
        params.put("lang", DeviceInfo.getLocale(ChangeMailActivity.this.getApplicationContext()));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                // The Message is obtained from resultHandler, so sendMessage delivers it back to
                // that handler.
                Message msg = resultHandler.obtainMessage();
                ServiceData data = null;
                try {
                    data = new ServiceApi().fetchServiceData(getApplicationContext(),
                            ServicePath.UrlTypeEnum.ChangeEmail, params);
                    if (null != data) {
                        // The service's own status becomes msg.what; a null response or any
                        // exception becomes -1 with the bad-network text instead.
                        msg.what = data.getStatus();
                    } else {
                        data = new ServiceData();
                        data.setMsg(getString(R.string.common_bad_net));
                        msg.what = -1;
                    }
                } catch (Exception e) {
                    data = new ServiceData();
                    data.setMsg(getString(R.string.common_bad_net));
                    msg.what = -1;
                } finally {
                    // Runs on every path through the try, so the handler receives a result and can
                    // close the progress dialog.
                    msg.obj = data;
                    resultHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created in a field initializer without a Looper argument, so it is bound to the looper of
     * the thread that constructs the activity, and its callback runs there.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ServiceData result = (ServiceData) msg.obj;
            appMessage.cancelProgress();
            // Re-enabled for every outcome so the user can retry after a failure.
            okButton.setClickable(true);
            switch (msg.what) {
                // Status 1 means success: the new address and the password typed here are saved to
                // UserSession before the screen closes.
                case 1:
                    // 修改成功
                    ToastUtil.show(ChangeMailActivity.this, getString(R.string.change_mail_success));
                    UserSession.getInstance().setSavedUserName(ChangeMailActivity.this, newMail);
                    UserSession.getInstance().setSavedPassword(getApplicationContext(), password);
                    finish();
                    break;
                // A -1 produced by the worker always carries a message; a -1 sent by the service
                // without one falls back to the bad-server text.
                case -1:
                    String msgStr = result.getMsg();
                    if (msgStr == null) {
                        msgStr = ChangeMailActivity.this.getString(R.string.common_bad_server);
                    }
                    ToastUtil.show(ChangeMailActivity.this, msgStr);
                    break;
                // Any other status shows the service's message as an error toast.
                default:
                    ToastUtil.showError(getApplicationContext(), result.getMsg());
                    break;
            }
            return true;
        }
    });

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        newMail = newMailInput.getText().toString().trim();
        confirmMail = confirmMailInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        if (newMail.length() > 1 && confirmMail.length() > 1
                && password.length() >= 6) {
            okButton.setClickable(true);
            okButton.setBackgroundResource(R.drawable.shape_round_coner_green);
        } else {
            okButton.setClickable(false);
            okButton.setBackgroundResource(R.drawable.shape_round_coner_green_pressed);
        }
    }
}
