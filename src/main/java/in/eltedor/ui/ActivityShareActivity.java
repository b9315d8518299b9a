/*
 * Shows a web page for the latest activity and lets the user share it through several social
 * platforms. The share entries arrive from the server as a list, are cached as JSON in a string
 * preference, and are read back to find the page to display and to build the share dialog. Network
 * work runs in Runnables passed to AsyncExecutor, which report back through the handler field with
 * integer codes, and the handler updates views and toasts. When a platform share succeeds,
 * shareListener maps the platform to a channel number and reports it to the server through
 * submitShareChannel.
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
 * The activity handles its own clicks and also implements the share dialog's confirm callback, so
 * the chosen entry comes back to onConfirmShare.
 */
public class ActivityShareActivity extends BaseActivity implements View.OnClickListener,
		ShareDialogFragment.ConfirmShareCallBack {
	private TextView titleText;
	private LinearLayout backButton;
	private ProgressBar progressBar;
	private WebView webView;
	private ImageView shareButton;
	
	/** 分享空布局 */
	private View emptyView;
	/**
	 * The retry button, loadProgressBar and noDataText make up the retry state: onClick sets them
	 * to "loading" and the handler's 100 and 200 branches set them back.
	 */
	private LinearLayout retryButton;
	private ProgressBar loadProgressBar;
	private TextView noDataText;
	/**
	 * Each request shows a progress dialog through this object, and the handler cancels it at the
	 * start of every message it handles.
	 */
	private AppMessage appMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		VpnUtils.configureWeixin();
		// Views must be looked up before listeners, settings and content loading run, because all
		// of those dereference the fields set here.
		initViews();
		setClickListeners();
		configureWebSettings();
		loadShareContent();
	}

    // 初始化控件
	private void initViews() {
        // 标题栏
		titleText = (TextView) findViewById(R.id.actionbar_title);
		backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
		progressBar = (ProgressBar) findViewById(R.id.activity_share_activity_pb);
		webView = (WebView) findViewById(R.id.activity_share_activity_wb);
        shareButton = (ImageView) findViewById(R.id.action_bar_every_share_btn);
        // 最新活动为空时显示布局信息
		emptyView = findViewById(R.id.activity_share_layout_empty);
        // 重试
		retryButton = (LinearLayout) findViewById(R.id.id_btn_bad_net_retry);
        loadProgressBar = (ProgressBar) findViewById(R.id.load_progress_bar);
		noDataText = (TextView) findViewById(R.id.no_lines_datas_txt);
		
		appMessage = new AppMessage();
	}
	
	private void setClickListeners() {
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebSettings() {
        WebSettings websettings = webView.getSettings();
        // JavaScript is turned on for the loaded activity pages; the SuppressLint annotation only
        // silences the lint warning about it.
        websettings.setJavaScriptEnabled(true);
        // 判断是否有网络，有的话，使用默认的缓存机制，否则优先读取缓存
        if (!TextUtils.isEmpty(DeviceInfo.getNetworkType(this))) {
            // A non-empty network type counts as online and uses normal caching; an empty one
            // means cached pages are preferred over the network.
            websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            websettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // These settings are applied through getSettings() again, which returns the same object
        // held in websettings.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
	}

    private void loadShareContent() {
        titleText.setText(getString(R.string.latest_activities));
        // The preference holds the JSON list saved by requestShareData; an empty or missing value
        // triggers a server request, otherwise the cached list is used with no request.
        String shareMsg = VpnUtils.getStringPref(this, "activity_share_msg", "");
        if (TextUtils.isEmpty(shareMsg)) {
            requestShareData();
        } else {
            // getEmailShareUrl may return null, and loadWebPage then shows the empty layout
            // instead of the WebView.
            loadWebPage(getEmailShareUrl());
        }
    }

    //  获取EMAIL分享链接
    private String getEmailShareUrl() {
        // Parses the cached JSON list and returns the url of the first entry whose target equals
        // "email" in any case and whose url is not null.
        List<ShareMsgInfo> shareInfoEntityList;
        String shareMsg = VpnUtils.getStringPref(this, "activity_share_msg", "");
        if (!TextUtils.isEmpty(shareMsg)) {
            shareInfoEntityList = JsonUtils.jsonToList(shareMsg, ShareMsgInfo[].class);
            if (null != shareInfoEntityList && shareInfoEntityList.size() > 0) {
                for (ShareMsgInfo shareMsgInfoEntity : shareInfoEntityList) {
                    if (null != shareMsgInfoEntity) {
                        // An entry whose target is null is skipped.
                        if (shareMsgInfoEntity.getTarget() != null && shareMsgInfoEntity.getTarget().equalsIgnoreCase("email") && shareMsgInfoEntity.getUrl() != null) {
                            String url = shareMsgInfoEntity.getUrl();
                            // First match wins, so for targets ["WeChat", "EMAIL", "Email"] the
                            // url of the "EMAIL" entry is returned.
                            return url;
                        }
                    }
                }
            }
        }
        // Null is returned when the preference is empty, the list is empty, or no entry qualifies.
        return null;
    }
	
	/**
	 *  请求分享数据
	 */
	private void requestShareData() {
		LogUtil.logDebug(logTag, "点击分享按钮 本地没有分享数据 先请求数据在发起分享");
		// The progress dialog is closed by the handler when it receives code 100 or 200.
		appMessage.showProgress(this, getString(R.string.common_loading));
		AsyncExecutor.execute3(new Runnable() {
			
			@Override
			public void run() {
                Map<String, Object> serviceParams = new HashMap<>();
                serviceParams.put("userId", UserSession.getInstance().getUserId(ActivityShareActivity.this));
                serviceParams.put("token", UserSession.getInstance().getToken(ActivityShareActivity.this));
                serviceParams.put("time", DeviceInfo.getTimestamp());
                serviceParams.put("lang", DeviceInfo.getLocale(ActivityShareActivity.this));
                serviceParams.put("shareType", 3);

                ServiceApi serviceApi = new ServiceApi();
                ShareMsgData shareMsgResponse = serviceApi.fetchShareMsg(getApplicationContext(), ServicePath.UrlTypeEnum.ShareMsg, serviceParams);
                // Only status 1 with a non-empty info list counts as success; a null response or
                // any other status sends code 200.
                if (null != shareMsgResponse && shareMsgResponse.getStatus() == 1 && shareMsgResponse.getFields() != null
                        && shareMsgResponse.getFields().getInfo() != null && shareMsgResponse.getFields().getInfo().size() > 0) {

                    // The list is stored as JSON so that getEmailShareUrl and showShareDialog can
                    // later parse it back into ShareMsgInfo objects.
                    String shareMsg = JsonUtils.toJson2(shareMsgResponse.getFields().getInfo());
                    VpnUtils.putStringPref(ActivityShareActivity.this, "activity_share_msg", shareMsg);
                    VpnUtils.putLongPref(ActivityShareActivity.this, "activity_share_msg_success_time", System.currentTimeMillis());

                    // Code 100 makes the handler load the email page; code 200 shows the empty
                    // layout and a bad-network toast.
                    handler.sendEmptyMessage(100);
                } else {
                    handler.sendEmptyMessage(200);
                }
            }
		});
	}
	
	/**
	 * 加载网页
	 * @param url
	 */
	private void loadWebPage(String url) {
		// A null or empty url hides the share button, progress bar and WebView and shows the empty
		// layout instead.
		if (!TextUtils.isEmpty(url)) {
			LogUtil.logDebug(logTag, "WebActivity 加载的URL === " + url);
			shareButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// The clients are set right after loadUrl, replacing any set by an earlier call of
			// this method.
			webView.loadUrl(url);
	        webView.setWebChromeClient(new WebChromeClient() {
	            @Override
	            public void onProgressChanged(WebView view, int newProgress) {
	                //如果进度已完成,则隐藏进度条
	                if (newProgress == 100) {
	                	progressBar.setVisibility(View.GONE);
	                }else{
	                	// The bar is shown again only when it is INVISIBLE, so a bar set to GONE
	                	// at 100 stays hidden during later loads.
	                	if (View.INVISIBLE == progressBar.getVisibility()) {
	                		progressBar.setVisibility(View.VISIBLE);
	                	}
	                	progressBar.setProgress(newProgress);
	                }
	                super.onProgressChanged(view, newProgress);
	            }
	        });
	        webView.setWebViewClient(new WebViewClient(){
	        	
	        	@Override
	        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        		// Every link followed inside the page is loaded in this same WebView, and
	        		// returning true tells the WebView the load has been handled.
	        		view.loadUrl(url);
	        		return true;
	        	}
	        	
	        	@Override
	        	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	        		// Cancelling stops the load, so a page with a certificate error is not shown.
	        		handler.cancel();
	        	}
	        	
	        	@Override
	        	public void onPageFinished(WebView view, String url) {
	        		super.onPageFinished(view, url);
	        	}
	        });
		} else {
			shareButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.actionbar_back_btn:       // 返回
                finish();
                break;
            case R.id.action_bar_every_share_btn:       // 分享
                showShareDialog();
                break;

            case R.id.id_btn_bad_net_retry:     // 重新加载
			noDataText.setText(getString(R.string.eltedor_loading));
			loadProgressBar.setVisibility(View.VISIBLE);
			// Retry stays unclickable until the handler's 100 or 200 branch re-enables it, so only
			// one request runs at a time from this button.
			retryButton.setClickable(false);
				requestShareData();
                break;
            default:
                break;
        }
	}
	
	/**
	 * Builds the dialog list from the cached entries: known platforms first, in a fixed order,
	 * then any "link" entries, all matched without regard to case.
	 */
	private void showShareDialog() {
		List<ShareMsgInfo> shareInfoEntityList ;
		// Unlike getEmailShareUrl, the default here is null; TextUtils.isEmpty treats null and ""
		// alike, so nothing is shown for either.
		String shareMsg = VpnUtils.getStringPref(this, "activity_share_msg", null);
		if (!TextUtils.isEmpty(shareMsg)) {
			shareInfoEntityList = JsonUtils.jsonToList(shareMsg, ShareMsgInfo[].class);
			SHARE_MEDIA[] shareMedias = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
					SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.TWITTER, SHARE_MEDIA.GOOGLEPLUS ,SHARE_MEDIA.EMAIL};
			if (null != shareInfoEntityList && shareInfoEntityList.size() > 0) {
				ArrayList<ShareMsgInfo> shareInfoEntityNewList = new ArrayList<>();
				// The outer loop over platforms sets the order, not the cached order; cached
				// targets ["link", "email", "wechat"] become ["wechat", "email", "link"], and
				// entries with other targets are dropped.
				for (SHARE_MEDIA shareMedia : shareMedias) {
					for (ShareMsgInfo shareMsgInfoEntity : shareInfoEntityList) {
						if (shareMsgInfoEntity.getTarget() != null && TextUtils.equals(getMediaName(shareMedia).toLowerCase(), shareMsgInfoEntity.getTarget().toLowerCase())) {
							shareInfoEntityNewList.add(shareMsgInfoEntity);
						}
					}
				}

				// Link entries are appended after every platform entry, so the copy-link option
				// always comes last.
				for (ShareMsgInfo shareMsgInfoEntity : shareInfoEntityList) {
					if (shareMsgInfoEntity.getTarget() != null && TextUtils.equals(shareMsgInfoEntity.getTarget().toLowerCase(), "link")) {
						shareInfoEntityNewList.add(shareMsgInfoEntity);
					}
				}
				// When no entry matches, the method returns without showing any dialog.
				if (shareInfoEntityNewList.size() > 0) {
					for (ShareMsgInfo shareMsgInfoEntity : shareInfoEntityNewList) {
						LogUtil.logInfo(logTag, "匹配后的数据 === " + shareMsgInfoEntity.toString());
					}
					// The fragment receives only the filtered list, so each option it offers has a
					// target recognised here.
					ShareDialogFragment.newInstance(shareInfoEntityNewList).show(getSupportFragmentManager(), "share");
				}
			}
		}
	}

	/**
	 * 获取分享渠道名称
	 * @param shareMedia
	 * @return
	 */
	private String getMediaName(SHARE_MEDIA shareMedia) {
		// Returns "" for any platform not listed, which matches no cached target because targets
		// are compared after null checks.
		String targetName = "";
		if (shareMedia == SHARE_MEDIA.WEIXIN) {
			targetName = "WeChat";
		} else if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
			targetName = "moments";
		} else if (shareMedia == SHARE_MEDIA.QQ) {
			targetName = "QQ";
		} else if (shareMedia == SHARE_MEDIA.QZONE) {
			targetName = "Qzone";
		} else if (shareMedia == SHARE_MEDIA.SINA) {
			targetName = "Sina";
		} else if (shareMedia == SHARE_MEDIA.FACEBOOK) {
			targetName = "Facebook";
		} else if (shareMedia == SHARE_MEDIA.TWITTER) {
			targetName = "Twitter";
		} else if (shareMedia == SHARE_MEDIA.GOOGLEPLUS) {
			targetName = "GooglePlus";
		} else if (shareMedia == SHARE_MEDIA.EMAIL) {
			targetName = "Email";
		}
		return targetName;
	}
	
	/**
	 * 根据分享平台名称获取相应的分享媒体
	 * @param targetName
	 * @return
	 */
	private SHARE_MEDIA getShareMediaByName(String targetName) {
		
		LogUtil.logDebug(logTag, "getShareMedia === " + targetName);
		SHARE_MEDIA shareMedia = null;
		
		if (targetName != null) {
			// The switch compares exact case, unlike the lowercased comparison in showShareDialog;
			// any other spelling or an unlisted name leaves the result null.
			switch (targetName) {
				case "WeChat":
					shareMedia = SHARE_MEDIA.WEIXIN;
					break;
				case "moments":
					shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
					break;
				case "QQ":
					shareMedia = SHARE_MEDIA.QQ;
					break;
				case "Qzone":
					shareMedia = SHARE_MEDIA.QZONE;
					break;
				case "Sina":
					shareMedia = SHARE_MEDIA.SINA;
					break;
				case "Facebook":
					shareMedia = SHARE_MEDIA.FACEBOOK;
					break;
				case "Twitter":
					shareMedia = SHARE_MEDIA.TWITTER;
					break;
				case "GooglePlus":
					shareMedia = SHARE_MEDIA.GOOGLEPLUS;
					break;
				case "Email":
					shareMedia = SHARE_MEDIA.EMAIL;
					break;
				default:
					break;
			}
		}
		
		return shareMedia;
	}
	
	/**
	 * 上报分享渠道
	 * @param channel
	 */
	private void submitShareChannel(final int channel) {
		// The dialog shown here is closed by the handler when the result message arrives.
		appMessage.showProgress(this, getString(R.string.common_loading));
		
		// 请求服务器参数
		final Map<String, Object> serviceParams = new HashMap<>();
		serviceParams.put("userId", UserSession.getInstance().getUserId(this));
		serviceParams.put("channel", channel);
		serviceParams.put("token", UserSession.getInstance().getToken(this));
		serviceParams.put("time", DeviceInfo.getTimestamp());
		serviceParams.put("lang", DeviceInfo.getLocale(getApplicationContext()));

		AsyncExecutor.execute3(new Runnable() {
			@Override
			public void run() {
				ServiceData serviceData = null;
				Message message = handler.obtainMessage();
				try {
					ServiceApi serviceApi = new ServiceApi();
					serviceData = serviceApi.fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.Share, serviceParams);
					if (null != serviceData) {
						serviceData.setMsg(getString(R.string.invite_friend_share_success));
						// The server status becomes the message code, so the handler branches on
						// it directly: 1 success, 0 failure, -5 an expired login.
						message.what = serviceData.getStatus();
					} else {
						serviceData = new ServiceData();
						serviceData.setMsg(getString(R.string.invite_friend_share_faile));
						message.what = -1;
					}
				} catch (Exception e) {
						e.printStackTrace();
						serviceData = new ServiceData();
						serviceData.setMsg(getString(R.string.invite_friend_share_faile));
						message.what = -1;
				} finally {
						// The finally block always sends exactly one message with a non-null
						// ServiceData, including after an exception, so the handler can read
						// getMsg for code -1.
						message.obj = serviceData;
						handler.sendMessage(message);
				}
			}
		});
	}
	
	/**
	 * 友盟分享监听
	 */
	private UMShareListener shareListener = new UMShareListener() {
		
		/**
		 * 分享开始的回调
		 *
		 * @param platform 平台类型
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {
			LogUtil.logError(logTag, "======" + platform + " 开始分享 ======");
		}

		/**
		 * 分享成功的回调
		 *
		 * @param platform 平台类型
		 */
		@Override
		public void onResult(SHARE_MEDIA platform) {
			LogUtil.logError(logTag, "======" + platform + " 友盟分享成功 ======");
			// Each platform maps to a fixed integer from 1 to 14; a platform not listed keeps 0
			// but is still reported.
			int channel = 0;
			if(platform == SHARE_MEDIA.SINA){
				channel = 1;
			}else if(platform == SHARE_MEDIA.RENREN){
				channel = 2;
			}else if(platform == SHARE_MEDIA.DOUBAN){
				channel = 3;
			}else if(platform == SHARE_MEDIA.QZONE){
				channel = 4;
			}else if(platform == SHARE_MEDIA.TENCENT){
				channel = 5;
			}else if(platform == SHARE_MEDIA.EMAIL){
				channel = 6;
			}else if(platform == SHARE_MEDIA.SMS){
				channel = 7;
			}else if(platform == SHARE_MEDIA.WEIXIN){
				channel = 8;
			}else if(platform == SHARE_MEDIA.WEIXIN_CIRCLE){
				channel = 9;
			}else if(platform == SHARE_MEDIA.QQ){
				channel = 10;
			}else if(platform == SHARE_MEDIA.WEIXIN_FAVORITE){
				channel = 11;
			}else if(platform == SHARE_MEDIA.FACEBOOK){
				channel = 12;
			}else if(platform == SHARE_MEDIA.TWITTER){
				channel = 13;
			}else if(platform == SHARE_MEDIA.GOOGLEPLUS){
				channel = 14;
			}
			// The channel is reported after every successful share, which shows a progress dialog
			// until the server answers.
			submitShareChannel(channel);
		}

		/**
		 * 分享失败的回调
		 *
		 * @param platform 平台类型
		 * @param t   错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			LogUtil.logError(logTag,"======" + platform + " 分享错误 " + t.getMessage() + "======");
			// A message containing "2008" selects the invite_friend_share_no_app text; every other
			// error shows the generic failure text.
			final String message = t.getMessage().contains("2008")?getString(R.string.invite_friend_share_no_app):getString(R.string.invite_friend_share_faile);
			// The toast is posted to the UI thread, so this callback works whichever thread calls
			// it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.show(ActivityShareActivity.this, message);
				}
			});
		}

		/**
		 * 分享取消的回调
		 *
		 * @param platform 平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			LogUtil.logError(logTag,"======" + platform + " 分享取消=======");
			ToastUtil.show(ActivityShareActivity.this, getString(R.string.invite_friend_share_cancel));
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // The share SDK needs the activity result forwarded to complete shares that open another
	    // app and return here.
	    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's resources held for this activity.
        UMShareAPI.get(this).release();
    }

	@Override
	public void onConfirmShare(ShareMsgInfo shareMsgInfo) {
		if (shareMsgInfo != null) {
			String target = shareMsgInfo.getTarget();
			if (target != null) {
				// The cases compare exact case, so only "Link" copies the url; other targets go to
				// the platform share paths.
				switch (target) {
					case "Link":
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						// The url is placed on the clipboard as plain text with no label.
						ClipData mClipData = ClipData.newPlainText(null, shareMsgInfo.getUrl());
						cm.setPrimaryClip(mClipData);
						ToastUtil.show(this, R.string.invite_friend_share_link);
						break;
					case "Twitter":
					case "GooglePlus":
					case "Email":
						SHARE_MEDIA shareMedia = getShareMediaByName(target);
						LogUtil.logInfo(logTag, "分享渠道 === " + target + " share_media === " + shareMedia +
								"\n分享大图 === " + shareMsgInfo.getBigImgUrl() +
								"\n分享缩略图 === " + shareMsgInfo.getImgUrl() +
								"\n分享内容 === " + shareMsgInfo.getContent());
						// For Twitter, GooglePlus and Email, the share is an image with text, the
						// big image carrying the small image as its thumbnail.
						UMImage image = new UMImage(this, shareMsgInfo.getBigImgUrl());
						UMImage thumb = new UMImage(this,  shareMsgInfo.getImgUrl());
						image.setThumb(thumb);
						// The url is appended to the text on its own line, because these platforms
						// get no web card that would carry the link.
						new ShareAction(this)
								.withText(shareMsgInfo.getContent()+"\n"+shareMsgInfo.getUrl())
								.withMedia(image)
								.setPlatform(shareMedia)
								.setCallback(shareListener)
								.share();
						break;
					default:
						shareMedia = getShareMediaByName(target);
						LogUtil.logInfo(logTag, "分享渠道 === " + target + " share_media === " + shareMedia +
								"\n分享跳转链接 === " + shareMsgInfo.getUrl() +
								"\n分享标题 === " + shareMsgInfo.getTitle() +
								"\n分享大图 === " + shareMsgInfo.getBigImgUrl() +
								"\n分享缩略图 === " + shareMsgInfo.getImgUrl() +
								"\n分享内容 === " + shareMsgInfo.getContent());
						// All other targets share a web card built from the url, title, thumbnail
						// and content.
						UMWeb web = new UMWeb(shareMsgInfo.getUrl());
						web.setTitle(shareMsgInfo.getTitle());
						web.setThumb(new UMImage(this,shareMsgInfo.getImgUrl()));  //缩略图
						web.setDescription(shareMsgInfo.getContent());
						new ShareAction(this)
								.withText(shareMsgInfo.getContent())
								.withMedia(web)
								.setPlatform(shareMedia)
								.setCallback(shareListener)
								.share();
                        break;
				}
			}
		}
	}
	
	/**
	 * The Callback runs on the thread that created the activity, the main thread, so views can be
	 * changed here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Every message cancels the progress dialog first, whether it came from
            // requestShareData or submitShareChannel.
            appMessage.cancelProgress();
            // For codes 100 and 200 obj is not set, so shareResponse is null; only the -1 and 1
            // branches dereference it, and submitShareChannel always sets obj for them.
            ServiceData shareResponse = (ServiceData)msg.obj;
            // Server status codes not listed here only close the progress dialog and show nothing.
            switch (msg.what) {
                case -1:
                    ToastUtil.show(ActivityShareActivity.this, shareResponse.getMsg());
                    break;

                case 0:
                    ToastUtil.show(ActivityShareActivity.this, getString(R.string.invite_friend_share_faile));
                    break;

                case 1:
                    ToastUtil.show(ActivityShareActivity.this, shareResponse.getMsg());
                    break;
                case -5:
                    showTokenError();     // 登录失效
                    break;

				// After a successful fetch the cached list is read back and the email entry's url
				// is loaded, or the empty layout shown if none exists.
				case 100:
					emptyView.setVisibility(View.GONE);
					retryButton.setClickable(true);
					noDataText.setText(getString(R.string.common_retry));
					loadProgressBar.setVisibility(View.GONE);
					loadWebPage(getEmailShareUrl());
					break;

				// On failure the empty layout is shown with retry enabled again, so the user can
				// trigger requestShareData once more.
				case 200:
					emptyView.setVisibility(View.VISIBLE);
					retryButton.setClickable(true);
					noDataText.setText(getString(R.string.common_retry));
					loadProgressBar.setVisibility(View.GONE);
					ToastUtil.show(ActivityShareActivity.this, getString(R.string.common_bad_net));
					LogUtil.logInfo(logTag, "分享点击 请求分享数据失败了");
					break;

                default:
                    break;
            }

            return true;
        }
    });

}
