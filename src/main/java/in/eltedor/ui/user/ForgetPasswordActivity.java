/*
 * Lets the user ask the server to start a password reset for an email address, then opens the
 * verification-code screen. Each edit of the email field refreshes the email field and toggles the
 * button. A click checks the address and runs the request on AsyncExecutor, and the result status
 * is posted to handler on the main thread. On status 1 the address is saved in a preference and
 * InputVerifyCodeActivity opens. While the shared SmsCodeCountdown is running, a click skips the
 * request and reopens that screen with the address last sent.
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
import in.eltedor.view.AppMessage;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.ServiceApi;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
	private Button forgetButton;
	private EditText emailEdit;
	private AppMessage appMessage;
	/**
	 * Current trimmed text of the email field, refreshed by afterTextChanged; read by the
	 * background request and by the success branch.
	 */
	private String email = "";
	/**
	 * Address the server last accepted. Reopening the code screen during the countdown uses this,
	 * so editing the field afterwards doesn't change which address the code screen shows.
	 */
	private String sentEmail = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.user_forget_pwd_title));
		forgetButton = (Button) findViewById(R.id.id_btn_forget_pwd);
		emailEdit = (EditText) findViewById(R.id.forget_mail_edt);
		findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
		forgetButton.setOnClickListener(this);
		emailEdit.addTextChangedListener(this);
		// The button starts looking disabled and unclickable; afterTextChanged enables it once the
		// field holds a non-space character.
		forgetButton.setBackgroundResource(R.drawable.shape_round_coner_green_pressed);
		// Must come after setOnClickListener, because setting a click listener makes a view
		// clickable again.
		forgetButton.setClickable(false);
		String savedEmail=VpnUtils.getStringPref(this, "forget_pwd_email_reqed", "");
		boolean isCounting=SmsCodeCountdown.getInstance(this).isRunning();
		// Restores the address only while a countdown from an earlier request still runs. setText
		// fires afterTextChanged, since the watcher is already attached, and that enables the
		// button.
		if (isCounting&&!TextUtils.isEmpty(savedEmail)){
			emailEdit.setText(savedEmail);
			email = savedEmail;
			sentEmail = savedEmail;
		}
	}

	// status 1: request accepted, 256: no response from the server
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Re-enables the button for every outcome, undoing the disable done in onClick before
			// the request.
			forgetButton.setClickable(true);
			forgetButton.setEnabled(true);
			if (appMessage != null) {
				appMessage.cancelProgress();
			}
			switch (msg.what) {
				case 1:
					// Records the accepted address so a later click during the countdown reopens
					// the code screen for it.
					sentEmail = email;
					VpnUtils.putStringPref(ForgetPasswordActivity.this,"forget_pwd_email_reqed",email);
					Intent inputIntent = new Intent(ForgetPasswordActivity.this, InputVerifyCodeActivity.class);
					inputIntent.putExtra("UserEmailName", email);
					// SINGLE_TOP reuses an InputVerifyCodeActivity already at the top instead of
					// stacking a second one.
					inputIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(inputIntent);
					break;
				case 256:
					ToastUtil.show(ForgetPasswordActivity.this, getString(R.string.common_bad_net));
					break;
				default:
					// Any other status shows the server's message from msg.obj, or a generic
					// server error when it is empty.
					String failJson = (String) msg.obj;
					if (!TextUtils.isEmpty(failJson)) {
						ToastUtil.show(ForgetPasswordActivity.this, failJson);
					} else {
						ToastUtil.show(ForgetPasswordActivity.this, getString(R.string.common_bad_server));
					}

					break;
			}

			return true;
		}
	});
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back_btn:
				finish();
				break;
			case R.id.id_btn_forget_pwd:
				// While the countdown runs, the click only reopens the code screen with sentEmail,
				// not the typed address, and sends no new request.
				boolean isCounting=SmsCodeCountdown.getInstance(ForgetPasswordActivity.this).isRunning();
				if (isCounting){
			    		Intent inputIntent = new Intent(ForgetPasswordActivity.this, InputVerifyCodeActivity.class);
			    		inputIntent.putExtra("UserEmailName", sentEmail);
			    		inputIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    		startActivity(inputIntent);
				}else {
					if (!VpnUtils.isValidEmail(email)) {
						ToastUtil.show(this, getString(R.string.user_regist_input_valid_email));
			    		return;
					}
					// Blocks repeat clicks until handler reports the result.
					forgetButton.setClickable(false);
					forgetButton.setEnabled(false);
					sendResetRequest();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows a progress dialog, then sends the email and device locale as a ForgetPassword call off
	 * the main thread. The result returns through handler so the views are only touched on the
	 * main thread. A null response becomes status 256.
	 */
	private void sendResetRequest() {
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
				Message msg = handler.obtainMessage();
				if (data != null) {
					msg.what = data.getStatus();
					msg.obj = data.getMsg();
				} else {
					msg.what = 256;
				}

				handler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops result messages already queued, so they don't reach the views after the activity
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		email = emailEdit.getText().toString().trim();
		// Only emptiness is checked here; onClick checks the format with VpnUtils.isValidEmail.
		if (email.length() >= 1) {
			forgetButton.setBackgroundResource(R.drawable.shape_round_coner_green);
			forgetButton.setClickable(true);
		} else {
			forgetButton.setBackgroundResource(R.drawable.shape_round_coner_green_pressed);
			forgetButton.setClickable(false);
		}
	}

}
