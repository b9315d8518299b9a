/*
 * Shows a daily-share web page and lets the user share its entries to social platforms, then
 * reports each successful share to the server. Share entries are fetched on a worker thread and
 * stored as JSON in the "every_share_msg" preference. That cached list is read back both to choose
 * the URL the WebView loads and to build the list shown in the share dialog. Worker results reach
 * the UI thread through messageHandler: codes 100 and 200 report the fetch, and the server's
 * status codes report the share. A chosen entry returns through onConfirmShare, which either
 * copies its link or starts a ShareAction whose listener calls submitShare with a channel number.
 */
package in.eltedor.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.ShareMsgData;
import in.eltedor.entity.ShareMsgInfo;
import in.eltedor.view.AppMessage;
import in.eltedor.view.SweetAlert.ShareDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 每日分享
 */
public class EveryDayShareActivity extends BaseActivity implements View.OnClickListener, ShareDialogFragment.ConfirmShareCallBack {

    private WebView webView;
    private ProgressBar webProgressBar;
    private TextView titleText;
    private ImageView shareButton;
    /**
     * Shown in place of the WebView when no URL can be found or the share data fetch fails.
     */
    private View emptyView;
    private TextView noDataText;
    /**
     * Progress dialog opened by requestShareData and submitShare; messageHandler cancels it at the
     * start of every message it handles.
     */
    private AppMessage messageDialog;
    /**
     * Made unclickable while a retry request runs, and made clickable again by both message 100
     * and message 200.
     */
    private LinearLayout retryLayout;
    private LinearLayout backButton;
    private ProgressBar loadProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_every_day_share);

        // Order matters: bindClickListeners and configureWebSettings use fields that initViews
        // assigns, and initTitleAndShare runs last because it may load a URL into webView.
        VpnUtils.configureWeixin();
        initViews();
        bindClickListeners();
        configureWebSettings();
        initTitleAndShare();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.actionbar_title);
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        webProgressBar = (ProgressBar) findViewById(R.id.every_share_activity_pb);
        webView = (WebView) findViewById(R.id.every_share_activity_wb);
        shareButton = (ImageView) findViewById(R.id.action_bar_every_share_btn);
        emptyView = findViewById(R.id.every_share_layout_empty);
        retryLayout = (LinearLayout) findViewById(R.id.id_btn_bad_net_retry);
        loadProgressBar = (ProgressBar) findViewById(R.id.load_progress_bar);
        noDataText = (TextView) findViewById(R.id.no_lines_datas_txt);
        messageDialog = new AppMessage();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true);

        // With a non-empty local IP address, the default cache policy is used; otherwise cached
        // content is preferred, even if stale, and the network is used only when nothing is
        // cached.
        if (!TextUtils.isEmpty(DeviceInfo.getLocalIpAddress())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
    }

    private void initTitleAndShare() {
        titleText.setText("每日分享");
        // With a cached list, the page loads at once without a request; with none,
        // requestShareData fetches first, and message 100 then loads the URL from the new cache.
        String shareCache = VpnUtils.getStringPref(this, "every_share_msg", "");

        if (TextUtils.isEmpty(shareCache)) {
            requestShareData();
        } else {
            loadShareUrl(getCachedShareUrl());
        }
    }

    /**
     * Parses the cached list and returns the URL of the last entry whose target equals "Email"
     * ignoring case, because later matches overwrite earlier ones. Failing that, it returns the
     * first entry's URL. It returns null when the cache is empty, the list is null or empty, or
     * the first entry has no URL. Example: [WeChat:a, Email:b, email:c] gives c; [WeChat:a, QQ:b]
     * gives a.
     */
    private String getCachedShareUrl() {
        String jsonString = VpnUtils.getStringPref(this, "every_share_msg", "");
        if (!TextUtils.isEmpty(jsonString)) {
            List<ShareMsgInfo> infoList = JsonUtils.jsonToList(jsonString, ShareMsgInfo[].class);
            if (infoList != null && infoList.size() > 0) {
                String emailUrl = null;
                for (int i = 0; i < infoList.size(); i++) {
                    ShareMsgInfo info = infoList.get(i);
                    if (info != null && info.getTarget() != null) {
                        if (info.getTarget().equalsIgnoreCase("Email") && info.getUrl() != null) {
                            emailUrl = info.getUrl();
                        }
                    }
                }
                if (emailUrl != null) {
                    return emailUrl;
                }

                ShareMsgInfo shareMsgInfo = infoList.get(0);
                if (shareMsgInfo != null && shareMsgInfo.getUrl() != null) {
                    return shareMsgInfo.getUrl();
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Runs the request on an AsyncExecutor.execute3 worker and answers through messageHandler,
     * which also closes the progress dialog shown here. It sends 100 only when the status is 1 and
     * the info list is non-empty; every other outcome, including a null response, sends 200.
     */
    private void requestShareData() {
        LogUtil.logWarn(logTag, "点击分享按钮 本地没有分享数据 先请求数据在发起分享");
        messageDialog.showProgress(this, getString(R.string.common_loading));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> paras = new HashMap<>();
                paras.put("userId", UserSession.getInstance().getUserId(EveryDayShareActivity.this));
                paras.put("token", UserSession.getInstance().getToken(EveryDayShareActivity.this));
                paras.put("time", DeviceInfo.getTimestamp());
                paras.put("lang", DeviceInfo.getLocale(EveryDayShareActivity.this));
                paras.put("shareType", 2);
                ServiceApi serviceApi = new ServiceApi();

                ShareMsgData shareMsgData = serviceApi.fetchShareMsg(getApplicationContext(), ServicePath.UrlTypeEnum.ShareMsg, paras);
                if (shareMsgData != null && shareMsgData.getStatus() == 1
                        && shareMsgData.getFields() != null && shareMsgData.getFields().getInfo() != null
                        && shareMsgData.getFields().getInfo().size() > 0) {
                    // Only the info list is stored, in the JSON form that getCachedShareUrl and
                    // showShareDialog parse back with ShareMsgInfo[].class; a success timestamp is
                    // stored beside it.
                    VpnUtils.putStringPref(EveryDayShareActivity.this, "every_share_msg", JsonUtils.toJson2(shareMsgData.getFields().getInfo()));
                    VpnUtils.putLongPref(EveryDayShareActivity.this, "every_share_msg_success_time", System.currentTimeMillis());
                    messageHandler.sendEmptyMessage(100);
                } else {
                    messageHandler.sendEmptyMessage(200);
                }
            }
        });
    }

    private void loadShareUrl(String url) {
        // A null or empty URL takes the else branch, which hides the share button, progress bar
        // and WebView and shows the empty view.
        if (!TextUtils.isEmpty(url) && url != null) {
            LogUtil.logWarn(logTag, "WebActivity 加载的URL === " + url);
            shareButton.setVisibility(View.VISIBLE);
            webProgressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            webView.loadUrl(url);
            // Hides the bar when progress reaches 100. Otherwise it re-shows the bar only if it is
            // INVISIBLE and then updates the value, so a bar that is GONE, as after a page reaches
            // 100, stays hidden.
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress == 100) {
                        webProgressBar.setVisibility(View.GONE);
                    } else {
                        if (View.INVISIBLE == webProgressBar.getVisibility()) {
                            webProgressBar.setVisibility(View.VISIBLE);
                        }
                        webProgressBar.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });

            webView.setWebViewClient(new WebViewClient() {

                // Every navigation is loaded into this same WebView, and returning true tells the
                // WebView the app has handled it.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels the load instead of proceeding.
                    handler.cancel();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

            });


        } else {
            shareButton.setVisibility(View.GONE);
            webProgressBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Back closes the activity, the share icon opens the dialog, and retry starts a new fetch.
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.action_bar_every_share_btn:
                showShareDialog();
                break;
            case R.id.id_btn_bad_net_retry:
                // The retry path shows loading text and the spinner and disables the retry button
                // until message 100 or 200 re-enables it, so repeated taps cannot start
                // overlapping requests.
                noDataText.setText(getString(R.string.eltedor_loading));
                loadProgressBar.setVisibility(View.VISIBLE);
                retryLayout.setClickable(false);
                requestShareData();
                break;
            default:
                break;
        }
    }

    /**
     * 展示分享页面
     */
    private void showShareDialog() {
        // Builds the dialog list from the cached entries, ordered by the platform array below and
        // followed by all "link" entries. Targets are matched ignoring case through getMediaName,
        // and entries with an unmatched target are left out. Every matching entry is added, so two
        // WeChat entries both appear. Example: a cache of [Email, Link, WeChat] gives [WeChat,
        // Email, Link]. With an empty cache or no matches, no dialog is shown.
        String shareCache = VpnUtils.getStringPref(this, "every_share_msg", null);
        if (!TextUtils.isEmpty(shareCache)) {
            List<ShareMsgInfo> infoList = JsonUtils.jsonToList(shareCache, ShareMsgInfo[].class);

            SHARE_MEDIA[] umShareMedias = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.FACEBOOK,
                    SHARE_MEDIA.TWITTER, SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.EMAIL};

            if (infoList != null && infoList.size() > 0) {
                ArrayList<ShareMsgInfo> filterShareList = new ArrayList<>();
                for (SHARE_MEDIA com : umShareMedias) {
                    for (ShareMsgInfo msgInfo : infoList) {
                        // Entries without a target are skipped here, as in
                        // getCachedShareUrl.
                        if (msgInfo.getTarget() != null && TextUtils.equals(getMediaName(com).toLowerCase(), msgInfo.getTarget().toLowerCase())) {
                            filterShareList.add(msgInfo);
                        }
                    }
                }

                // Link entries are appended after the platform loop, so they always come last in
                // the dialog.
                for (ShareMsgInfo msgInfo : infoList) {
                    if (msgInfo.getTarget() != null && TextUtils.equals(msgInfo.getTarget().toLowerCase(), "link")) {
                        filterShareList.add(msgInfo);
                    }
                }

                // The matched entries are logged one by one before the dialog is built.
                if (filterShareList.size() > 0) {
                    for (ShareMsgInfo info : filterShareList) {
                        LogUtil.logInfo(logTag, "匹配后的数据 === " + info.toString());
                    }
                    ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance(filterShareList);
                    shareDialogFragment.show(getSupportFragmentManager(), "share");
                }
            }
        }
    }

    /**
     * 获取友盟分享平台名称
     */
    private String getMediaName(SHARE_MEDIA media) {
        // Returns the server's target name for a platform, the same spellings as the case labels
        // in getShareMedia; any platform not listed here gives an empty string.
        String targetName = "";
        if (media == SHARE_MEDIA.WEIXIN) {
            targetName = "WeChat";
        } else if (media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            targetName = "moments";
        } else if (media == SHARE_MEDIA.QQ) {
            targetName = "QQ";
        } else if (media == SHARE_MEDIA.QZONE) {
            targetName = "Qzone";
        } else if (media == SHARE_MEDIA.SINA) {
            targetName = "Sina";
        } else if (media == SHARE_MEDIA.FACEBOOK) {
            targetName = "Facebook";
        } else if (media == SHARE_MEDIA.TWITTER) {
            targetName = "Twitter";
        } else if (media == SHARE_MEDIA.GOOGLEPLUS) {
            targetName = "GooglePlus";
        } else if (media == SHARE_MEDIA.EMAIL) {
            targetName = "Email";
        }
        return targetName;
    }


    /**
     * Unlike the case-insensitive filter in showShareDialog, this switch matches exact spellings
     * only; a null target or any other spelling returns null.
     */
    private SHARE_MEDIA getShareMedia(String target) {
        LogUtil.logWarn(logTag, "getShareMedia === " + target);
        SHARE_MEDIA share_media = null;
        if (target != null) {
            switch (target) {
                case "WeChat":
                    share_media = SHARE_MEDIA.WEIXIN;
                    break;
                case "moments":
                    share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case "QQ":
                    share_media = SHARE_MEDIA.QQ;
                    break;
                case "Qzone":
                    share_media = SHARE_MEDIA.QZONE;
                    break;
                case "Sina":
                    share_media = SHARE_MEDIA.SINA;
                    break;
                case "Facebook":
                    share_media = SHARE_MEDIA.FACEBOOK;
                    break;
                case "Twitter":
                    share_media = SHARE_MEDIA.TWITTER;
                    break;
                case "GooglePlus":
                    share_media = SHARE_MEDIA.GOOGLEPLUS;
                    break;
                case "Email":
                    share_media = SHARE_MEDIA.EMAIL;
                    break;
                default:
                    break;
            }
        }
        return share_media;
    }

    /**
     * Reports a completed share to the server. The parameters are built on the UI thread in a
     * final map that the worker reads. The worker sets msg.what to the server status, or to -1
     * when the result is null or the call throws. The finally block always sends the message, so
     * the progress dialog is always closed.
     */
    private void submitShare(final int channel) {
        messageDialog.showProgress(this, getString(R.string.common_loading));
        final Map<String, Object> map = new HashMap<>();
        map.put("userId", UserSession.getInstance().getUserId(this));
        map.put("channel", channel);
        map.put("token", UserSession.getInstance().getToken(this));
        map.put("time", DeviceInfo.getTimestamp());
        map.put("lang", DeviceInfo.getLocale(getApplicationContext()));

        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Message msg = messageHandler.obtainMessage();
                ServiceData serviceData = null;
                ServiceApi serviceApi = new ServiceApi();
                try {
                    serviceData = serviceApi.fetchServiceData(EveryDayShareActivity.this.getApplicationContext(), ServicePath.UrlTypeEnum.Share, map);
                    if (serviceData != null) {
                        // The server's message is replaced by the local success text, which the
                        // status-1 case then shows as a toast.
                        serviceData.setMsg(getString(R.string.invite_friend_share_success));
                        msg.what = serviceData.getStatus();
                    } else {
                        serviceData = new ServiceData();
                        serviceData.setMsg(getString(R.string.invite_friend_share_faile));
                        msg.what = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    serviceData = new ServiceData();
                    serviceData.setMsg(getString(R.string.invite_friend_share_faile));
                    msg.what = -1;
                } finally {
                    msg.obj = serviceData;
                    messageHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Created in a field initializer without a Looper argument, so it uses the looper of the
     * thread that builds the activity, the main thread. msg.obj is set only by submitShare; the
     * fetch codes 100 and 200 send no object and never read it.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            messageDialog.cancelProgress();
            ServiceData result = (ServiceData) msg.obj;
            switch (msg.what) {
                // Server status -5 shows the token error. Status 0 shows the failure toast. Status
                // 1 and the local -1 show the message set in submitShare. Any other status only
                // closes the progress dialog.
                case -5:
                    showTokenError();
                    break;
                case -1:
                    ToastUtil.showToast(EveryDayShareActivity.this, result.getMsg());
                    break;
                case 0: {
                    ToastUtil.showToast(EveryDayShareActivity.this, getString(R.string.invite_friend_share_faile));
                }
                break;
                case 1: {
                    ToastUtil.showToast(EveryDayShareActivity.this, result.getMsg());
                }
                break;
                // After a successful fetch, the empty view is hidden, the retry controls are
                // reset, and the URL is read back from the cache just written.
                case 100: {
                    emptyView.setVisibility(View.GONE);
                    retryLayout.setClickable(true);
                    noDataText.setText(getString(R.string.common_retry));
                    loadProgressBar.setVisibility(View.GONE);
                    loadShareUrl(getCachedShareUrl());
                }
                break;
                case 200: {
                    // After a failed fetch, the empty view stays on screen with a retry label and
                    // a network toast, and the cache is left unchanged.
                    emptyView.setVisibility(View.VISIBLE);
                    retryLayout.setClickable(true);
                    noDataText.setText(getString(R.string.common_retry));
                    loadProgressBar.setVisibility(View.GONE);
                    ToastUtil.showToast(EveryDayShareActivity.this, getString(R.string.common_bad_net));
                    LogUtil.logInfo(logTag, "分享点击 请求分享数据失败了");
                }
                break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Receives share results from the share SDK. Only onResult reports to the server; errors and
     * cancels just show a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtil.logError(logTag, "======" + platform + " 开始分享 ======");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtil.logError(logTag, "======" + platform + " 友盟分享成功 ======");
            // Maps the platform to the channel number sent to the server, and any platform not
            // listed sends 0. Example: WEIXIN sends 8, EMAIL sends 6, SINA sends 1.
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
            submitShare(channel);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtil.logError(logTag, "======" + platform + " 分享错误 " + t.getMessage() + "======");
            // An error message containing "2008" shows the no-app text, and any other message
            // shows the generic failure text. The toast is posted through runOnUiThread, so it
            // appears on the main thread whichever thread reports the error.
            final String text = t.getMessage().contains("2008") ? getString(R.string.invite_friend_share_no_app) :
                    getString(R.string.invite_friend_share_faile);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(EveryDayShareActivity.this, text);
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtil.logError(logTag, "======" + platform + " 分享取消=======");
            // Only a toast is shown, and nothing is reported to the server.
            ToastUtil.showToast(EveryDayShareActivity.this, getString(R.string.invite_friend_share_cancel));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to UMShareAPI so it can deliver the outcome of shares that
        // return from another app's screen to shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's state held for this activity when it is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onConfirmShare(ShareMsgInfo shareMsgInfo) {
        if (shareMsgInfo != null) {
            String target = shareMsgInfo.getTarget();
            if (target != null) {
                switch (target) {
                    case "Link":
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText(null, shareMsgInfo.getUrl());
                        cmb.setPrimaryClip(clipData);
                        ToastUtil.showToastRes(EveryDayShareActivity.this, R.string.invite_friend_share_link);
                        break;
                    case "Twitter":
                    case "GooglePlus":
                    case "Email": {
                        SHARE_MEDIA share_media = getShareMedia(target);
                        LogUtil.logInfo(logTag, "分享渠道 === " + target + " share_media === " + share_media
                                + "\n分享大图 === " + shareMsgInfo.getBigImgUrl()
                                + "\n分享缩略图 === " + shareMsgInfo.getImgUrl()
                                + "\n分享内容 === " + shareMsgInfo.getContent());
                        UMImage umImage = new UMImage(EveryDayShareActivity.this, shareMsgInfo.getBigImgUrl());
                        UMImage thumb = new UMImage(EveryDayShareActivity.this, shareMsgInfo.getImgUrl());
                        umImage.setThumb(thumb);
                        new ShareAction(EveryDayShareActivity.this).withText(shareMsgInfo.getContent() + "\n" + shareMsgInfo.getUrl()).withMedia(umImage).setPlatform(share_media).setCallback(shareListener).share();
                    }
                    break;
                    default: {
                        SHARE_MEDIA share_media = getShareMedia(target);
                        LogUtil.logInfo(logTag, "分享渠道 === " + target + " share_media === " + share_media
                                + "\n分享跳转链接 === " + shareMsgInfo.getUrl()
                                + "\n分享标题 === " + shareMsgInfo.getTitle()
                                + "\n分享大图 === " + shareMsgInfo.getBigImgUrl()
                                + "\n分享缩略图 === " + shareMsgInfo.getImgUrl()
                                + "\n分享内容 === " + shareMsgInfo.getContent());
                        UMWeb umWeb = new UMWeb(shareMsgInfo.getUrl());
                        umWeb.setTitle(shareMsgInfo.getTitle());
                        umWeb.setThumb(new UMImage(EveryDayShareActivity.this, shareMsgInfo.getImgUrl()));
                        umWeb.setDescription(shareMsgInfo.getContent());
                        new ShareAction(EveryDayShareActivity.this).withText(shareMsgInfo.getContent()).withMedia(umWeb).setPlatform(share_media).setCallback(shareListener).share();
                    }
                    break;
                }
            }
        }
    }
}
