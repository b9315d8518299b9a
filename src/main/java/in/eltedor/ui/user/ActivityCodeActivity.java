/*
 * Lets a signed-in user redeem an event code typed into one field and shows what it yields. Typing
 * toggles the submit button, and a click checks login, hides the keyboard and calls redeemCode,
 * which starts an ad load, builds the request map and runs the network call on AsyncExecutor. The
 * worker turns the reply into a Message whose obj is a ServiceData and whose what is the status,
 * or -1 for mapped errors and failures. It posts that Message to handler, which closes the
 * progress view and shows a reward dialog, an error dialog, a toast or the token error. The
 * Facebook and Twitter icons open external pages through a VIEW intent.
 */
package in.eltedor.ui.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.aop.ViewOnClickListenerAspectj;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.ad.manager.AdDataManager;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UserSession;
import in.eltedor.entity.Coupon;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.view.RewardDialog;
import in.eltedor.view.SweetAlert.CommonDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * @Purpose 活动兑换码
 */
public class ActivityCodeActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private TextView titleView;
    private LinearLayout backLayout;
    private EditText codeInput;
    private Button submitButton;
    private ImageView facebookIcon;
    private ImageView twitterIcon;
    /**
     * Created on the first redeemCode call and reused on later submits; handler cancels its
     * progress view when each reply arrives.
     */
    private AppMessage appMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        initViews();
        initListeners();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.actionbar_title);
        if (titleView != null) {
            titleView.setText(R.string.activity_code);
        }
        backLayout = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        codeInput = (EditText) findViewById(R.id.activity_code_et);
        submitButton = (Button) findViewById(R.id.activity_code_btn);
        facebookIcon = (ImageView) findViewById(R.id.activity_code_jump_facebook);
        twitterIcon = (ImageView) findViewById(R.id.activity_code_jump_twitter);
    }

    private void initListeners() {
        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // setOnClickListener marks a view clickable, so this call must come after it to keep
        // submit disabled until afterTextChanged sees a non-empty code.
        submitButton.setClickable(false);
        facebookIcon.setOnClickListener(this);
        twitterIcon.setOnClickListener(this);
        codeInput.addTextChangedListener(this);
    }

    /**
     * Describes onClick for the analytics click aspect; it is filled once when the class loads and
     * used to build each click's JoinPoint.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ActivityCodeActivity.java", ActivityCodeActivity.class);
        onClickStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "in.eltedor.ui.user.ActivityCodeActivity", "android.view.View", "v", "", "void"), 88);
    }

    @Override
    public void onClick(View v) {
        try {
            // The join point carries this activity and the clicked view; the finally blocks hand
            // it to the click aspect, so the click is reported even when a branch throws.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            try {
                try {
                    switch (v.getId()) {
                        case R.id.actionbar_back_btn:
                            finish();
                            break;
                        case R.id.activity_code_btn:
                            // A user who is not logged in gets the login screen instead and the
                            // code is not sent; submit must be tapped again afterwards.
                            if (LoginUtil.isLoggedIn(this)) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The keyboard is hidden only while an input method is active,
                                // before the request starts.
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                                }
                                // The code is trimmed the same way afterTextChanged trims it, so "
                                // AB12 " is sent as "AB12".
                                redeemCode(codeInput.getText().toString().trim());
                            } else {
                                startActivity(new Intent(this, LoginActivity.class));
                            }
                            break;
                        case R.id.activity_code_jump_facebook:
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://facebook.example/app-page/")));
                            break;
                        case R.id.activity_code_jump_twitter:
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.example/app-page")));
                            break;
                    }
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            } finally {
                com.sensorsdata.analytics.android.sdk.aop.ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            // Any throwable from a branch or the aspect leaves through rethrow unchanged, not
            // wrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Shows progress, starts loading the one ad unit listed here, then sends the code to the
     * Convert endpoint on a worker thread; the outcome reaches the UI only through handler.
     */
    private void redeemCode(String code) {
        if (appMessage == null) {
            appMessage = new AppMessage();
        }
        appMessage.showProgress(this, getString(R.string.common_loading));
        AdDataManager adDataManager = new AdDataManager(this.getApplicationContext());
        List<Integer> integers = new ArrayList<>();
        integers.add(2300);
        adDataManager.setAdUnitIds(integers);
        adDataManager.loadAds();
        // Built on the calling thread and only read by the worker, which captures it as a final
        // local.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", UserSession.getInstance().getUserId(this));
        params.put("token", UserSession.getInstance().getToken(this));
        params.put("activeSn", code);
        params.put("time", DeviceInfo.getTimestamp());
        params.put("lang", DeviceInfo.getLocale(this));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                ServiceData result = null;
                // The message is obtained before the call so the finally block can post it on
                // success, on a null reply and on an exception alike; handler then closes the
                // progress view in each case.
                Message msg = handler.obtainMessage();
                try {
                    ServiceApi api = new ServiceApi();
                    result = api.fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.Convert, params);
                    if (result != null) {
                        // The server status becomes msg.what; other negative codes than -5 are sent
                        // as -1 with their mapped text, and the handler acts on 1, 0, -1 and -5.
                        int status = result.getStatus();
                        if (status < 0 && status != -5) {
                            result.setMsg(getErrorMessage(status, result.getMsg()));
                            msg.what = -1;
                        } else {
                            msg.what = status;
                        }
                    } else {
                        // A null reply is treated like a network failure: what -1 with the bad-net
                        // text, so the error dialog shows it.
                        result = new ServiceData();
                        result.setMsg(getString(R.string.common_bad_net));
                        msg.what = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions from the request are reported the same way as a null reply.
                    result = new ServiceData();
                    result.setMsg(getString(R.string.common_bad_net));
                    msg.what = -1;
                } finally {
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Built as a field, so it binds to the looper of the thread constructing the activity, the
     * main thread, where handleMessage may safely touch views and dialogs.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ServiceData result = (ServiceData) msg.obj;
            LogUtil.logInfo(tag, "msg what === " + msg.what);
            // Progress is closed before the switch, so it also disappears for statuses the switch
            // ignores, such as 2.
            appMessage.cancelProgress();
            switch (msg.what) {
                case 1:
                    // Status 1 shows the coupons from the reply fields; a null or empty list shows
                    // nothing.
                    List<Coupon> rewardData = result.getFields().getCoupons();
                    if (rewardData != null && rewardData.size() > 0) {
                        new RewardDialog(ActivityCodeActivity.this)
                                .setRewardData(rewardData)
                                .setType(RewardDialog.DialogType.TYPE_EVENT_CODE)
                                .show();
                    }
                    break;
                case -1:
                    // The fallback text is used only when obj has no message; the worker's own
                    // failure paths always set one.
                    String errMsg = getString(R.string.common_bad_server);
                    if (result.getMsg() != null) {
                        errMsg = result.getMsg();
                    }
                    CommonDlg dlg = new CommonDlg(ActivityCodeActivity.this);
                    dlg.setContentText(errMsg)
                            .setConfirmText(getString(R.string.line_guide_konw))
                            .setSureClickListener(new CommonDlg.onSureClickListener() {
                                @Override
                                public void onSure(String tag) {
                                }
                            })
                            .show();
                    break;
                case 0:
                    // Status 0 is shown as a generic server error toast rather than a dialog.
                    ToastUtil.showToast(ActivityCodeActivity.this, getString(R.string.common_bad_server));
                    break;
                case -5:
                    // Status -5, passed through unmapped by the worker, is left to showTokenError.
                    showTokenError();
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces known negative statuses with local strings and otherwise returns the server text
     * unchanged; for example -1612 and -1613 both give activity_code_no_extra_code, while an
     * unlisted -1700 returns errMsg as passed in.
     */
    private String getErrorMessage(int msgCode, String errMsg) {
        switch (msgCode) {
            case -1613:
            case -1612:
                errMsg = getString(R.string.activity_code_no_extra_code);
                break;
            case -1611:
            case -1607:
                errMsg = getString(R.string.activity_code_invalid_code);
                break;
            case -1608:
                errMsg = getString(R.string.activity_code_activity_end);
                break;
            case -1614:
                errMsg = getString(R.string.activity_code_already_receive);
                break;
        }
        return errMsg;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field rather than s; both hold the same text here.
        String code = codeInput.getText().toString().trim();
        // Length is taken after trimming, so "   " counts 0 and leaves submit unclickable with the
        // grey shape, while "A" makes it clickable with the green selector.
        if (code.length() < 1) {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.shape_round_no_click_button);
        } else {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.selector_round_green_button);
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
