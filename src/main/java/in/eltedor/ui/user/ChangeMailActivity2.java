/*
 * Lets a signed-in user change the e-mail that serves as their account name. Text watchers on the
 * three inputs enable the confirm button once each has enough characters, and a click validates
 * the addresses and sends the request on a background executor. The worker posts one Message to
 * the handler field, whose callback closes the progress dialog and re-enables the button. On
 * status 1 it stores the new mail and password in UserSession and finishes. newMail, confirmMail
 * and password are shared fields, refreshed on every text change and read by both the click and
 * the request.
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
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.ServiceData;
import in.eltedor.view.AppMessage;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.ServiceApi;

import java.util.HashMap;
import java.util.Map;

public class ChangeMailActivity2 extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Built with the looper of the thread that constructs the activity, so this callback runs
     * there and not on the worker. msg.what carries the status, and msg.obj always holds a
     * ServiceData because the worker fills it in on every path.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ServiceData serviceData = (ServiceData) msg.obj;
            // submitChange creates progressDialog before any message can be sent, so it exists
            // here.
            progressDialog.cancelProgress();
            confirmButton.setClickable(true);
            switch (msg.what) {
                case 1:
                    ToastUtil.show(ChangeMailActivity2.this, getString(R.string.change_mail_success));
                    // Status 1 means success: the saved credentials are replaced, with the new
                    // mail stored as the user name.
                    UserSession.getInstance().setSavedUserName(ChangeMailActivity2.this, newMail);
                    UserSession.getInstance().setSavedPassword(getApplicationContext(), password);
                    finish();
                    break;
                // The worker sets -1 for a null reply or an exception, with the bad-network text
                // as message, so the bad-server text appears only when a -1 reply from the server
                // has no message.
                case -1:
                    if (serviceData.getMsg() == null) {
                        ToastUtil.show(ChangeMailActivity2.this, getString(R.string
                                .common_bad_server));
                    } else {
                        ToastUtil.show(ChangeMailActivity2.this, serviceData.getMsg());
                    }
                    break;
                // Any other status shows the server's message as it is.
                default:
                    ToastUtil.show(getApplicationContext(), serviceData.getMsg());
                    break;
            }
            return true;
        }
    });

    private LinearLayout backButton;
    private TextView titleView;
    private EditText newMailInput;
    private EditText confirmMailInput;
    private EditText passwordInput;
    private Button confirmButton;
    private AppMessage progressDialog;
    private String newMail;
    private String confirmMail;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mail2);
        bindViews();
        setListeners();
        setTitle();
    }

    private void bindViews() {
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        newMailInput = (EditText) findViewById(R.id.change_mail_account1);
        confirmMailInput = (EditText) findViewById(R.id.change_mail_account2);
        passwordInput = (EditText) findViewById(R.id.change_mail_pass_et);
        confirmButton = (Button) findViewById(R.id.change_mail_ok_btn);
        VpnUtils.applyPasswordMask(passwordInput);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The button stays disabled until afterTextChanged sees long enough inputs.
        confirmButton.setClickable(false);
        newMailInput.addTextChangedListener(this);
        confirmMailInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
    }

    private void setTitle() {
        titleView.setText(R.string.account_change_mail);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.change_mail_ok_btn:
                // Checks run in order: entries must match, be valid addresses and differ from the
                // current account name; the first failure shows a toast and returns, leaving the
                // button enabled.
                if (!TextUtils.equals(newMail, confirmMail)) {
                    ToastUtil.show(this, R.string.change_mail_input_differ);
                    return;
                }
                if (!VpnUtils.isValidEmail(newMail) || !VpnUtils.isValidEmail(confirmMail)) {
                    ToastUtil.show(this, R.string.change_mail_input_no_mail);
                    return;
                }
                String email = UserSession.getInstance().getUserName(this);
                if (TextUtils.equals(newMail, email) || TextUtils.equals(confirmMail, email)) {
                    ToastUtil.show(this, this.getString(R.string.coupon_err_input_yourself));
                    return;
                }
                // Disabled so a second tap cannot send a duplicate request; the handler enables it
                // again when the reply arrives.
                confirmButton.setClickable(false);
                submitChange();
                break;
            default:
                break;
        }
    }

    /**
     * 提交邮箱更改
     */
    private void submitChange() {
        if (progressDialog == null) {
            progressDialog = new AppMessage();
        }
        progressDialog.showProgress(this, getString(R.string.common_loading));
        // Sends the password, the saved login name as openId, the new account, login type 4, the
        // session token, the user id and the device locale.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("password", password);

        String name = VpnUtils.getStringPref(this, "login_user_name", "");
        params.put("openId", name);
        params.put("newAccount", newMail);
        params.put("loginType", 4);
        params.put("token", UserSession.getInstance().getToken(this));
        params.put("userId", UserSession.getInstance().getUserId(this));
        params.put("lang", DeviceInfo.getLocale(getApplicationContext()));

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                ServiceData serviceData = null;
                // A thrown exception or a null reply becomes a ServiceData with the bad-network
                // message and status -1, and the finally block sends exactly one message in every
                // case.
                try {
                    serviceData = new ServiceApi().fetchServiceData(getApplicationContext(),
                            ServicePath.UrlTypeEnum.ChangeEmail, params);
                    if (serviceData != null) {
                        message.what = serviceData.getStatus();
                    } else {
                        serviceData = new ServiceData();
                        serviceData.setMsg(getString(R.string.common_bad_net));
                        message.what = -1;
                    }
                } catch (Exception e) {
                    serviceData = new ServiceData();
                    serviceData.setMsg(getString(R.string.common_bad_net));
                    message.what = -1;
                } finally {
                    message.obj = serviceData;
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // All three fields are read again and trimmed on each edit of any input, so the click sees
        // the latest values.
        newMail = newMailInput.getText().toString().trim();
        confirmMail = confirmMailInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        if (newMail.length() > 1 && confirmMail.length() > 1 && password.length() >= 6) {
            confirmButton.setClickable(true);
            confirmButton.setBackgroundResource(R.drawable.selector_round_green_button);
        } else {
            confirmButton.setClickable(false);
            confirmButton.setBackgroundResource(R.drawable.shape_round_no_click_button);
        }
    }
}
