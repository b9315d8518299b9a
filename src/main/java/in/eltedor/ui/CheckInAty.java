/*
 * Drives a check-in screen. After confirming the user is logged in, it may show a third-party
 * banner ad that falls back to an in-house banner, then does one of three things: sends a check-in
 * request, shows a countdown to the next allowed check-in from stored preferences, or fetches the
 * check-in history. Network calls run as AsyncExecutor background tasks and post integer codes to
 * CheckInHandler, which switches panels through updateViewState, fills the progress bar and plays
 * the success animation. When the success animation ends it can start a reward query, whose result
 * reaches messageHandler. The `state` field is written by both UI code and background tasks, and
 * startProgress reads it to choose its text view and progress mode.
 */
package in.eltedor.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.ads.AdError;
import in.eltedor.ad.banner.BannerAdListener;
import in.eltedor.ad.banner.BannerInAdView;
import in.eltedor.ad.manager.AdDataManager;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.view.RewardDialog;
import in.eltedor.common.util.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @功能描述 : 签到活动界面
 */
public class CheckInAty extends BaseActivity implements View.OnClickListener {

    /**
     * Each value picks one panel in updateViewState. STATE_COUNTDOWN shows the result panel plus
     * the countdown container, not the countdown alone.
     */
    public static final int STATE_BAD_NET = 0; //网络不好
    public static final int STATE_WAIT = 1; //等待状态
    public static final int STATE_RESULT = 2; //签到结果，默认隐藏结果是否可见，而非倒计时
    public static final int STATE_DEFAULT = 3; //默认图片
    public static final int STATE_COUNTDOWN = 4; //倒计时
    private static final String TAG = CheckInAty.class.getSimpleName();

    private BannerInAdView inAdBanner;
    /**
     * Only the click callback does anything: it opens the clicked url through UrlRouter, passing
     * the same unit id 800 that initBanner sets and the banner's name.
     */
    private BannerAdListener bannerInListener = new BannerAdListener() {

        @Override
        public void onShowBanner(BannerInAdView bannerIn) {

        }

        @Override
        public void onAdLoaded(BannerInAdView bannerIn) {

        }

        @Override
        public void onLoggingImpression(BannerInAdView bannerIn) {

        }

        @Override
        public void onBannerDismissed(BannerInAdView bannerIn) {

        }

        @Override
        public void onAdClicked(BannerInAdView bannerIn, String url) {
            UrlRouter.openUrlWithStat(CheckInAty.this, url, 800, bannerIn.getName());
        }

        @Override
        public void onError(BannerInAdView bannerIn, AdError errorCode) {

        }

    }; //内部广告
    /**
     * Loaded only for non-VIP users who are not on a first start. onDestroy destroys it and sets
     * it to null.
     */
    private MoPubView bannerView; //外部广告
    private RelativeLayout adLayout;
    private TextView countdownView;
    private View badNetView;
    private View waitView;
    private View resultView;
    private ProgressBar progressBar;
    private View successView;
    private View colorfulView;
    private View defaultBgView;
    private View countdownContainer; //倒计时容器 包含进度条,背景图，签到文字
    private View retryView; //重试
    private TextView toGiftView; //定义送多少兑换券
    private TextView toGiftAView; //定义送多少兑换券
    private TextView giftProgressView; //多少个签到兑换一个
    private CountDownTimer countDownTimer;
    private CheckInHandler resultHandler;
    /**
     * True only when the "first_start" preference equals 1. A missing preference reads as 0, which
     * allows the external banner.
     */
    private boolean isFirstStart; //是否首次启动，如果是，则没有广告
    private AppMessage appMessage;

    /**
     * Written on the UI thread and also inside the background Runnables of the two request
     * methods. startProgress branches on its current value.
     */
    public int state = STATE_WAIT;
    /**
     * Keeps the platform and code from the start-load callback so that later load or failure
     * reports can reuse them.
     */
    private MoPubView.BannerAdListener bannerListener = new CheckInBannerListener();

    /**
     * Receives only the outcome of queryReward. It is created on the UI thread, so it runs there.
     * It dismisses the loading dialog before checking isFinishing, so the dialog never outlives
     * the request. Returning true marks each message as handled.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            appMessage.cancelProgress();
            if (!isFinishing()) {
                switch (msg.what) {
                    // queryReward passes any non-1 server status straight through as `what`, so a
                    // status of -5 lands here as a token error. Other statuses reach the default
                    // branch.
                    case -5:
                        showTokenError();
                        break;

                    case 1:
                        List list = (List) msg.obj;
                        // A missing or empty coupon list shows no dialog.
                        if (list != null && list.size() > 0) {
                            RewardDialog rewardDialog = new RewardDialog(CheckInAty.this);
                            rewardDialog.setRewardData(list).setType(RewardDialog.DialogType.TYPE_CHECK_IN).show();
                        }
                        break;

                    case 4097:
                        ToastUtil.show(getApplicationContext(), getString(R.string.common_bad_net));
                        break;

                    case 4098:
                        //没有奖励
                        break;

                    default:
                        // In this branch msg.obj holds the server's message string, which is shown
                        // as an error toast.
                        ToastUtil.showError(getApplicationContext(), (String) msg.obj);
                        break;
                }
            }

            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. initViews looks up every view and creates resultHandler, and both
        // initBanner and checkLoginAndAds depend on those fields being set.
        setContentView(R.layout.aty_check_in);
        initViews();
        initBanner();
        checkLoginAndAds();
    }

    private void initViews() {
        int firstStart = VpnUtils.getIntPref(getApplicationContext(), "first_start", 0);
        isFirstStart = (firstStart == 1);
        appMessage = new AppMessage();
        TextView textView = (TextView) findViewById(R.id.actionbar_title);
        adLayout = (RelativeLayout) findViewById(R.id.id_check_ad_rl);
        inAdBanner = (BannerInAdView) findViewById(R.id.check_in_banner_in);
        countdownView = (TextView) findViewById(R.id.id_check_in_countdown);
        badNetView = findViewById(R.id.id_check_in_bad_net_view);
        waitView = findViewById(R.id.id_check_in_wait_view);
        resultView = findViewById(R.id.id_check_in_result);
        progressBar = (ProgressBar) findViewById(R.id.id_check_in_progress);
        successView = findViewById(R.id.id_view_check_in_success);
        colorfulView = findViewById(R.id.id_check_in_colorful);
        defaultBgView = findViewById(R.id.id_check_in_default_bg);
        retryView = findViewById(R.id.id_check_in_retry);
        toGiftView = (TextView) findViewById(R.id.id_tv_check_in_to_gift);
        toGiftAView = (TextView) findViewById(R.id.id_tv_check_in_to_gift_a);
        giftProgressView = (TextView) findViewById(R.id.id_tv_get_gift_progress);
        countdownView = (TextView) findViewById(R.id.id_check_in_countdown);
        countdownContainer = findViewById(R.id.id_view_check_in_countdown);
        bannerView = (MoPubView) findViewById(R.id.id_check_banner);

        textView.setText(getString(R.string.check_in_title));
        // Sets a monospace digital font from assets so the ticking countdown digits keep a fixed
        // width.
        countdownView.setTypeface(Typeface.createFromAsset(getAssets(), "Digital-7Mono.TTF"));
        // Built on the UI thread, so results that background tasks post through it are handled
        // there. It must exist before any request starts.
        resultHandler = new CheckInHandler(this);
        // The retry view gets its click listener only when updateViewState shows the bad-net
        // panel.
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
    }

    private void initBanner() {
        inAdBanner.setAdUnitId(800);
        inAdBanner.setBannerAdInListener(bannerInListener);
    }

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
        // Cancelling the timer stops onTick and onFinish from writing to countdownView after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * If the user is not logged in, the login screen opens and this activity finishes, so no
     * check-in runs. If logged in, the ad decision runs first and startCheckIn follows in both
     * branches.
     */
    private void checkLoginAndAds() { //1、判断是否已登录，2、是否是vip
        //如果是没有登录，则跳到登录界面
        if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            LoginActivity.launch(this, "tab_login");
            finish();
        } else {
            if (!UserSession.getInstance().isVip(getApplicationContext()) && !isFirstStart) {
                adLayout.setVisibility(View.VISIBLE);
                // The listener is attached before loadAd so that the start-load, loaded and failed
                // callbacks are all received.
                bannerView.setBannerAdListener(bannerListener);
                bannerView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
                bannerView.loadAd();
                LogUtil.logError(TAG, "加载横幅广告");
            } else {
                adLayout.setVisibility(View.GONE);
            }
            startCheckIn();
        }

    }

    //开始签到界面
    private void startCheckIn() {
        // The wait panel is shown right away while the code decides which path to take. Two of the
        // paths leave it visible until a background result arrives.
        state = STATE_WAIT;
        updateViewState(state);
        if (LoginUtil.isLoggedIn(getApplicationContext())) {
            //若最近一次签到失败或者已到签到时间，则需要重新签到，否则不需要
            if (VpnUtils.isCheckDue(getApplicationContext())) {
                //需要重新签到
                LogUtil.logError(TAG, "可签到");
                // If a check-in is due, it requests one. Otherwise, with valid local progress it
                // shows the countdown from stored data without a network call. Otherwise it
                // fetches the history to rebuild the display.
                state = STATE_WAIT;
                requestCheckIn(); //分两种，跟服务器同步，跟本地同步
            } else {
                if (LoginUtil.hasCheckInProgress(getApplicationContext())) {
                    LogUtil.logError(TAG, "本地历史数据正常 显示");
                    state = STATE_COUNTDOWN;
                    showCountdownState(); //显示倒计时
                } else {
                    state = STATE_WAIT;
                    requestCheckInHistory();
                }
            }
            LogUtil.logError(TAG, "bengin CHECKIN_DURATION");
            // Starts a SensorsData timed event named "CheckinDuration". This happens only on the
            // logged-in path, after the branch above is chosen.
            SensorsDataAPI.sharedInstance(getApplicationContext())
                    .trackTimerBegin("CheckinDuration");
        } else {
            // This path opens the login screen without finishing, so this activity stays beneath
            // it with the wait panel showing.
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }

    //显示倒计时状态
    private void showCountdownState() {
        // Example: next_check_in_time 1,000,000 ms and a current time of 940,000 ms give dur
        // 60,000, a one-minute countdown. A past time is clamped to 0, so the timer's onFinish
        // sets "00:00:00" almost at once.
        updateViewState(state);
        long nextCheckInTime = VpnUtils.getLongPref(this, "next_check_in_time", 0L);
        long currentTime = System.currentTimeMillis();
        long dur = nextCheckInTime - currentTime;
        LogUtil.logError(TAG, "nexttime:" + nextCheckInTime + "," + "dur:" + dur);
        if (dur < 0L) {
            dur = 0L;
        }
        startCountdown(dur);
        // In STATE_COUNTDOWN, startProgress sets the bar directly without animating it.
        startProgress();
    }

    //发起签到请求,由于不能重复签到，成功都显示签到结果，错误显示重试按钮
    private void requestCheckIn() {
        // Sends userId, token and locale. The server status becomes one resultHandler code: -5
        // becomes -5, -1 becomes 259, 0 or 1 becomes 257, 303 becomes 258, and anything else or a
        // null response becomes 260.
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                Long userId = UserSession.getInstance().getUserId(getApplicationContext());
                String token = UserSession.getInstance().getToken(getApplicationContext());
                params.put("userId", userId);
                params.put("token", token);
                String lang = DeviceInfo.getLocale(getApplicationContext());
                params.put("lang", lang);
                ServiceApi serviceApi = new ServiceApi();
                ServiceData serviceData = serviceApi.fetchServiceDataWithTag(getApplicationContext(), ServicePath.UrlTypeEnum.CheckIn, params, "用户签到");
                // Obtaining the message from resultHandler targets it at that handler, so
                // sendMessage at the end delivers it to CheckInHandler.
                Message message = resultHandler.obtainMessage();
                if (serviceData != null) {
                    switch (serviceData.getStatus()) {
                        // Status -5 reaches CheckInHandler as what -5, which calls
                        // showTokenError instead of showing the retry view.
                        case -5:
                            message.what = -5;
                            //保留状态用于重试
                            state = STATE_BAD_NET;
                            break;

                        case -1:
                            // Code 259 makes CheckInHandler show the bad-net panel and a
                            // server-error toast. Setting STATE_BAD_NET keeps the state for a
                            // retry.
                            message.what = 259;
                            //保留状态用于重试
                            state = STATE_BAD_NET;
                            break;

                        case 0:
                        case 1:
                            // Both 0 and 1 count as checked in. Code 257 makes the handler fetch
                            // the history, which refreshes the progress and result display.
                            message.what = 257;
                            //跟新下一次签到时间
                            if (serviceData.getFields() != null) {
                                VpnUtils.putLongPref(getApplicationContext(), "next_check_in_time",
                                        serviceData.getFields().getNextCheckinMillis());
                                LogUtil.logError(TAG, "下次签到时间" + serviceData.getFields().getNextCheckinMillis() + "currentTime:"
                                        + System.currentTimeMillis());
                            }
                            break;

                        // Like 0 and 1, this branch reads getFields() only when it is present. It
                        // also stores check_in_give_gift so that the end of the success animation
                        // queries the reward once.
                        case 303: //签到成功并送券
                            // Code 258 follows the same handler path as 257: a history request.
                            message.what = 258;
                            VpnUtils.putStringPref(getApplicationContext(), "check_in_gift_info", serviceData.getMsg());
                            if (serviceData.getFields() != null) {
                                VpnUtils.putLongPref(getApplicationContext(), "next_check_in_time",
                                        serviceData.getFields().getNextCheckinMillis());
                            }
                            VpnUtils.putBooleanPref(getApplicationContext(), "check_in_give_gift", true);
                            break;

                        default:
                            // Code 260 only switches to the bad-net panel, with no toast.
                            message.what = 260; //其他错误提示重试
                            state = STATE_BAD_NET;
                            break;
                    }
                } else {
                    message.what = 260;
                    state = STATE_BAD_NET;
                }
                // Every branch, including a null response, sends exactly one message, so the wait
                // panel is always replaced once the handler acts on it.
                resultHandler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the current month's history (monthAgo 0). Status 1 saves the gift data and sends
     * 769, which shows the result panel, fills the progress and plays the animation. Status -1
     * sends 259. Status -5 or a null response clears the local check-in info first. Any other
     * status sends nothing, and the current panel stays.
     */
    protected void requestCheckInHistory() {
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                Long userId = UserSession.getInstance().getUserId(getApplicationContext());
                String token = UserSession.getInstance().getToken(getApplicationContext());
                int monthAge = 0;
                params.put("userId", userId);
                params.put("token", token);
                params.put("monthAgo", monthAge);
                String lang = DeviceInfo.getLocale(getApplicationContext());
                params.put("lang", lang);
                ServiceApi serviceApi = new ServiceApi();
                ServiceData csData = serviceApi.fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.CheckInHistory, params);
                if (csData != null) {
                    switch (csData.getStatus()) {
                        case -1:
                            state = STATE_BAD_NET;
                            resultHandler.sendEmptyMessage(259);
                            break;

                        case -5:
                            LoginUtil.clearCheckInInfo(getApplicationContext());
                            resultHandler.sendEmptyMessage(-5);
                            break;

                        case 1:
                            LoginUtil.saveCheckInGift(getApplicationContext(), csData);
                            state = STATE_RESULT;
                            resultHandler.sendEmptyMessage(769);
                            break;

                        default:
                            break;
                    }
                } else {
                    LoginUtil.clearCheckInInfo(getApplicationContext());
                    resultHandler.sendEmptyMessage(260);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // After retry the due check runs again, because time may have passed since the failure.
        // updateViewState(STATE_WAIT) runs before any result, since results are queued on the UI
        // thread until this click handler returns.
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;

            case R.id.id_check_in_retry:
                if (VpnUtils.isCheckDue(getApplicationContext())) { //再判断是否可重新签到
                    //可以重小尝试签到
                    requestCheckIn();
                } else {
                    //验证是否已经签到成功
                    requestCheckInHistory();
                }
                state = STATE_WAIT;
                updateViewState(state);
                break;

            default:
                break;
        }
    }

    /**
     * The parameter shadows the field, so calls from CheckInHandler change the panels without
     * changing `state`. Panels are set to GONE, while the colorful and success views are set to
     * INVISIBLE so they keep their layout space. An unknown value leaves every panel hidden.
     */
    public void updateViewState(int state) {
        badNetView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        waitView.setVisibility(View.GONE);
        defaultBgView.setVisibility(View.GONE);
        countdownContainer.setVisibility(View.GONE);
        colorfulView.setVisibility(View.INVISIBLE);
        successView.setVisibility(View.INVISIBLE);
        if (state == STATE_BAD_NET) {
            badNetView.setVisibility(View.VISIBLE);
            // Attaching the retry listener here means retry can be clicked only while the bad-net
            // panel is visible.
            retryView.setOnClickListener(this);
        } else if (state == STATE_WAIT) {
            waitView.setVisibility(View.VISIBLE);
        } else if (state == STATE_RESULT) {
            // Resetting to 0 lets startProgress set or animate from empty. If startProgress
            // returns early, the bar stays empty.
            progressBar.setProgress(0);
            resultView.setVisibility(View.VISIBLE);
        } else if (state == STATE_DEFAULT) {
            defaultBgView.setVisibility(View.VISIBLE);
        } else if (state == STATE_COUNTDOWN) {
            progressBar.setProgress(0);
            resultView.setVisibility(View.VISIBLE);
            countdownContainer.setVisibility(View.VISIBLE);
        }
    }

    //初始化进度条数据以及设置头部广告文案
    public void startProgress() {
        LogUtil.logError(TAG, "startProgress:" + state);
        // The two ints are read as a numerator and a denominator. Either one defaults to 0 when
        // missing.
        int demo = VpnUtils.getIntPref(getApplicationContext(), "Check_in_process_deno", 0);
        int mem = VpnUtils.getIntPref(getApplicationContext(), "Check_in_process_mem", 0);
        String giftMsg = VpnUtils.getStringPref(getApplicationContext(), "Check_in_gift_rule_msg", "");
        LogUtil.logError(TAG, "mem:" + mem + "," + "demo:" + demo);
        // With no denominator or no rule message, nothing is shown: both gift texts and the
        // progress bar stay as updateViewState left them.
        if (demo <= 0 || TextUtils.isEmpty(giftMsg)) {
            return;
        }
        if (state == STATE_RESULT) {
            toGiftView.setText(giftMsg);
        } else if (state == STATE_COUNTDOWN) {
            toGiftAView.setText(giftMsg);
        }
        // Example: mem 3 and demo 7 show "3/7".
        giftProgressView.setText(String.valueOf(mem + "/" + demo));
        if (state == STATE_RESULT) {
            // After this step mem is always a multiple of 5, so mem / 5 is exact. Example: mem 3
            // and demo 7 become 15 and 35 with step 3, animating 3, 6, 9, 12, 15 out of 35.
            // Example: mem 10 and demo 20 stay unscaled with step 2.
            if (mem > 0) { //进度条初始化以及设置进度条的动画效果
                if (mem % 5 != 0) {
                    demo = demo * 5;
                    mem = mem * 5;
                }
                LogUtil.logError(TAG, "mem:" + mem + "demo:" + demo + "gitprogress msg:" + giftMsg);
                animateProgress(mem, mem / 5, demo);
            } else {
                // With mem at zero or below there is nothing to animate, so the bar is set
                // directly.
                progressBar.setMax(demo);
                progressBar.setProgress(mem);
            }
        } else if (state == STATE_COUNTDOWN) {
            progressBar.setMax(demo);
            progressBar.setProgress(mem);
        }
    }

    public void playSuccessAnimation() {
        // Both fade animations start together. Only the colorful one has a listener, and its end
        // decides whether to query a reward.
        Animation colorfulBgAnim = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_check_in_color_bg);
        colorfulView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.VISIBLE);
        colorfulView.startAnimation(colorfulBgAnim);
        Animation noteAnim = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_check_in_note);
        successView.startAnimation(noteAnim);
        colorfulBgAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // check_in_give_gift is set only by a 303 check-in response. It is cleared before
                // queryReward runs, so each gift grant triggers exactly one reward query.
                if (VpnUtils.getBooleanPref(getApplicationContext(), "check_in_give_gift", false)) {
                    VpnUtils.putBooleanPref(getApplicationContext(), "check_in_give_gift", false);
                    queryReward();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    //进度条的进度动画放到签到历史数据获取成功的时候执行，作用于进度条的显示
    private void animateProgress(final int mem, final int step, final int demo) {
        // setMax runs on the UI thread before the background loop starts, so the 513 updates are
        // measured against the scaled maximum.
        progressBar.setMax(demo);
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                int progress = 0;
                // step is mem / 5 with mem a positive multiple of 5, so the loop runs exactly five
                // times and its last value equals mem. Each 513 message is applied by
                // CheckInHandler on the UI thread.
                while (progress < mem) {
                    progress += step;
                    try {
                        // About 120 ms between steps spreads the fill over roughly 600 ms. If
                        // interrupted, the trace is printed and the loop continues.
                        Thread.sleep(120);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = resultHandler.obtainMessage();
                    message.what = 513;
                    message.arg1 = progress;
                    resultHandler.sendMessage(message);
                }
            }
        });
    }

    //开始倒数计时界面
    private void startCountdown(long countdown) {
        // Cancelling any earlier timer stops two timers from writing to countdownView at the same
        // time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Ticks once a second. Each remaining time is formatted by TimeUtil.formatDuration, and
        // both callbacks skip updates once the activity is finishing.
        countDownTimer = new CountDownTimer(countdown, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished >= 0L && !isFinishing()) {
                    countdownView.setText(TimeUtil.formatDuration(Long.valueOf(millisUntilFinished)));
                }
            }

            @Override
            public void onFinish() {
                if (!isFinishing()) {
                    countdownView.setText("00:00:00");
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Static, with a WeakReference, so messages still queued from background tasks do not keep the
     * activity alive. Messages are dropped once the activity has been collected or is finishing.
     */
    private static class CheckInHandler extends Handler {

        WeakReference<CheckInAty> activityRef;
        private final String tag = CheckInHandler.class.getSimpleName();

        public CheckInHandler(CheckInAty activity) {
            activityRef = new WeakReference<CheckInAty>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CheckInAty activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                if (msg.what == 257) {
                    activity.requestCheckInHistory(); //请求签到历史记录并显示
                } else if (msg.what == 258) {
                    activity.requestCheckInHistory();
                } else if (msg.what == 259) {
                    //显示网络错误,显示重试按钮
                    activity.updateViewState(STATE_BAD_NET);
                    ToastUtil.show(activity, activity.getString(R.string.common_bad_server));
                } else if (msg.what == 260) { //错误显示重试按钮
                    activity.updateViewState(STATE_BAD_NET);
                } else if (msg.what == 513) {
                    LogUtil.logError(tag, "接收到进度：" + msg.arg1);
                    activity.progressBar.setProgress(msg.arg1);
                } else if (msg.what == 769) { //签到成功
                    activity.updateViewState(STATE_RESULT);
                    activity.startProgress(); //显示进度条
                    activity.playSuccessAnimation(); //播放动画
                } else if (msg.what == -5) {
                    activity.showTokenError();
                }
            }
        }
    }

    /**
     * An inner class, so it can reach inAdBanner and the activity's reporting methods. platform
     * and code start empty, so a load reported before any start-load callback sends empty strings.
     */
    class CheckInBannerListener implements MoPubView.BannerAdListener {

        private String platform = "";
        private String code = "";

        @Override
        public void onInterstitialStartLoad(MoPubView banner, String platform, String code) {
            LogUtil.logError(TAG, "native banner platform:" + platform + ",code:" + code);
            this.platform = platform;
            this.code = code;
            forwardAdRequest(platform, code, 1);
        }

        @Override
        public void onBannerLoaded(MoPubView banner) {
            LogUtil.logError(TAG, "checkIn Banner onLoaded");
            forwardAdResponse(platform, code, "Success");
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            // On failure the external banner is hidden and the in-house banner shown in its place.
            // Its clicks go through bannerInListener.
            banner.setVisibility(View.GONE);
            inAdBanner.setVisibility(View.VISIBLE);
            inAdBanner.loadAds();
            //加载内部广告
        }

        @Override
        public void onBannerClicked(MoPubView banner) {

        }

        @Override
        public void onBannerExpanded(MoPubView banner) {

        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {

        }

        @Override
        public void onBannerOneFailed(MoPubView banner, int errorCode) {
            // The numeric error code is reported as the response text, using the platform and code
            // from the most recent start-load callback.
            forwardAdResponse(platform, code, String.valueOf(errorCode));
        }
    }

    //签到奖励查询，展示奖励
    private void queryReward() {
        // Does nothing if the activity is finishing. Otherwise it shows a loading dialog, which
        // messageHandler dismisses whatever the outcome. It also starts AdDataManager loading for
        // unit 2300 before the reward request.
        if (!isFinishing()) {
            appMessage.showProgress(this, getString(R.string.common_loading));
            AdDataManager adManager = new AdDataManager(getApplicationContext());
            List<Integer> ids = new ArrayList<Integer>();
            ids.add(2300);
            adManager.setAdUnitIds(ids);
            adManager.loadAds();
            AsyncExecutor.execute3(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        try {
                            // The task blocks for up to 2000 ms on its own monitor before querying
                            // the reward with rewardType 2.
                            wait(2000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Map<String, Object> params = new HashMap<>();
                    Long userId = UserSession.getInstance().getUserId(getApplicationContext());
                    String token = UserSession.getInstance().getToken(getApplicationContext());
                    params.put("userId", userId);
                    params.put("token", token);
                    params.put("lang", "zh-cn");
                    params.put("rewardType", 2);
                    ServiceApi serviceApi = new ServiceApi();
                    ServiceData otherData = serviceApi
                            .fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.QueryReward, params);
                    // Status 1 with coupons sends what 1 and the list. Status 1 without coupons
                    // sends 4098, which shows nothing. Any other status is sent as `what` with the
                    // server message. A null response sends 4097, the bad-network toast.
                    Message message = messageHandler.obtainMessage();
                    if (otherData != null) {
                        if (otherData.getStatus() == 1) {
                            if (otherData.getFields() != null &&
                                    otherData.getFields().getCoupons() != null) {
                                message.what = 1;
                                message.obj = otherData.getFields().getCoupons();
                            } else { //服务器返回数据不正常,不展示
                                message.what = 4098;
                            }
                        } else {
                            message.what = otherData.getStatus();
                            message.obj = otherData.getMsg();
                        }
                    } else {
                        message.what = 4097;
                    }
                    messageHandler.sendMessage(message);
                }
            });
        }
    }

}
