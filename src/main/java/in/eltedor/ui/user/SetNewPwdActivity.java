/*
 * Lets the user set a new password after entering a verification code, using the code and the
 * phone number or email passed in through the launching Intent. One TextWatcher serves both
 * password fields and enables the submit button only while both are 6 to 50 characters long. On
 * submit, the two entries must match; the request then runs on a background task. The result goes
 * back through messageHandler, which opens the login screen on success or shows an error toast.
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
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.common.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @Function：填写完验证码后的设置新密码界面
 */
public class SetNewPwdActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {

	// 从上一个activity传递来的验证码
	private String verifyCode;

	// 从上一个activity中传递来的用户手机号 或 邮箱
	private String userEmail;

	// 新密码
	private String newPwd;
	// 确认密码
	private String confirmPwd;
	private EditText newPwdField;
	private EditText confirmPwdField;

	private Button submitButton;
	private AppMessage progressMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new_pwd);
		initViews();

	}

	private void initViews() {

		Intent intent = getIntent();
		if (intent != null) {
			verifyCode = intent.getStringExtra("VerifyCode");
			userEmail = intent.getStringExtra("UserEmailName");
		} else {
			finish();
		}

		TextView hdTitle = (TextView) findViewById(R.id.actionbar_title);
		hdTitle.setText(getString(R.string.user_set_new_pwd_title));

		newPwdField = (EditText) findViewById(R.id.id_et_set_new_pass_a);
		confirmPwdField = (EditText) findViewById(R.id.id_et_set_new_pass_b);
		submitButton = (Button) findViewById(R.id.id_btn_set_new_pwd);
		VpnUtils.applyPasswordMask(newPwdField);
		VpnUtils.applyPasswordMask(confirmPwdField);

		// 绑定事件监听器
		findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
		newPwdField.addTextChangedListener(this);
		confirmPwdField.addTextChangedListener(this);
		submitButton.setOnClickListener(this);

		// The button starts disabled because both fields are empty. This must come after
		// setOnClickListener, since Android makes a view clickable when a click listener is set.
		submitButton.setClickable(false);
		submitButton.setBackgroundResource(R.drawable.shape_luncher_unclickable_btn);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_back_btn:
			finish();
			break;
		case R.id.id_btn_set_new_pwd:
			submitNewPassword();
			break;
		}

	}

	/**
	 * 提交新密码请求
	 */
	private void submitNewPassword() {

		// newPwd and confirmPwd are only assigned in afterTextChanged, so this relies on the
		// button being enabled only after text was typed. The values are trimmed, so "abc123 " and
		// "abc123" count as equal.
		if (!confirmPwd.equals(newPwd)) {
			ToastUtil.showToast(this, getString(R.string.user_set_new_pwd_not_consistent));
		} else {
			if (progressMessage == null)
				progressMessage = new AppMessage();
			progressMessage.showProgress(this, getString(R.string.common_loading));

			// The service call runs off the main thread. The fields are read when the task runs,
			// not when the button was pressed.
			AsyncExecutor.execute3(new Runnable() {
				@Override
				public void run() {
					Map<String, Object> pms = new HashMap<String, Object>();
					pms.put("openId", userEmail);
					pms.put("verificationCode", verifyCode);

					pms.put("newPassword", newPwd);
					pms.put("lang", DeviceInfo.getLocale(getApplicationContext()));

					ServiceApi serviceApi = new ServiceApi();
					// 提交新密码
					ServiceData serviceData = serviceApi.fetchServiceData(getApplicationContext(),
							ServicePath.UrlTypeEnum.ForgetUpdatePassword, pms);

					// The result is handed back through messageHandler so the UI is touched only
					// on the thread that owns the handler.
					Message message = messageHandler.obtainMessage();
					if (serviceData != null) {
						message.what = serviceData.getStatus();
						message.obj = serviceData.getMsg();
					} else {
						// 无服务返回数据, 按网络错误处理
						message.what = 256;
					}
					messageHandler.sendMessage(message);

				}
			});
		}
	}

	/**
	 * Handler
	 * response
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread creating the activity, which
		// is the main thread, so toasts and navigation here run on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressMessage != null)
				progressMessage.cancelProgress();
			// Status 1 is treated as success. Any other status, including the 256 set for a
			// missing response, is a failure.
			if (msg.what == 1) {
				// 设置新密码成功
                ToastUtil.showToast(SetNewPwdActivity.this, getString(R.string.user_set_new_pwd_set_success));
                Intent intent = new Intent(SetNewPwdActivity.this, LoginActivity.class);
                // CLEAR_TOP removes the activities above an existing LoginActivity, this one
                // included, so back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
			} else {
				// 操作失败
				String serviceMsg = (String) msg.obj;
				// The server's message is shown when present; otherwise a generic network error is
				// shown.
				if(!TextUtils.isEmpty(serviceMsg)){
					ToastUtil.showToast(getApplicationContext(), serviceMsg);
				}else{
					ToastUtil.showToast(SetNewPwdActivity.this, getString(R.string.common_bad_net));
				}
			}
		}
	};

	/**
	 * addTextChangedListener
	 *
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Both fields are re-read on any change because this single watcher is attached to both of
		// them.
		newPwd = newPwdField.getText().toString().trim();
		confirmPwd = confirmPwdField.getText().toString().trim();

		// Bounds apply after trimming. For example, "  abcde " trims to 5 characters and keeps the
		// button disabled, while "abcdef" (6) enables it.
		if (newPwd.length() >= 6 && newPwd.length() <= 50 && confirmPwd.length() >= 6
				&& confirmPwd.length() <= 50) {
			submitButton.setClickable(true);
			submitButton.setBackgroundResource(R.drawable.lancher_btn);
		} else {
			submitButton.setClickable(false);
			submitButton.setBackgroundResource(R.drawable.shape_luncher_unclickable_btn);
		}
	}
}
