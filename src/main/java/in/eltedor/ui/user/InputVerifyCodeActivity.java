/*
 * Lets the user set a new password with the code sent to the address in the "UserEmailName" extra.
 * On open it binds the shared SmsCodeCountdown to the retry button and code field and starts it.
 * The retry button sends the ForgetPassword request again and restarts the countdown on success. A
 * text watcher copies the three fields into code, newPassword and confirmPassword and enables
 * submit only when their lengths fit. Submit checks that the passwords match, sends
 * ForgetUpdatePassword off the main thread, and resetHandler opens the login screen on status 1.
 */
package in.eltedor.ui.user;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.SmsCodeCountdown;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.ServiceApi;

import java.util.HashMap;
import java.util.Map;

public class InputVerifyCodeActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	
	private TextView emailTextView;
	private Button retrieveCodeButton;
	private EditText codeEdit;
	private Button submitButton;
	private AppMessage appMessage;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	/**
	 * email comes from the intent extra and is sent as openId by both requests; code is refreshed
	 * by afterTextChanged.
	 */
	private String email, code;
	private String newPassword;
	private String confirmPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_verifycode);
		initViews();
	}
	
	private void initViews() {
		Intent intent = getIntent();
		email = intent.getStringExtra("UserEmailName");
		emailTextView = (TextView) findViewById(R.id.id_tv_email_name);
		retrieveCodeButton = (Button) findViewById(R.id.id_btn_retrieve_verify_code);
		codeEdit = (EditText) findViewById(R.id.id_et_verify_code);
		submitButton = (Button) findViewById(R.id.id_btn_submit_code);
		newPwdEdit = (EditText) findViewById(R.id.id_et_new_pwd_a);
		confirmPwdEdit = (EditText) findViewById(R.id.id_et_new_pwd_b);
		((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.user_forget_pwd_set_new));
		emailTextView.setText(email);
		VpnUtils.applyPasswordMask(newPwdEdit);
		VpnUtils.applyPasswordMask(confirmPwdEdit);
		findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
		retrieveCodeButton.setOnClickListener(this);
		// Must follow setOnClickListener, which makes the view clickable. Nothing in this class
		// sets it clickable again.
		retrieveCodeButton.setClickable(false);
		submitButton.setOnClickListener(this);
		codeEdit.addTextChangedListener(this);
		newPwdEdit.addTextChangedListener(this);
		confirmPwdEdit.addTextChangedListener(this);
		submitButton.setBackgroundResource(R.drawable.shape_round_coner_green_pressed);
		// Same ordering reason as the retry button; afterTextChanged makes submit clickable when
		// the field lengths fit.
		submitButton.setClickable(false);
		// The countdown instance is shared, so its running state is also what
		// ForgetPasswordActivity checks before sending another request.
		SmsCodeCountdown countdown = SmsCodeCountdown.getInstance(this);
		countdown.bindViews(retrieveCodeButton, codeEdit);
		countdown.setLabels(getString(R.string.common_retry), getString(R.string.common_retry));
		countdown.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back_btn:
				finish();
				break;
			case R.id.id_btn_submit_code:
				submitNewPassword();
				break;
			case R.id.id_btn_retrieve_verify_code:
				requestVerifyCode();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Submit only becomes clickable in afterTextChanged after both password strings are set, so
	 * they are non-null here. The comparison uses trimmed values, so "abc123 " and "abc123" match.
	 */
	private void submitNewPassword() {
		if(!confirmPassword.equals(newPassword)){
			ToastUtil.show(this, getString(R.string.user_set_new_pwd_not_consistent));
			return;
		}
		if (appMessage == null) {
			appMessage = new AppMessage();
		}
		appMessage.showProgress(this, getString(R.string.common_loading));
		// Sends the email, code, new password and locale; the result returns through resetHandler,
		// and a null response becomes status 256.
		AsyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("openId", email);
				map.put("verificationCode", code);
				map.put("newPassword", newPassword);
				map.put("lang", DeviceInfo.getLocale(getApplicationContext()));
				ServiceData data = new ServiceApi().fetchServiceData(getApplicationContext(),
						ServicePath.UrlTypeEnum.ForgetUpdatePassword, map);
				Message msg = resetHandler.obtainMessage();
				if (data != null) {
					msg.what = data.getStatus();
					msg.obj = data.getMsg();
				} else {
					msg.what = 256;
				}

				resetHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Repeats the ForgetPassword request for the same email to get a fresh code; codeHandler
	 * handles the result on the main thread.
	 */
	private void requestVerifyCode() {
		if (appMessage == null) {
			appMessage = new AppMessage();
		}
		appMessage.showProgress(this, getString(R.string.common_loading));
		AsyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("openId", email);
				map.put("lang", DeviceInfo.getLocale(getApplicationContext()));
				ServiceData data = new ServiceApi().fetchServiceData(getApplicationContext(),
						ServicePath.UrlTypeEnum.ForgetPassword, map);
				Message msg = codeHandler.obtainMessage();
				if (data != null) {
					msg.what = data.getStatus();
					msg.obj = data.getMsg();
				} else {
					msg.what = 256;
				}

				codeHandler.sendMessage(msg);
			}
		});
	}
	
	// status -1: request refused, 1: code sent, 256: no response from the server
	@SuppressLint("HandlerLeak")
	private Handler codeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (appMessage != null) {
				appMessage.cancelProgress();
			}
			// Statuses outside -1, 1 and 256 only dismiss the progress dialog.
			switch (msg.what) {
				case -1:
					String failJson = (String) msg.obj;
					if (!TextUtils.isEmpty(failJson)) {
						ToastUtil.show(InputVerifyCodeActivity.this, failJson);
					} else {
						ToastUtil.show(InputVerifyCodeActivity.this, getString(R.string.common_bad_server));
					}
					break;
				case 1:
					// Greys the retry button and blocks clicks while the restarted countdown runs.
					retrieveCodeButton.setTextColor(getResources().getColor(R.color.cla6a7a6));
					retrieveCodeButton.setClickable(false);
					SmsCodeCountdown countdown = SmsCodeCountdown.getInstance(InputVerifyCodeActivity.this);
					// Same binding and labels as initViews, so the restarted countdown drives this
					// screen's retry button and code field.
					countdown.bindViews(retrieveCodeButton, codeEdit);
					countdown.setLabels(getString(R.string.common_retry), getString(R.string.common_retry));
					countdown.start();
					
					break;
				case 256:
					ToastUtil.show(InputVerifyCodeActivity.this, getString(R.string.common_bad_net));
					break;
				default:
					break;
			}

			return true;
		}
	});
	
	/**
	 * Every status except 1 is a failure here, including 256. An empty server message shows the
	 * network-error text.
	 */
	@SuppressLint("HandlerLeak")
	Handler resetHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (appMessage != null) {
				appMessage.cancelProgress();
			}
			if (msg.what == 1) {
				ToastUtil.show(getApplicationContext(), getString(R.string.user_set_new_pwd_set_success));
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				// CLEAR_TOP closes the activities above an existing LoginActivity in the task,
				// including this screen, if one is there.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				String failJson = (String) msg.obj;
				if (!TextUtils.isEmpty(failJson)) {
					ToastUtil.show(getApplicationContext(), failJson);
				} else {
					ToastUtil.show(getApplicationContext(), getString(R.string.common_bad_net));
				}
			}
		};
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// All three fields share this watcher, so every edit re-reads all three.
		code = codeEdit.getText().toString().trim();
		newPassword = newPwdEdit.getText().toString().trim();
		confirmPassword = confirmPwdEdit.getText().toString().trim();
		// Submit is enabled only when the code is exactly 4 characters and both passwords are 6 to
		// 50 characters after trimming. For example, code "123" or a 5-character password keeps it
		// disabled. Matching is checked on click.
		if (code.length() != 4  || newPassword.length() < 6  || newPassword.length() > 50 || confirmPassword.length() < 6 || confirmPassword.length() > 50) {
			submitButton.setBackgroundResource(R.drawable.shape_round_coner_green_pressed);
			submitButton.setClickable(false);
		} else {
			submitButton.setBackgroundResource(R.drawable.selector_login_round_corner);
			submitButton.setClickable(true);
		}
	}
}
