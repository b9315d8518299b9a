/*
 * Binds a new email and password to the current account, starting from the original mail and
 * password passed in the intent. One TextWatcher keeps mNewAccount and mNewPwd in step with both
 * fields and enables the next button only when their lengths fit. The button checks the address
 * format, then sends old and new credentials to the BindEmail endpoint on AsyncExecutor. The
 * worker posts the server status and message to handler, which closes the progress view,
 * re-enables the button and either stores the new login and finishes or shows a toast. The
 * bind_from_position extra picks the action bar layout and whether success returns RESULT_OK.
 */
package in.eltedor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.aop.ViewOnClickListenerAspectj;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.ServiceData;
import in.eltedor.view.AppMessage;
import in.eltedor.common.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * @描述 绑定邮箱
 */
public class BindEmailAty extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key for the account's current mail, sent as openId; the screen closes if it is
     * missing or empty.
     */
    public static final String EXTRA_ORIGIN_MAIL = "origin_mail";

    /**
     * Intent key for the current password, sent as password; it is required like the mail.
     */
    public static final String EXTRA_ORIGIN_PWD = "origin_pwd";

    /**
     * Intent key for the entry point; 2 selects the back-arrow layout, and any other value or a
     * missing key selects the skip layout.
     */
    public static final String EXTRA_BIND_FROM_POSITION = "bind_from_position";

    private EditText mEmailEditText;

    private EditText mEmailPwdEditText;

    private TextView mTitleTextView;

    private String mOriginEmail;

    private String mOriginPwd;

    /**
     * Written only by mWatcher and read on the worker thread when the request is built.
     */
    private String mNewAccount;

    /**
     * Trimmed password from the second field; mWatcher enables submit only for 6 to 50 characters.
     */
    private String mNewPwd;

    private Button mNextBtn;

    /**
     * 2 shows back arrow and title and reports RESULT_OK on success; other values show the skip
     * text and the safety hint.
     */
    private int mBindFromPosition;

    private AppMessage appMessage;

    private TextView mRightRightTextView;

    private View mBackImg;

    private View mHintForSafe;

    private int mFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_bind_email);
        initViews();
        initListeners();
        applyIntentExtras();
    }

    private void initViews() {
        mBackImg = findViewById(R.id.actionbar_back_btn);
        mRightRightTextView = (TextView) findViewById(R.id.action_bar_right);
        mTitleTextView = (TextView) findViewById(R.id.actionbar_title);
        mHintForSafe = findViewById(R.id.bind_for_safe);

        mNextBtn = (Button) findViewById(R.id.id_btn_binding);
        mEmailEditText = (EditText) findViewById(R.id.id_tv_binding_email);
        mEmailPwdEditText = (EditText) findViewById(R.id.id_tv_email_pwd);
        //  刚开始没有内容，设置下一步灰色不可点击
        mNextBtn.setBackgroundResource(R.drawable.shape_round_coner_green_pressed);
        mNextBtn.setClickable(false);
        appMessage = new AppMessage();
        VpnUtils.applyPasswordMask(mEmailPwdEditText);
    }

    private void initListeners() {
        // One watcher on both fields, so any edit re-reads both values and rechecks the button
        // state.
        mEmailEditText.addTextChangedListener(mWatcher);
        mEmailPwdEditText.addTextChangedListener(mWatcher);
        mRightRightTextView.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mRightRightTextView.setOnClickListener(this);
    }

    private void applyIntentExtras() {
        Intent intent = getIntent();
        mOriginEmail = intent.getStringExtra(EXTRA_ORIGIN_MAIL);
        mOriginPwd = intent.getStringExtra(EXTRA_ORIGIN_PWD);
        mBindFromPosition = intent.getIntExtra(EXTRA_BIND_FROM_POSITION, 1);
        // submitBinding needs both originals, so the activity is finished when either one is
        // missing or empty.
        if (TextUtils.isEmpty(mOriginEmail) || TextUtils.isEmpty(mOriginPwd)) {
            finish();
        }
        if (mBindFromPosition == 2) {
            mBackImg.setVisibility(View.VISIBLE);
            mBackImg.setOnClickListener(this);
            mRightRightTextView.setVisibility(View.INVISIBLE);
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(getString(R.string.bind_email_title));
            mHintForSafe.setVisibility(View.INVISIBLE);
        } else {
            mBackImg.setVisibility(View.INVISIBLE);
            mRightRightTextView.setVisibility(View.VISIBLE);
            mRightRightTextView.setTextColor(ContextCompat.getColor(this, R.color.cl2fc78e));
            mRightRightTextView.setText(getString(R.string.bind_mail_skip));
            mRightRightTextView.setOnClickListener(this);
            mTitleTextView.setVisibility(View.INVISIBLE);
            mHintForSafe.setVisibility(View.VISIBLE);
        }
    }

    private static JoinPoint.StaticPart onClickStaticPart = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("BindEmailAty.java", BindEmailAty.class);
        onClickStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "in.eltedor.ui.user.BindEmailAty", "android.view.View", "v", "", "void"), 126);
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            try {
                try {
                    switch (v.getId()) {
                        case R.id.id_btn_binding:
                            submitBinding();
                            break;
                        case R.id.actionbar_back_btn:
                        // The back arrow and the skip text both end the screen with
                        // RESULT_CANCELED.
                        case R.id.action_bar_right:
                            setResult(RESULT_CANCELED);
                            finish();
                            break;
                    }
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            } finally {
                com.sensorsdata.analytics.android.sdk.aop.ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private void submitBinding() {
        // mNewAccount comes from the watcher; a bad format only shows a toast and sends nothing,
        // leaving the button clickable.
        if (!VpnUtils.isValidEmail(mNewAccount)) {
            ToastUtil.showToast(this, R.string.user_regist_input_valid_email);
            return;
        }
        // The button stays disabled while the request runs, which blocks repeat submits; handler
        // re-enables it.
        mNextBtn.setClickable(false);
        appMessage.showProgress(this, getString(R.string.common_loading));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                // The map is built inside the worker, so it reads mNewAccount and mNewPwd as they
                // are when the task runs.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("openId", mOriginEmail);
                params.put("newAccount", mNewAccount);
                params.put("password", mOriginPwd);
                params.put("newPassword", mNewPwd);
                params.put("loginType", 4);
                params.put("lang", DeviceInfo.getLocale(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));

                ServiceApi api = new ServiceApi();
                ServiceData data = api.fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.BindEmail, params);

                Message msg = handler.obtainMessage();
                // A null reply becomes 4097, which handler treats as a network failure; otherwise
                // the server status becomes what and its message becomes obj.
                if(data != null) {
                    msg.what = data.getStatus();
                    msg.obj = data.getMsg();
                } else {
                    msg.what = 4097;
                }

                handler.sendMessage(msg);

            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Progress closes and the button is re-enabled before the switch, for every outcome.
            appMessage.cancelProgress();
            mNextBtn.setClickable(true);
            switch (msg.what) {
                case 1:
                    // Status 1 stores the new email and password as the saved login before the
                    // screen finishes.
                    UserSession.getInstance().setSavedUserName(getApplicationContext(), mNewAccount);
                    UserSession.getInstance().setSavedPassword(getApplicationContext(), mNewPwd);
                    // Only position-2 callers get RESULT_OK; others finish with the activity's
                    // default result, RESULT_CANCELED.
                    if (mBindFromPosition == 2) {
                        setResult(RESULT_OK);
                    }
                    finish();
                    break;

                case 4097:
                    ToastUtil.showToast(getApplicationContext(), R.string.common_bad_net);
                    break;

                default:
                    // Any other status, including 0 and negatives, shows the server's message as
                    // an error toast.
                    ToastUtil.showError(getApplicationContext(), (String)msg.obj);
                    break;
            }
            return true;
        }
    });

    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both values are trimmed, so a password of "abc12" (5 characters) keeps the button
            // disabled, while "abc123" with any non-empty account enables it.
            mNewPwd = mEmailPwdEditText.getText().toString().trim();
            mNewAccount = mEmailEditText.getText().toString().trim();

            if((mNewAccount.length() >= 1) && (mNewPwd.length() >= 6)
                    && (mNewPwd.length() <= 50)) {
                mNextBtn.setBackgroundResource(R.drawable.selector_login_round_corner);
                mNextBtn.setClickable(true);
            } else {
                mNextBtn.setBackgroundResource(R.drawable.shape_round_coner_green_pressed);
                mNextBtn.setClickable(false);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press records RESULT_CANCELED, as the back arrow and skip do, then leaves default
        // handling to close the screen.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
