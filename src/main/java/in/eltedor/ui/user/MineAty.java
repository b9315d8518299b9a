/*
 * Shows the user's account screen: login state, account number and mail, VIP expiry, settings
 * entries whose visibility comes from boolean prefs, a carousel ad, and unread-count badges.
 * onCreate builds the views and registers a broadcast receiver, and onResume re-reads prefs each
 * time through refershState. refershState redraws the login block, starts a token refresh whose
 * result comes back through handler, and asks for the unread count. While the screen is open,
 * broadcasts from elsewhere refresh entries, badges or the login block, until onDestroy
 * unregisters the receiver. A long press on the logged-in block opens a popup that copies the
 * account number to the clipboard.
 */
package in.eltedor.ui.user;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.ads.AdError;
import in.eltedor.ad.carousel.CarouselAdIn;
import in.eltedor.ad.carousel.CarouselAdInListener;
import in.eltedor.ad.entity.AdsSdkContent;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServiceLoginHelper;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.ui.MyVipActivity;
import in.eltedor.ui.SettingsActivity;
import in.eltedor.ui.message.MyMsgActivity;
import in.eltedor.ui.mytickets.MyTicketsActivity;
import in.eltedor.ui.shop.OrderListAty;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.view.SettingsItemView;
import in.eltedor.view.StatusBarUtil;

public class MineAty extends BaseActivity implements View.OnClickListener {

    private View loggedInView;
    private View loginButton;
    private TextView welcomeGuideText;
    private ImageView profileImage;
    private TextView accountText;
    private TextView mailText;
    private View mailLayout;
    /**
     * Registered in initViews and unregistered in onDestroy, so it listens for the whole life of
     * the activity, not only while resumed.
     */
    private ActionReceiver actionReceiver;

    private CarouselAdIn carouselAd;
    private SettingsItemView vipItem,msgItem,inviteItem,praiseItem,serviceItem;

    /**
     * Kept in a field so onDestroy can dismiss a still-showing popup, and so the popup's click
     * handler can close it.
     */
    private PopupWindow copyPopup;

    /**
     * Cached by refershState from the "module_common_ads" pref so the receiver can read the last
     * known ad setting without reading prefs again.
     */
    private boolean commonAdsEnabled;

    /**
     * True once ads were loaded while the ad module is enabled, so later onResume calls do not
     * reload the carousel.
     */
    private boolean adShown = false;

    /**
     * Guards fetchUserInfo so that only one token refresh runs at a time; handler clears it when
     * any result message arrives.
     */
    private boolean userInfoRequesting;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initViews, because every findViewById there depends on
        // the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initViews();
        handleMessageIntent();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Android calls this after setContentView replaces the content, so the status bar colour
        // is set once the layout exists.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this,R.color.cl2fc78e),0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // State is refreshed on each resume, not only in onCreate, so changes made in the
        // settings, login or VIP screens appear on return.
        refershState();
    }

    private void initViews(){
        findViewById(R.id.actionbar_title).setVisibility(View.INVISIBLE);
        loginButton = findViewById(R.id.to_login_btn);
        welcomeGuideText = (TextView) findViewById(R.id.id_tv_welcome_login_guide);
        View actionSettingsButton = findViewById(R.id.action_bar_settings_btn);
        actionSettingsButton.setVisibility(View.VISIBLE);

        profileImage = (ImageView) findViewById(R.id.user_profile_iv);
        loggedInView = findViewById(R.id.mine_logined_view);
        mailLayout = findViewById(R.id.mine_logined_mail);
        mailText = (TextView) findViewById(R.id.id_tv_user_mail);

        accountText = (TextView) findViewById(R.id.user_account_tv);
        vipItem = (SettingsItemView) findViewById(R.id.id_sv_myvip);
        msgItem = (SettingsItemView) findViewById(R.id.id_sv_msg);
        inviteItem = (SettingsItemView) findViewById(R.id.id_sv_invite_friend);
        praiseItem = (SettingsItemView) findViewById(R.id.id_sv_google_praise);
        serviceItem = (SettingsItemView) findViewById(R.id.id_sv_service);
        carouselAd = (CarouselAdIn) findViewById(R.id.mine_carousel_ad);

        SettingsItemView scanItem = (SettingsItemView) findViewById(R.id.id_sv_active_code);
        SettingsItemView orderItem = (SettingsItemView) findViewById(R.id.id_sv_order);
        SettingsItemView mineTicketsItem = (SettingsItemView) findViewById(R.id.id_sv_mytickets);

        actionSettingsButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        vipItem.setOnClickListener(this);
        orderItem.setOnClickListener(this);
        msgItem.setOnClickListener(this);
        scanItem.setOnClickListener(this);
        inviteItem.setOnClickListener(this);
        praiseItem.setOnClickListener(this);
        serviceItem.setOnClickListener(this);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        mineTicketsItem.setOnClickListener(this);
        // A long click anywhere on the logged-in block opens the copy popup for the account
        // number.
        loggedInView.setOnLongClickListener(longClickListener);

        praiseItem.setRightText(getString(R.string.mine_praise_note));

        // The receiver is registered without a permission or handler, so onReceive runs on the
        // main thread and may touch views directly.
        IntentFilter filter = new IntentFilter();
        filter.addAction("in.eltedor.module_control");
        filter.addAction("in.eltedor.ad_switch_amount");
        filter.addAction("in.eltedor.msg_count");
        filter.addAction("in.invvpn.user_info_change");
        filter.addAction("in.eltedor.go.kf");
        filter.addAction("in.eltedor.refresh.unread");
        actionReceiver = new ActionReceiver();

        registerReceiver(actionReceiver, filter);
    }

    private void handleMessageIntent(){
        // A missing extra gives null, which the check below accepts and ignores; the match ignores
        // letter case.
        String msgInfo = getIntent().getStringExtra("MessageInfo");
        LogUtil.logError(logTag,"msgInfo:"+msgInfo);
        if(msgInfo!=null && msgInfo.equalsIgnoreCase("speedin://service")){
            ServiceLoginHelper.openCustomerService(this);
        }
    }

    /**
     * Each entry defaults to hidden when its pref has never been written, so an entry appears only
     * after the pref is stored as true.
     */
    private void refreshSettingsItems(){
        boolean inbox = VpnUtils.getBooleanPref(this,"module_app_message",false);
        msgItem.setVisibility(inbox?View.VISIBLE:View.GONE);
        boolean shareEnabled = VpnUtils.getBooleanPref(this, "module_app_social_share",false);
        inviteItem.setVisibility(shareEnabled?View.VISIBLE:View.GONE);
        boolean praise = VpnUtils.getBooleanPref(this,"app_store_rate",false);
        praiseItem.setVisibility(praise?View.VISIBLE:View.GONE);
    }

    private void refershState(){
        refreshSettingsItems();
        commonAdsEnabled = VpnUtils.getBooleanPref(this, "module_common_ads", false);
        boolean customEnabled = VpnUtils.getBooleanPref(this,"module_customer_service",false);
        LogUtil.logError(logTag,"common module:"+commonAdsEnabled);
        // If the ad module is enabled and ads are not yet shown, the carousel is loaded for unit
        // 200. If it is disabled, the carousel is hidden.
        if(commonAdsEnabled){
            if(!adShown) {
                adShown = true;
                carouselAd.setVisibility(View.VISIBLE);
                carouselAd.setAdUnitId(200);
                carouselAd.setCarouselAdInListener(carouselListener);

                carouselAd.loadAds();
            }
        }else{
            carouselAd.setVisibility(View.GONE);
        }
        // Copying the setting back resets adShown to false when ads are disabled, so a later
        // switch back on loads the carousel again.
        adShown = commonAdsEnabled;
        if(customEnabled){
            serviceItem.setVisibility(View.VISIBLE);
        }else{
            serviceItem.setVisibility(View.GONE);
        }
        refreshLoginState();
        // User info is fetched only when the session holds a positive user id; logged-out users
        // get no token refresh.
        if(UserSession.getInstance().getUserId(this)>0) {
            LogUtil.logError(logTag, "refersh");
            fetchUserInfo();
        }
        // The client config request passes null in place of a callback, so this screen does not
        // wait for or use its result.
        new ServiceApi().fetchClientConfig(this,null);

        LogUtil.logError(logTag,"未读消息数："+ VpnUtils.getIntPref(this,"unread_count",0));
        // The message badge first shows the count stored in the "unread_count" pref; a "msg_count"
        // broadcast can update it later.
        msgItem.setSetingNotify(VpnUtils.getIntPref(this,"unread_count",0));

        // The async count updates the customer-service badge, not the message badge, through
        // unreadListener.
        ServiceLoginHelper.fetchUnreadCount(getApplicationContext(),unreadListener);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.action_bar_settings_btn:
                startActivity(new Intent(this, SettingsActivity.class));

                break;

            case R.id.to_login_btn:
                startActivity(new Intent(this, LoginActivity.class));

                break;

            case R.id.id_sv_service:
                ServiceLoginHelper.openCustomerService(this);
                break;

            case R.id.id_sv_msg:
                startActivity(new Intent(this, MyMsgActivity.class));

                break;

            case R.id.id_sv_invite_friend:
                startActivity(new Intent(this,InviteFriendWebActivity.class));
                break;

            case R.id.id_sv_myvip:
                startActivity(new Intent(this,MyVipActivity.class));
                break;
            case R.id.id_sv_order:
                // Orders and tickets need a login: a logged-out user is sent to LoginActivity
                // instead of the list.
                if(!UserSession.getInstance().isLoggedIn(this)){
                    startActivity(new Intent(this, LoginActivity.class));
                }else {
                    startActivity(new Intent(this, OrderListAty.class));
                }
                break;
            case R.id.id_sv_mytickets:
                if(!UserSession.getInstance().isLoggedIn(this)){
                    startActivity(new Intent(this, LoginActivity.class));
                }else {
                    startActivity(new Intent(this, MyTicketsActivity.class));
                }
                break;

            case R.id.actionbar_back_btn:
                finish();
                break;

            case R.id.user_profile_iv:
                startActivity(new Intent(MineAty.this,AccountActivity.class));
                break;
            case R.id.id_sv_active_code:
                startActivity(new Intent(MineAty.this,ActivityCodeActivity.class));
                break;
            case R.id.id_sv_google_praise:
                // If no app can handle the store link, startActivity throws, the catch swallows
                // it, and the click does nothing.
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.eltedor"));
                    startActivity(intent);
                }catch (Exception e){
                }
                break;
            default:
                break;
        }
    }


    /**
     * Skips all view updates once the activity is finishing, since broadcasts and handler messages
     * can arrive after finish().
     */
    private void refreshLoginState(){
        if(!isFinishing()) {
            // The account text shows the id stored under "login_user_id", while the logged-in
            // check below asks UserSession; a missing pref shows "0".
            long userId = VpnUtils.getLongPref(getApplicationContext(), "login_user_id", 0);
            if(UserSession.getInstance().getUserId(getApplicationContext())>0) {
                loginButton.setVisibility(View.GONE);
                welcomeGuideText.setVisibility(View.GONE);
                profileImage.setBackgroundResource(R.drawable.mine_profile_login);
                profileImage.setClickable(true);
                loggedInView.setVisibility(View.VISIBLE);

                accountText.setText(String.valueOf(userId));
                String email = UserSession.getInstance().getUserName(getApplicationContext());
                // The mail row shows only for a non-null name that VpnUtils.isTempAccountEmail
                // rejects. Otherwise the row is hidden and its text cleared, so stale mail from an
                // earlier account does not stay on screen.
                if (null != email && !VpnUtils.isTempAccountEmail(email)) {
                    mailLayout.setVisibility(View.VISIBLE);
                    mailText.setText(email);
                }else{
                    mailLayout.setVisibility(View.GONE);
                    mailText.setText("");
                }

                // For a VIP the entry shows the end time from "user_vip_end_time" formatted by
                // TimeUtil; otherwise its right text is cleared.
                if (UserSession.getInstance().isVip(getApplicationContext())) {
                    long vipEndTime = VpnUtils.getLongPref(getApplicationContext(), "user_vip_end_time", 0);
                    vipItem.setRightText(TimeUtil.formatTime(vipEndTime));
                }else{
                    vipItem.clearRightText();
                }
            }else{
                vipItem.clearRightText();
                loginButton.setVisibility(View.VISIBLE);
                welcomeGuideText.setVisibility(View.VISIBLE);
                profileImage.setClickable(false);
                profileImage.setBackgroundResource(R.drawable.mine_profile_notlogin);
                loggedInView.setVisibility(View.GONE);
                mailLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If a refresh is already pending, a second call, for example from a quick pause and resume,
     * is ignored until handler gets the result.
     */
    private void fetchUserInfo(){
        if (!userInfoRequesting) {
            userInfoRequesting = true;
            new ServiceApi().refreshToken(this, handler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy so no broadcast reaches an activity
        // that is being destroyed.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        super.onDestroy();

        // Dismissing a showing popup keeps its window from outliving the activity's window.
        if(copyPopup!=null && copyPopup.isShowing()){
            copyPopup.dismiss();
        }

        // Once nulled, any later fetchUnreadCount call from the receiver passes null instead of
        // this callback.
        unreadListener = null;
    }

    private class ActionReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the first action is compared case-sensitively; the others use equalsIgnoreCase.
            if("in.eltedor.module_control".equals(action)){
                refreshSettingsItems();
            }else if("in.eltedor.ad_switch_amount".equals(action)){
                if(commonAdsEnabled){
                }
            }else if("in.eltedor.msg_count".equalsIgnoreCase(action)){
                // The badge count comes from the "count" extra, so a broadcast without it clears
                // the badge to 0.
                int count = intent.getIntExtra("count",0);
                msgItem.setSetingNotify(count);
            }else if("in.invvpn.user_info_change".equalsIgnoreCase(action)){
                // After a login, logout or profile change elsewhere, only the login block is
                // redrawn; no new token refresh is started.
                refreshLoginState();
            }else if("in.eltedor.go.kf".equalsIgnoreCase(action)){
                ServiceLoginHelper.openCustomerService(MineAty.this);
            }else if("in.eltedor.refresh.unread".equalsIgnoreCase(action)){
                ServiceLoginHelper.fetchUnreadCount(getApplicationContext(),unreadListener);
            }
        }
    }

    /**
     * Created during construction on the main thread, so the no-looper form binds to the main
     * looper and handleMessage may update views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The flag is cleared before the result check, so any message, even an unknown code,
            // allows the next fetchUserInfo.
            userInfoRequesting = false;
            // Code 1 redraws the login block from the refreshed session, code -5 calls
            // showTokenError, and other codes do nothing more.
            if(msg.what== 1){
                refreshLoginState();
            }else if(msg.what == -5){
                showTokenError();
            }
            // Returning true marks the message as handled.
            return true;
        }
    });

    private CarouselAdInListener carouselListener = new CarouselAdInListener() {
        @Override
        public void onAdsLoaded(CarouselAdIn carousel) {
        }

        @Override
        public void onAdsFailed(CarouselAdIn carousel, AdError error) {
            // A failed load hides the whole carousel, so no empty ad space is left on the screen.
            LogUtil.logError(logTag,"加载图片失败");
            carousel.setVisibility(View.GONE);
        }

        @Override
        public void onAdsRefreshed(CarouselAdIn carousel) {

        }

        @Override
        public void onAdClicked(CarouselAdIn carousel, AdsSdkContent sdkItem) {
            // The "200" passed here matches the ad unit id set on the carousel in refershState.
            UrlRouter.openAdContent(sdkItem,MineAty.this, "200");
        }
    };

    /**
     * 长按弹出复制账号的窗口
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // The popup size comes from dimension resources and is cast to int pixels, so any
            // fractional part is dropped.
            int height = (int) getResources().getDimension(R.dimen.copy_bg_height);
            int width = (int) getResources().getDimension(R.dimen.copy_bg_width);
            View view = View.inflate(MineAty.this, R.layout.layout_copy, null);
            // A new popup and content view are created on every long press, and the field then
            // points to the newest one.
            copyPopup = new PopupWindow(view, width, height);
            copyPopup.setOutsideTouchable(true);
            copyPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int[] location = new int[2];
            //获取组件在屏幕中的坐标
            v.getLocationOnScreen(location);
            if (!copyPopup.isShowing()) {
                // The popup is centred over the pressed view and sits right above it: with the
                // view at x 100, width 400 and popup width 200, x = 100 + 200 - 100 = 200, and y =
                // top - popup height.
                copyPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - width / 2, location[1] - height);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) MineAty.this
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // The account number is copied as plain text with a null label, so a value
                        // such as "0" is copied as it is shown.
                        cmb.setPrimaryClip(ClipData.newPlainText(null, accountText.getText()
                                .toString()));
                        ToastUtil.show(MineAty.this, getString(R.string.mine_copy_success));
                        copyPopup.dismiss();
                    }
                });
            }
            // Returning true consumes the long press, so no regular click is sent to the view
            // after it.
            return true;
        }
    };

    private ServiceLoginHelper.UnreadCountCallback unreadListener = new ServiceLoginHelper.UnreadCountCallback() {
        @Override
        public void onUnreadCount(final int count) {
            // The callback may arrive on another thread, so the view update is posted to the UI
            // thread, and skipped once the activity is finishing.
            if(!isFinishing()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        serviceItem.setSetingNotify(count);
                    }
                });
            }
        }
    };

}
