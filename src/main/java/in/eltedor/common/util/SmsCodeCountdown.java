/*
 * Keeps one 60-second resend countdown for the whole app and drives whichever button and input are
 * currently bound. Callers bind views and labels, then call start. onTick rewrites the button text
 * once per second, and onFinish restores the finish label and makes the button clickable again.
 * The views are plain fields, so rebinding switches the target while the same timer keeps
 * counting, and isRunning tells a reopened screen whether it still has to wait.
 */
package in.eltedor.common.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;

/**
 * 验证码重新获取的倒计时（60秒），整个应用只有一个，离开页面后仍在计时，
 * 重新进入页面时绑定新的按钮即可继续显示
 */
public class SmsCodeCountdown {

    private static final String TAG = SmsCodeCountdown.class.getSimpleName();
    private static final long COUNTDOWN_MILLIS = 60 * 1000L;
    private static final long INTERVAL_MILLIS = 1000L;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static SmsCodeCountdown instance;

    private Button retryButton;
    private EditText codeEdit;
    private String tickLabel = "";
    private String finishLabel = "";
    private CountDownTimer timer;
    private boolean running;

    private SmsCodeCountdown() {
    }

    public static synchronized SmsCodeCountdown getInstance(Context context) {
        if (instance == null) {
            instance = new SmsCodeCountdown();
        }
        return instance;
    }

    /**
     * 绑定重新获取按钮与验证码输入框
     */
    public void bindViews(Button retryButton, EditText codeEdit) {
        this.retryButton = retryButton;
        this.codeEdit = codeEdit;
    }

    /**
     * @param tickLabel   计时中按钮上的文字，后面显示剩余秒数
     * @param finishLabel 计时结束后按钮上的文字
     */
    public void setLabels(String tickLabel, String finishLabel) {
        this.tickLabel = tickLabel;
        this.finishLabel = finishLabel;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 开始倒计时，计时中按钮不可点击，验证码输入框获得焦点
     */
    public void start() {
        if (timer != null) {
            // Cancelling first means a repeated start restarts the full 60 seconds, instead of
            // leaving two timers that both write to the button.
            timer.cancel();
        }
        running = true;
        if (retryButton != null) {
            retryButton.setClickable(false);
        }
        if (codeEdit != null) {
            codeEdit.requestFocus();
        }
        timer = new CountDownTimer(COUNTDOWN_MILLIS, INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (retryButton != null) {
                    // Integer division rounds the remaining time down; for example, 59800 ms shows
                    // tickLabel + "(59s)".
                    retryButton.setText(tickLabel + "(" + (millisUntilFinished / 1000) + "s)");
                }
            }

            @Override
            public void onFinish() {
                running = false;
                LogUtil.logError(TAG, "countdown finished");
                if (retryButton != null) {
                    retryButton.setText(finishLabel);
                    retryButton.setClickable(true);
                }
            }
        };
        timer.start();
    }
}
