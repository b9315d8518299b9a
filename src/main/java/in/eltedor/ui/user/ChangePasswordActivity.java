/*
 * Changes the account password. Three masked inputs, each 6 to 50 characters long, enable the
 * submit button. A click checks the old password against the one UserSession holds and checks that
 * both new entries match. requestPasswordChange sends userId, token and both passwords on an
 * AsyncExecutor worker, which reports the server status through resultHandler. On status 1 the
 * handler stores the new password and finishes; on -1 it shows a toast, and on -5 it calls
 * showTokenError.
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

import com.umeng.analytics.MobclickAgent;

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
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private static String tag = ChangePasswordActivity.class.getSimpleName();
    private LinearLayout backButton; // 返回键
    private TextView titleText; // 标题
    private Button submitButton; // 提交button

    private EditText oldPasswordInput; // 旧密码输入框
    private EditText newPasswordInput; // 新密码输入框
    private EditText confirmPasswordInput; // 重复新密码输入框

    /**
     * Trimmed input values refreshed by afterTextChanged; they stay null until the first edit.
     */
    private String oldPassword; // 旧密码输入框
    private String newPassword; // 新密码输入框
    private String confirmPassword; // 重复新密码输入框

    private AppMessage appMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置视图
        setContentView(R.layout.activity_change_password);
        // 初始化actionbar
        initActionBar();
        /** 初始化视图 */
        initViews();
        /** 设置监听器 */
        setListeners();
    }

    /** 初始化视图 */
    private void initViews() {
        submitButton = (Button) findViewById(R.id.change_pass_btn);

        oldPasswordInput = (EditText) findViewById(R.id.change_old_pass_edt);
        newPasswordInput = (EditText) findViewById(R.id.change_new_pass_edt);
        confirmPasswordInput = (EditText) findViewById(R.id.change_new_pass2_edt);

        /** 设置密码的mask */
        VpnUtils.applyPasswordMask(oldPasswordInput);
        VpnUtils.applyPasswordMask(newPasswordInput);
        VpnUtils.applyPasswordMask(confirmPasswordInput);

        /** 设置Button的背景 */
        submitButton.setBackgroundResource(R.drawable.shape_round_coner_green_pressed);
    }

    /** 初始化actionbar */
    private void initActionBar() {
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        titleText = (TextView) findViewById(R.id.actionbar_title);

        titleText.setText(getString(R.string.settings_account_modify_pass));

        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
    }

    /** 设置监听器 */
    private void setListeners() {
        submitButton.setOnClickListener(this);
        // Placed after setOnClickListener, which would otherwise leave the button clickable;
        // afterTextChanged toggles it later.
        submitButton.setClickable(false);
        backButton.setOnClickListener(this);

        oldPasswordInput.addTextChangedListener(this);
        newPasswordInput.addTextChangedListener(this);
        confirmPasswordInput.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                ChangePasswordActivity.this.finish();
                break;
            case R.id.change_pass_btn:
                // Compares the typed old password with the one saved in UserSession, so a wrong
                // old password is rejected locally before any request is sent.
                if (!TextUtils.equals(oldPassword, UserSession.getInstance().getPassword(this))) {
                    ToastUtil.show(this, getString(R.string.account_change_mail_pass_error));
                    break;
                }

                // The first failing check shows its toast and stops; only the two new entries are
                // compared with each other.
                if (!TextUtils.equals(newPassword, confirmPassword)) {
                    ToastUtil.show(this, getString(R.string.change_pass_input_differ));
                    break;
                }

                requestPasswordChange(oldPassword, newPassword);
                break;
            default:
                break;
        }
    }

    /**
     * 修改密码
     *
     * @param oldPass 旧密码
     * @param newPass 新的密码
     */
    private void requestPasswordChange(final String oldPass, final String newPass) {
        // The AppMessage is created once and reused for later submissions.
        if (null == appMessage) {
            appMessage = new AppMessage();
        }
        appMessage.showProgress(this, getString(R.string.common_loading));
        // The passwords arrive as final parameters, so the worker sends the values captured at the
        // click.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", UserSession.getInstance().getUserId(this));
        params.put("password", oldPass);
        params.put("newPassword", newPass);
        params.put("token", UserSession.getInstance().getToken(this));
        params.put("loginType", 4);
        params.put("lang", DeviceInfo.getLocale(ChangePasswordActivity.this.getApplicationContext()));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                // The Message is obtained from resultHandler, so sendMessage delivers it back to
                // that handler.
                Message msg = resultHandler.obtainMessage();
                ServiceData data = null;
                try {
                    data = new ServiceApi().fetchServiceData(getApplicationContext(),
                            ServicePath.UrlTypeEnum.ChangePassword, params);
                    if (null != data) {
                        // The new password travels in the Message's Bundle, so on success the
                        // handler saves the value actually sent, even if the inputs change during
                        // the request.
                        msg.what = data.getStatus();
                        Bundle bundle = new Bundle();
                        bundle.putString("newPass", newPass);
                        msg.setData(bundle);
                    } else {
                        data = new ServiceData();
                        data.setMsg(getString(R.string.common_bad_net));
                        msg.what = -1;
                    }
                } catch (Exception e) {
                    // Any exception is printed and then reported as status -1 with the bad-network
                    // text, the same as a null response.
                    e.printStackTrace();
                    data = new ServiceData();
                    data.setMsg(getString(R.string.common_bad_net));
                    msg.what = -1;
                } finally {
                    // Runs on every path through the try, so the progress dialog is always closed
                    // by the handler.
                    msg.obj = data;
                    resultHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created in a field initializer without a Looper argument, so it runs on the looper of the
     * thread that constructs the activity.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ServiceData result = (ServiceData) msg.obj;
            appMessage.cancelProgress();

            switch (msg.what) {
                // Status 1 can only come from a real service reply, which is the only path that
                // sets the Bundle, so newPass is present here when the stored password is
                // replaced.
                case 1:
                    // 修改成功
                    ToastUtil.show(ChangePasswordActivity.this,
                            getString(R.string.user_set_new_pwd_set_success));
                    String newPwd = msg.getData().getString("newPass");
                    UserSession.getInstance().setPassword(ChangePasswordActivity.this, newPwd);
                    finish();
                    break;
                // -1 covers both worker failures and a service -1; a missing message falls back to
                // the bad-server text.
                case -1:
                    String msgStr = result.getMsg();
                    if (msgStr == null) {
                        msgStr = ChangePasswordActivity.this.getString(R.string.common_bad_server);
                    }
                    ToastUtil.show(ChangePasswordActivity.this, msgStr);
                    break;
                // -5 is handed to showTokenError; any other status is dropped without a message.
                case -5:
                    showTokenError();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the Umeng analytics agent.
        MobclickAgent.onPause(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-reads all three inputs whichever one changed, trimming spaces first.
        oldPassword = oldPasswordInput.getText().toString().trim();
        newPassword = newPasswordInput.getText().toString().trim();
        confirmPassword = confirmPasswordInput.getText().toString().trim();
        // Each value must be 6 to 50 characters inclusive; for example "abc123" (6) and a
        // 50-character entry pass, while 5 or 51 characters disable the button and restore the
        // pressed-style background.
        if (oldPassword.length() < 6 || oldPassword.length() > 50
                || newPassword.length() < 6 || newPassword.length() > 50
                || confirmPassword.length() < 6 || confirmPassword.length() > 50) {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.shape_round_coner_green_pressed);
        } else {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.shape_round_coner_green);
        }
    }
}
