/*
 * Hosts the invite-friend web page in a WebView and turns the page's JavaScript share call into a
 * native share flow. The page calls share() on the bridge, and startShare takes cached share
 * entries or fetches them on a background thread; the handler then calls startShare again once
 * they are stored. The entries come from persisted preferences when the session is logged in, or
 * from an in-memory string otherwise. showShareDialog filters and orders the entries into
 * ShareDialogFragment, whose confirm callback builds a ShareAction. When the share SDK reports
 * success, shareByChannel reports the channel to the server, and the same handler turns the reply
 * status into a toast or a token-error prompt.
 */
package in.eltedor.ui.user;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.ShareMsgData;
import in.eltedor.entity.ShareMsgInfo;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.view.SweetAlert.CommonDlg;
import in.eltedor.view.SweetAlert.ShareDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 邀请返利webView显示界面
 */
@SuppressWarnings("all")
public class InviteFriendWebActivity extends BaseActivity implements ShareDialogFragment.ConfirmShareCallBack {
    private final String TAG = "InviteFriendWebActivity";
    private WebView webView;
    private ProgressBar progressBar;
    private LinearLayout backButton;
    private TextView titleView;
    private AppMessage appMessage;
    /**
     * Share entries as a JSON string, used only when the session is not logged in; this copy lives
     * only as long as the activity. Logged-in users use the "share_msg_string" preference instead.
     * It starts empty, so the first share fetches the entries.
     */
    private String shareMsgCache = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are looked up before listeners and data are set up, because
        // setListeners and initData use backButton and titleView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_web);
        VpnUtils.configureWeixin();
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        appMessage = new AppMessage();
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        webView = (WebView) findViewById(R.id.invite_web_view);
        progressBar = (ProgressBar) findViewById(R.id.invite_web_pb);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the page URL from ServicePath's InviteFrieds entry and starts loading it as soon as
     * the activity is created.
     */
    private void initData() {
        titleView.setText(getString(R.string.invite_friend));
        String url = ServicePath.getHtmlPath(getApplicationContext(), ServicePath.HtmlUrlEmum.InviteFrieds);
        loadWebPage(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage(String url) {
        webView.getSettings().setJavaScriptEnabled(true);//设置支持JS
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Exposes ShareBridge to page scripts under the name "mobile", so the page starts a share
        // by calling mobile.share().
        webView.addJavascriptInterface(new ShareBridge(), "mobile");
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they have expired, and only
        // goes to the network when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置缓存
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setSupportMultipleWindows(true);//设置新窗口
        webView.getSettings().setDomStorageEnabled(true);//开启本地DOM存储
        webView.getSettings().setAppCacheEnabled(true);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and made visible again as soon as any later load
                // reports less, so each navigation shows its own progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView and returns true, so navigation never
                // hands off to an outside browser.
                view.loadUrl(url);//在当前的webview中跳转到新的url
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error, so a page with a bad
                // certificate simply does not appear.
                handler.cancel();// 证书错误时取消加载
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.logDebug(TAG, "onPageStarted url === " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.logDebug(TAG, "onPageFinished === " + url);
                super.onPageFinished(view, url);
            }

        });
    }

    /**
     * Status codes that come back to the handler. SHARE_SUCCESS and UN_LOGIN are server statuses
     * passed on by shareByChannel, while SUCCESS and FAILE are posted by fetchShareMsg.
     */
    private static final int SHARE_SUCCESS = 1;
    private static final int UN_LOGIN = -5;
    private static final int SUCCESS = 100;
    private static final int FAILE = 200;

    /**
     * Reports a finished share to the server. The channel number comes from
     * shareListener.onResult, and userId and token are added only when the session is logged in.
     * The request runs on a background thread. The handler always gets a message: the server
     * status with a success text, or -1 with a failure text when the reply is null or an exception
     * is thrown.
     */
    private void shareByChannel(final int channel) {
        appMessage.showProgress(this, this.getString(R.string.common_loading));
        final Map<String, Object> maps = new HashMap<>(5);
        if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            maps.put("userId", UserSession.getInstance().getUserId(this));
            maps.put("token", UserSession.getInstance().getToken(this));
        }
        maps.put("channel", channel);
        maps.put("time", DeviceInfo.getTimestamp());
        maps.put("lang", DeviceInfo.getLocale(getApplicationContext()));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                ServiceData serviceData = null;
                try {
                    ServiceApi serviceApi = new ServiceApi();
                    ServicePath.UrlTypeEnum urlType = ServicePath.UrlTypeEnum.Share;
                    serviceData = serviceApi
                            .fetchServiceData(getApplicationContext(), urlType, maps);
                    if (serviceData != null) {
                        String share_msg = getString(R.string.invite_friend_share_success);
                        serviceData.setMsg(share_msg);
                        // The server status becomes the message code. Only 1, 0 and -5 have their
                        // own handling, and other values fall to the handler's default branch and
                        // show nothing.
                        message.what = serviceData.getStatus();
                    } else {
                        serviceData = new ServiceData();
                        String share_msg = getString(R.string.invite_friend_share_faile);
                        serviceData.setMsg(share_msg);
                        message.what = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    serviceData = new ServiceData();
                    String share_msg = getString(R.string.invite_friend_share_faile);
                    serviceData.setMsg(share_msg);
                    message.what = -1;
                } finally {
                    // Sent from finally, so every path ends in a message and the handler always
                    // gets to cancel the progress dialog.
                    message.obj = serviceData;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Built in a field initializer while the activity is constructed on the main thread, so its
     * callback runs on the main thread even though both requests post to it from background
     * threads.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            // Both request paths show the progress dialog before posting here, so it is cancelled
            // first for every code, including the default branch.
            appMessage.cancelProgress();
            ServiceData serviceData = (ServiceData) message.obj;
            switch (message.what) {
                case FAILE:
                    String msg = getString(R.string.common_bad_net);
                    ToastUtil.showError(InviteFriendWebActivity.this, msg);
                    LogUtil.logInfo(TAG, "分享点击 请求分享数据失败了");
                    break;
                case SUCCESS:
                    // Reached after fetchShareMsg has stored the entries. Calling startShare again
                    // now finds a non-empty string and opens the dialog instead of fetching again.
                    startShare();
                    break;
                case SHARE_SUCCESS:
                    // serviceData carries the invite_friend_share_success text that shareByChannel
                    // set before posting.
                    ToastUtil.showError(InviteFriendWebActivity.this, serviceData.getMsg());
                    break;
                case -1:
                    ToastUtil.showError(InviteFriendWebActivity.this, serviceData.getMsg());
                    break;
                case 0:
                    ToastUtil.showError(InviteFriendWebActivity.this, getString(R.string.invite_friend_share_faile));
                    break;
                case UN_LOGIN:
                    showTokenError();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Callbacks from the share SDK for the ShareActions built in onConfirmShare. Only a successful
     * share leads on to the server report.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtil.logError(TAG, "======" + platform + " 开始分享 ======");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtil.logError(TAG, "======" + platform + " 友盟分享成功 ======");
            // Turns the platform into the server's channel number; for example WEIXIN_CIRCLE gives
            // 9. Any platform not listed, such as the link copy, keeps 0, and it is still
            // reported.
            int channel = 0;
            if (platform == SHARE_MEDIA.SINA) {
                channel = 1;
            } else if (platform == SHARE_MEDIA.RENREN) {
                channel = 2;
            } else if (platform == SHARE_MEDIA.DOUBAN) {
                channel = 3;
            } else if (platform == SHARE_MEDIA.QZONE) {
                channel = 4;
            } else if (platform == SHARE_MEDIA.TENCENT) {
                channel = 5;
            } else if (platform == SHARE_MEDIA.EMAIL) {
                channel = 6;
            } else if (platform == SHARE_MEDIA.SMS) {
                channel = 7;
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                channel = 8;
            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                channel = 9;
            } else if (platform == SHARE_MEDIA.QQ) {
                channel = 10;
            } else if (platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
                channel = 11;
            } else if (platform == SHARE_MEDIA.FACEBOOK) {
                channel = 12;
            } else if (platform == SHARE_MEDIA.TWITTER) {
                channel = 13;
            } else if (platform == SHARE_MEDIA.GOOGLEPLUS) {
                channel = 14;
            }
            shareByChannel(channel);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtil.logError(TAG, "======" + platform + " 分享错误 " + t.getMessage() + "======");
            // Shows the invite_friend_share_no_app text when the error message contains "2008",
            // and the general failure text in every other case.
            final String msg = t.getMessage().contains("2008") ? getString(R.string.invite_friend_share_no_app)
                    : getString(R.string.invite_friend_share_faile);
            // Posts to the UI thread before showing the toast, because this callback is not
            // assumed to arrive on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showError(InviteFriendWebActivity.this, msg);
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtil.logError(TAG, "======" + platform + " 分享取消=======");
            ToastUtil.showError(InviteFriendWebActivity.this, getString(R.string.invite_friend_share_cancel));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share SDK, which needs it to learn the outcome of a share
        // done in another app and to call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity when it is destroyed.
        UMShareAPI.get(this).release();
    }

    /**
     * Its methods are called by page JavaScript on a WebView background thread, which is why
     * share() moves its work onto the UI thread before it shows dialogs.
     */
    private final class ShareBridge {
        @JavascriptInterface
        public void share() {
            runOnUiThread(new Runnable() {
            @Override
            public void run() {
            // A user who is not logged in can choose to log in, which only opens LoginActivity, or
            // to continue, which shares as a guest with the fixed userId that fetchShareMsg sends.
            if (!LoginUtil.isLoggedIn(InviteFriendWebActivity.this)) {
                new CommonDlg(InviteFriendWebActivity.this)
                        .setTitleText(getString(R.string.invite_not_login))
                        .setCancelText(getString(R.string.invite_continue))
                        .setConfirmText(getString(R.string.invite_login))
                        .setSureClickListener(new CommonDlg.onSureClickListener() {
                            @Override
                            public void onSure(String str) {
                                LogUtil.logDebug(TAG, "用户未登陆 跳转登陆页面");
                                startActivity(new Intent(InviteFriendWebActivity.this,
                                        LoginActivity.class));
                            }
                        })
                        .setCancelClickListener(new CommonDlg.onCancelClickListener() {
                            @Override
                            public void onCancel() {
                                startShare();
                            }
                        }).show();
            } else {
                startShare();
            }
            }
            });
        }
    }

    @Override
    public void onConfirmShare(ShareMsgInfo info) {
        if (info != null) {
            String target = info.getTarget();
            if (target != null) {
                if ("Link".equals(target)) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Copies the link to the clipboard and opens no share app, so shareListener is
                    // not called and no channel is reported.
                    cmb.setPrimaryClip(ClipData.newPlainText(null, info.getUrl()));
                    ToastUtil.showError(InviteFriendWebActivity.this, R.string.invite_friend_share_link);
                } else if ("Twitter".equals(target) || "GooglePlus".equals(target) || "Email".equals(target)) {
                    // These platforms are sent text with the link appended, plus the large image
                    // with a thumbnail, instead of a UMWeb card.
                    SHARE_MEDIA share_media = nameToMedia(target);
                    LogUtil.logInfo(TAG, "分享渠道 === " + target + " share_media === " + share_media
                            + "\n分享大图 === " + info.getBigImgUrl()
                            + "\n分享缩略图 === " + info.getImgUrl() + "\n分享内容 === " + info.getContent());
                    UMImage umImage = new UMImage(InviteFriendWebActivity.this, info.getBigImgUrl());
                    umImage.setThumb(new UMImage(InviteFriendWebActivity.this, info.getImgUrl()));
                    new ShareAction(InviteFriendWebActivity.this)
                            .withText(info.getContent() + "\n" + info.getUrl())
                            .withMedia(umImage)
                            .setPlatform(share_media)
                            .setCallback(shareListener)
                            .share();
                } else {
                    // nameToMedia matches names by exact case. A target whose case differs, even
                    // though the dialog filter accepted it, gives a null platform here.
                    SHARE_MEDIA share_media = nameToMedia(target);
                    LogUtil.logInfo(TAG, "分享渠道 === " + target + " share_media === " + share_media
                            + "\n分享跳转链接 === " + info.getUrl()
                            + "\n分享标题 === " + info.getTitle()
                            + "\n分享大图 === " + info.getBigImgUrl()
                            + "\n分享缩略图 === " + info.getImgUrl() + "\n分享内容 === " + info.getContent());
                    UMWeb web = new UMWeb(info.getUrl());
                    web.setTitle(info.getTitle());//标题
                    web.setThumb(new UMImage(InviteFriendWebActivity.this, info.getImgUrl()));  //缩略图
                    web.setDescription(info.getContent());//描述
                    new ShareAction(InviteFriendWebActivity.this)
                            .withText(info.getContent())
                            .withMedia(web)
                            .setPlatform(share_media)
                            .setCallback(shareListener)
                            .share();
                }
            }
        }
    }

    private void startShare() {
        // isLogin is true when the session is NOT logged in. In that case the in-memory
        // shareMsgCache is read; otherwise the persisted "share_msg_string" preference is read.
        boolean isLogin = !UserSession.getInstance().isLoggedIn(getApplicationContext());
        String shareStr = !isLogin ? VpnUtils.getStringPref(this, "share_msg_string", null) : shareMsgCache;
        LogUtil.logError(TAG, "share Msg:" + shareStr);
        // An empty or null string starts a fetch. The dialog opens later, through the handler's
        // SUCCESS branch.
        if (TextUtils.isEmpty(shareStr)) {
            fetchShareMsg(isLogin);
        } else {
            showShareDialog(shareStr);
        }
    }

    /**
     * Keeps only entries whose target matches one of the nine platforms, ignoring case, in the
     * order of the medias array, and then adds every "link" entry at the end. For example, targets
     * [Link, QQ, WeChat] become [WeChat, QQ, Link]. Two entries with the same target are both
     * kept.
     */
    private void showShareDialog(String shareStr) {
        List<ShareMsgInfo> allMsgList = JsonUtils.jsonToList(shareStr, ShareMsgInfo[].class);
        SHARE_MEDIA[] medias = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.FACEBOOK,
                SHARE_MEDIA.TWITTER, SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.EMAIL};
        if (allMsgList != null && allMsgList.size() > 0) {
            ArrayList<ShareMsgInfo> shareList = new ArrayList<>();
            for (SHARE_MEDIA media : medias) {
                for (ShareMsgInfo info : allMsgList) {
                    if (info.getTarget() != null && TextUtils.equals(mediaToName(media).toLowerCase(), info.getTarget().toLowerCase())) {
                        shareList.add(info);
                    }
                }
            }
            for (ShareMsgInfo info : allMsgList) {
                if (info.getTarget() != null && TextUtils.equals(info.getTarget().toLowerCase(), "link")) {
                    shareList.add(info);
                }
            }
            // If nothing matches, no dialog is shown and the user gets no message.
            if (shareList.size() > 0) {
                for (ShareMsgInfo info : shareList) {
                    LogUtil.logInfo(TAG, "匹配后的数据 === " + info.toString());
                }
                ShareDialogFragment.newInstance(shareList).show(getSupportFragmentManager(), "share");
            }
        }
    }

    /**
     * Gives the server's target name for each of the nine platforms in showShareDialog, and an
     * empty string for any other platform. It is the reverse of nameToMedia.
     */
    private String mediaToName(SHARE_MEDIA name) {
        String channel = "";
        if (name == SHARE_MEDIA.WEIXIN) {
            channel = "WeChat";
        } else if (name == SHARE_MEDIA.WEIXIN_CIRCLE) {
            channel = "moments";
        } else if (name == SHARE_MEDIA.QQ) {
            channel = "QQ";
        } else if (name == SHARE_MEDIA.QZONE) {
            channel = "Qzone";
        } else if (name == SHARE_MEDIA.SINA) {
            channel = "Sina";
        } else if (name == SHARE_MEDIA.FACEBOOK) {
            channel = "Facebook";
        } else if (name == SHARE_MEDIA.TWITTER) {
            channel = "Twitter";
        } else if (name == SHARE_MEDIA.GOOGLEPLUS) {
            channel = "GooglePlus";
        } else if (name == SHARE_MEDIA.EMAIL) {
            channel = "Email";
        }
        return channel;
    }

    /**
     * Maps a target name back to a platform by exact, case-sensitive match. It returns null for
     * null or unknown names.
     */
    private SHARE_MEDIA nameToMedia(String nameTo) {
        LogUtil.logDebug(TAG, "getShareMedia === " + nameTo);
        SHARE_MEDIA media = null;
        if (nameTo != null) {
            switch (nameTo) {
                case "WeChat":
                    media = SHARE_MEDIA.WEIXIN;
                    break;
                case "moments":
                    media = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case "QQ":
                    media = SHARE_MEDIA.QQ;
                    break;
                case "Qzone":
                    media = SHARE_MEDIA.QZONE;
                    break;
                case "Sina":
                    media = SHARE_MEDIA.SINA;
                    break;
                case "Facebook":
                    media = SHARE_MEDIA.FACEBOOK;
                    break;
                case "Twitter":
                    media = SHARE_MEDIA.TWITTER;
                    break;
                case "GooglePlus":
                    media = SHARE_MEDIA.GOOGLEPLUS;
                    break;
                case "Email":
                    media = SHARE_MEDIA.EMAIL;
                    break;
                default:
                    break;
            }
        }
        return media;
    }

    /**
     * isLogin keeps startShare's meaning: true means the session is not logged in. Where the
     * result is stored depends on it, so the next startShare finds it in the same place it reads
     * from.
     */
    private void fetchShareMsg(final boolean isLogin) {
        LogUtil.logDebug(TAG, "点击分享按钮 本地没有分享数据 先请求数据在发起分享");
        appMessage.showProgress(this, this.getString(R.string.common_loading));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                if (!isLogin) {
                    params.put("userId", UserSession.getInstance().getUserId(InviteFriendWebActivity.this));
                    params.put("token", UserSession.getInstance().getToken(InviteFriendWebActivity.this));
                } else {
                    // A session that is not logged in has no token, so a fixed userId is sent on
                    // its own.
                    params.put("userId", 100000);
                }
                params.put("time", DeviceInfo.getTimestamp());
                params.put("lang", DeviceInfo.getLocale(InviteFriendWebActivity.this));
                params.put("shareType", 1);
                ShareMsgData serviceData = new ServiceApi().fetchShareMsg(getApplicationContext(),
                        ServicePath.UrlTypeEnum.ShareMsg, params);
                // Counts as success only when the status is 1 and there is a non-empty info list.
                // Anything else, including a null reply, posts FAILE and shows the bad-network
                // toast.
                if (serviceData != null && serviceData.getStatus() == 1
                        && serviceData.getFields() != null && serviceData.getFields()
                        .getInfo() != null && serviceData.getFields().getInfo().size() > 0) {
                    if (!isLogin) {
                        VpnUtils.putStringPref(InviteFriendWebActivity.this, "share_msg_string",
                                JsonUtils.toJson2(serviceData.getFields()
                                .getInfo()));
                        // Also records when the entries were saved. Nothing in this class reads
                        // that time.
                        VpnUtils.putLongPref(InviteFriendWebActivity.this, "share_msg_success_time",
                                System.currentTimeMillis());
                    } else {
                        shareMsgCache = JsonUtils.toJson2(serviceData.getFields()
                                .getInfo());
                    }
                    handler.sendEmptyMessage(SUCCESS);
                } else {
                    handler.sendEmptyMessage(FAILE);
                }
            }
        });
    }

}
