/*
 * Runs the invite-friends screen: each share row sends share content from the server to a social
 * platform through the Umeng share SDK, or copies a link to the clipboard. A tap first checks
 * login, then `shareToPlatform` reads the share entries cached as JSON in preferences. If none are
 * cached, it fetches them on a worker thread, caches them and calls itself again on the UI thread.
 * After a successful share, `shareListener` maps the platform to a numeric channel and
 * `submitShareChannel` reports it on a worker thread. The result comes back through `handler`,
 * which dismisses the shared progress dialog and shows a toast.
 */
package in.eltedor.ui.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.ShareMsgData;
import in.eltedor.entity.ShareMsgInfo;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.LoginUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the single click listener for every share row; the back row gets its own listener that
 * only finishes the activity.
 */
public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag taken from the runtime class name, used by every log call here.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Row views found in initViews; they stay null until onCreate has run it.
     */
    private LinearLayout backButton;
    private TextView titleText;
    private LinearLayout weixinButton;
    private LinearLayout momentsButton;
    private LinearLayout qqButton;
    private LinearLayout qzoneButton;
    private LinearLayout weiboButton;
    private LinearLayout facebookButton;
    private LinearLayout twitterButton;
    private LinearLayout googleButton;
    private LinearLayout emailButton;
    private LinearLayout linkButton;

    /**
     * One progress dialog shared by the share-data fetch, the channel report and the handler, so
     * each path cancels it before or after showing it; it is created in initViews, so no click can
     * reach it before onCreate.
     */
    private AppMessage appMessage;
    /**
     * Receives the Umeng share outcome for every ShareAction built in shareToPlatform; only a
     * successful result leads to a server call.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtil.e(tag, "======" + platform + " 开始分享 ======");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtil.e(tag, "======" + platform + " 友盟分享成功 ======");
            // Translates the SDK platform into the integer channel sent to the server, for example
            // WEIXIN_CIRCLE gives 9 and FACEBOOK gives 12; a platform not in the chain keeps 0.
            int channelId = 0;
            if (platform == SHARE_MEDIA.SINA) {
                //新浪微博
                channelId = 1;
            } else if (platform == SHARE_MEDIA.RENREN) {
                //人人网
                channelId = 2;
            } else if (platform == SHARE_MEDIA.DOUBAN) {
                //豆瓣
                channelId = 3;
            } else if (platform == SHARE_MEDIA.QZONE) {
                //QQ空间
                channelId = 4;
            } else if (platform == SHARE_MEDIA.TENCENT) {
                //腾讯微博
                channelId = 5;
            } else if (platform == SHARE_MEDIA.EMAIL) {
                //邮箱
                channelId = 6;
            } else if (platform == SHARE_MEDIA.SMS) {
                //短信
                channelId = 7;
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                //微信聊天页
                channelId = 8;
            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                //微信朋友圈页
                channelId = 9;
            } else if (platform == SHARE_MEDIA.QQ) {
                //QQ页
                channelId = 10;
            } else if (platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
                //微信收藏
                channelId = 11;
            } else if (platform == SHARE_MEDIA.FACEBOOK) {
                //facebook页
                channelId = 12;
            } else if (platform == SHARE_MEDIA.TWITTER) {
                //twitter页
                channelId = 13;
            } else if (platform == SHARE_MEDIA.GOOGLEPLUS) {
                //googleplus页
                channelId = 14;
            }
            // Called for every successful share, including one whose platform left the channel at
            // 0.
            submitShareChannel(channelId);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtil.e(tag, "======" + platform + " 分享错误 " + t.getMessage() + "======");
            // The toast text is chosen by whether the error message contains 2008; a null message
            // always gets the generic failure text.
            String msg = t.getMessage();
            final String tipMsg;
            if (msg != null && msg.contains("2008")) {
                tipMsg = InviteFriendActivity.this.getString(R.string.invite_friend_share_no_app);
            } else {
                tipMsg = InviteFriendActivity.this.getString(R.string.invite_friend_share_faile);
            }
            // The toast is posted with runOnUiThread, so it runs on the main thread whichever
            // thread delivers this callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(InviteFriendActivity.this, tipMsg);
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtil.e(tag, "======" + platform + " 分享取消=======");
            ToastUtil.show(InviteFriendActivity.this, InviteFriendActivity.this.getString(R.string.invite_friend_share_cancel));
        }
    };
    /**
     * Built with a callback and no explicit Looper, so it binds to the thread creating the
     * activity and receives the Message posted by submitShareChannel's worker thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            // Dismissed before the switch, so every code, including ones with no case, closes the
            // dialog opened in submitShareChannel.
            appMessage.cancelProgress();
            ServiceData serviceData = (ServiceData) message.obj;
            switch (message.what) {
                // Code -5 (session expired) dismisses progress and shows the base token-error dialog.
                case -5:
                    showTokenError();
                    break;
                // -1 is produced by submitShareChannel when the call returned null or threw; the
                // message then holds the failure string.
                case -1:
                    ToastUtil.show(InviteFriendActivity.this, serviceData.getMsg());
                    break;
                case 0:
                    ToastUtil.show(InviteFriendActivity.this, InviteFriendActivity.this.getString(R.string.invite_friend_share_faile));
                    break;
                // For status 1 the message is the success string that submitShareChannel wrote
                // over the server's message.
                case 1:
                    ToastUtil.show(InviteFriendActivity.this, serviceData.getMsg());
                    break;
            }
            // Returning true marks the message handled; statuses other than -5, -1, 0 and 1 only
            // dismiss the dialog.
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        // Must come before setClickListeners and initTitle, which use the views it looks up.
        initViews();
        setClickListeners();
        initTitle();
    }


    private void initViews() {
        appMessage = new AppMessage();
        //顶部 返回、标题
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        titleText = (TextView) findViewById(R.id.actionbar_title);
        //分享渠道
        weixinButton = (LinearLayout) findViewById(R.id.invite_share_weixin);
        momentsButton = (LinearLayout) findViewById(R.id.invite_share_wechat);
        qqButton = (LinearLayout) findViewById(R.id.invite_share_qq);
        qzoneButton = (LinearLayout) findViewById(R.id.invite_share_qzone);
        weiboButton = (LinearLayout) findViewById(R.id.invite_share_weibo);
        facebookButton = (LinearLayout) findViewById(R.id.invite_share_facebook);
        twitterButton = (LinearLayout) findViewById(R.id.invite_share_twitter);
        googleButton = (LinearLayout) findViewById(R.id.invite_share_google);
        emailButton = (LinearLayout) findViewById(R.id.invite_share_email);
        linkButton = (LinearLayout) findViewById(R.id.invite_share_link);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All ten share rows route to onClick below, which tells them apart by view id.
        weixinButton.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        linkButton.setOnClickListener(this);
    }

    /**
     * 顶部标题
     */
    private void initTitle() {
        titleText.setText(getString(R.string.invite_friend));
    }

    @Override
    public void onClick(View v) {
        // A signed-out user is sent to LoginActivity and the tap is dropped; after signing in they
        // must tap again.
        if (!LoginUtil.isLoggedIn(this)) {
            LogUtil.d(tag, "用户未登陆 跳转登陆页面");
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // Each row gives a lowercase channel key that must equal an entry's target in the cached
        // share data, plus the SDK platform to share to; the row with id invite_share_wechat maps
        // to moments.
        switch (v.getId()) {
            case R.id.invite_share_weixin:
                shareToPlatform("wechat", SHARE_MEDIA.WEIXIN);
                break;
            case R.id.invite_share_wechat:
                shareToPlatform("moments", SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.invite_share_qq:
                shareToPlatform("qq", SHARE_MEDIA.QQ);
                break;
            case R.id.invite_share_qzone:
                shareToPlatform("qzone", SHARE_MEDIA.QZONE);
                break;
            case R.id.invite_share_weibo:
                shareToPlatform("sina", SHARE_MEDIA.SINA);
                break;
            case R.id.invite_share_facebook:
                shareToPlatform("facebook", SHARE_MEDIA.FACEBOOK);
                break;
            case R.id.invite_share_twitter:
                shareToPlatform("twitter", SHARE_MEDIA.TWITTER);
                break;
            case R.id.invite_share_google:
                shareToPlatform("googleplus", SHARE_MEDIA.GOOGLEPLUS);
                break;
            case R.id.invite_share_email:
                shareToPlatform("email", SHARE_MEDIA.EMAIL);
                break;
            case R.id.invite_share_link:
                // No platform is passed for link because that channel only copies the URL and
                // never builds a ShareAction.
                shareToPlatform("link", null);
                break;
        }
    }

    /**
     * 获取分享内容数据 再分享
     *
     * @param channel
     * @param share_media
     */
    private void shareToPlatform(final String channel, final SHARE_MEDIA share_media) {
        // Cancelling first closes the loading dialog when this method is re-entered after a fetch.
        appMessage.cancelProgress();
        //如果本地没有分享数据 先请求数据在发分享
        String shareDataJson = VpnUtils.getStringPref(this, "share_msg_string", null);
        if (TextUtils.isEmpty(shareDataJson)) {
            LogUtil.d(tag, "点击分享按钮 本地没有分享数据 先请求数据在发起分享");
            appMessage.showProgress(this, getString(R.string.common_loading));
            // The fetch runs off the main thread; its result is handed back with runOnUiThread in
            // both branches.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<String, Object>();
                    Long userId = UserSession.getInstance().getUserId(InviteFriendActivity.this);
                    params.put("userId", userId);
                    String token = UserSession.getInstance().getToken(InviteFriendActivity.this);
                    params.put("token", token);
                    Object time = DeviceInfo.getTimestamp();
                    params.put("time", time);
                    String lang = DeviceInfo.getLocale(InviteFriendActivity.this);
                    params.put("lang", lang);
                    params.put("shareType", 1);
                    ServiceApi apiClient = new ServiceApi();
                    ShareMsgData shareMsgData = apiClient.fetchShareMsg(getApplicationContext(), ServicePath.UrlTypeEnum.ShareMsg, params);
                    // A null response, a status other than 1, missing fields or an empty info list
                    // all count as failure: a network-error toast and no retry.
                    if (shareMsgData == null || shareMsgData.getStatus() != 1 || shareMsgData.getFields() == null || shareMsgData.getFields().getInfo() == null || shareMsgData.getFields().getInfo().size() <= 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                appMessage.cancelProgress();
                                ToastUtil.show(InviteFriendActivity.this, getString(R.string.common_bad_net));
                                LogUtil.log(tag, "分享点击 请求分享数据失败了");
                            }
                        });
                    } else {
                        // Caches the entry list and the time of the fetch; later taps skip the
                        // network as long as the cached string is non-empty.
                        VpnUtils.putStringPref(InviteFriendActivity.this, "share_msg_string", JsonUtils.toJson(shareMsgData.getFields().getInfo()));
                        VpnUtils.putLongPref(InviteFriendActivity.this, "share_msg_success_time", System.currentTimeMillis());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Re-entering on the UI thread now takes the cached branch, so the
                                // tapped share goes ahead without a second tap.
                                shareToPlatform(channel, share_media);
                            }
                        });
                    }
                }
            }).start();
        } else {
            // Every cached entry is checked against the tapped channel, not only the first one.
            List<ShareMsgInfo> shareDataList = JsonUtils.fromJsonArray(shareDataJson, ShareMsgInfo[].class);
            LogUtil.d(tag, "点击分享按钮 本地有分享数据 发起分享");
            for (ShareMsgInfo info : shareDataList) {
                // Matching ignores case and surrounding spaces on both sides, so a server target
                // of " WeChat " still matches the "wechat" channel. Every matching entry is
                // shared, so duplicate targets start more than one share. If no entry matches, the
                // tap does nothing. An entry without a target matches no channel.
                String target = info.getTarget() == null ? "" : info.getTarget().trim().toLowerCase();
                if (TextUtils.equals(target, channel.trim().toLowerCase())) {
                    switch (target) {
                        // Only the entry's URL goes to the clipboard, with a null label; nothing
                        // is sent through the SDK.
                        case "link":
                            //获取剪贴板管理器：
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // 创建普通字符型ClipData
                            ClipData mClipData = ClipData.newPlainText(null, info.getUrl());
                            // 将ClipData内容放到系统剪贴板里。
                            cm.setPrimaryClip(mClipData);
                            ToastUtil.show(this, R.string.invite_friend_share_link);
                            break;
                        // These three channels get an image share: the big image with the
                        // thumbnail attached, and the content and URL joined by a newline as text.
                        case "twitter":
                        case "googleplus":
                        case "email":
                            LogUtil.log(tag, "分享渠道 === " + channel + " share_media === " + share_media + "\n分享大图 === " + info.getBigImgUrl() + "\n分享缩略图 === " + info.getImgUrl() + "\n分享内容 === " + info.getContent());
                            UMImage rishareImage = new UMImage(this, info.getBigImgUrl());//网络图片
                            UMImage thumb = new UMImage(this, info.getImgUrl());
                            rishareImage.setThumb(thumb);
                            new ShareAction(this)
                                    .withText(info.getContent() + "\n" + info.getUrl())//分享内容
                                    .withMedia(rishareImage)
                                    .setPlatform(share_media)//传入平台
                                    .setCallback(shareListener)//回调监听器
                                    .share();
                            break;
                        // The other keys (wechat, moments, qq, qzone, sina, facebook) get a web
                        // card built from the URL, title, thumbnail and content.
                        default:
                            LogUtil.log(tag, "分享渠道 === " + channel + " share_media === " + share_media + "\n分享跳转链接 === " + info.getUrl() + "\n分享标题 === " + info.getTitle() + "\n分享大图 === " + info.getBigImgUrl() + "\n分享缩略图 === " + info.getImgUrl() + "\n分享内容 === " + info.getContent());
                            UMWeb web = new UMWeb(info.getUrl());//连接地址
                            web.setTitle(info.getTitle());//标题
                            web.setThumb(new UMImage(this, info.getImgUrl()));  //缩略图
                            web.setDescription(info.getContent());//描述
                            new ShareAction(this)
                                    .withText(info.getContent())//分享内容
                                    .withMedia(web)
                                    .setPlatform(share_media)
                                    .setCallback(shareListener)
                                    .share();
                            break;
                    }
                }
            }
        }
    }


    /**
     * Reports a successful share's channel number to the server; called from
     * shareListener.onResult with the value from its platform chain.
     */
    private void submitShareChannel(int channel) {
        // Opened on the calling thread; the handler is the only place this dialog is dismissed.
        appMessage.showProgress(this, getString(R.string.common_loading));
        Map<String, Object> params = new HashMap<String, Object>();
        Long userId = UserSession.getInstance().getUserId(InviteFriendActivity.this);
        params.put("userId", userId);
        params.put("channel", channel);
        String token = UserSession.getInstance().getToken(InviteFriendActivity.this);
        params.put("token", token);
        Object time = DeviceInfo.getTimestamp();
        params.put("time", time);
        String lang = DeviceInfo.getLocale(getApplicationContext());
        params.put("lang", lang);
        // The parameter map is built before the thread starts and only read inside it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                ServiceData result = null;
                try {
                    ServiceApi apiClient = new ServiceApi();
                    result = apiClient.fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.Share, params);
                    if (result != null) {
                        // Any non-null result gets the success text and its own status as the
                        // handler code; for example status 1 shows the success toast, while status
                        // 0 makes the handler show the fixed failure string instead.
                        result.setMsg(getString(R.string.invite_friend_share_success));
                        message.what = result.getStatus();
                    } else {
                        result = new ServiceData();
                        result.setMsg(getString(R.string.invite_friend_share_faile));
                        message.what = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = new ServiceData();
                    result.setMsg(getString(R.string.invite_friend_share_faile));
                    message.what = -1;
                } finally {
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results from the platform apps back to the Umeng SDK so that shareListener
        // callbacks can fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK resources held for this activity when it is destroyed.
        UMShareAPI.get(this).release();
    }
}
