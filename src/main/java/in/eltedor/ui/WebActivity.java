/*
 * Shows a web page in an embedded WebView, with the title and URL passed as intent extras by the
 * static start methods. onCreate inflates the layout, finds the views and wires the back button,
 * then configures the WebView and loads the URL. When a page finishes loading, injected JavaScript
 * passes the page's whole HTML to the HtmlBridge object. If no title is shown yet, the bridge
 * takes the text inside the page's title tag and posts it to the main-thread Handler, which sets
 * the title view. Links with a scheme other than http, and any downloads, are handed to other apps
 * through ACTION_VIEW intents.
 */
package in.eltedor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.util.AnalyticsHelper;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.VpnUtils;

public class WebActivity extends BaseActivity implements View.OnClickListener {
	private ProgressBar progressBar;
	private WebView webView;

	private TextView titleText;
	private LinearLayout backButton;
	/**
	 * Created with the activity on the main thread, so messages sent from the JavaScript bridge's
	 * thread are applied to the title view here. Only code 4097 with a non-null payload changes
	 * the title.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 4097 && msg.obj != null) {
				titleText.setText(String.valueOf(msg.obj));
			}
			return true;
		}
	});

	/**
	 * 静态工厂
	 *
	 * @param context
	 * @param title
	 * @param url
	 * @param removeOldTask
	 *            为 true 时在新的任务栈里面启动
	 */

	public static void start(Context context, String title, String url, boolean removeOldTask) {
		// A null context means nothing is started and no error is raised.
		if (context != null) {
			Intent aty = new Intent(context, WebActivity.class);
			aty.putExtra("web_title", title);
			aty.putExtra("web_url", url);
			if (removeOldTask) {
				// FLAG_ACTIVITY_NEW_TASK is needed when the caller is not an Activity, for example
				// an application context.
				aty.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//在父activity的话上生成新的任务栈
			}
			context.startActivity(aty);
		}
	}

	public static void start(Context context, String title, String url) {
		// This overload always launches inside the caller's task.
		start(context, title, url, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// initViews must run before initWebSettings, because loading the URL writes to titleText
		// and progressBar.
		initViews();
		initListeners();
		initWebSettings();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.actionbar_title);
		backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
		progressBar = (ProgressBar) findViewById(R.id.web_activity_pb);
		webView = (WebView) findViewById(R.id.web_activity_wb);
		// Starting empty matters: an empty title view is what later makes HtmlBridge pull the
		// title from the page.
		titleText.setText("");
    }

	private void initListeners() {
		backButton.setOnClickListener(this);
    }

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebSettings() {
		webView.getSettings().setJavaScriptEnabled(true);
		String ipAddr = DeviceInfo.getLocalIpAddress();

		// A non-empty local IP address is taken to mean the device is connected, so normal caching
		// is used. Otherwise the cache is preferred and the network is only a fallback.
		if (!TextUtils.isEmpty(ipAddr)) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		loadUrlFromIntent();
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_back_btn:
			finish();
			break;
		default:
			break;
		}

	}

	private void loadUrlFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			final String pageTitle = intent.getStringExtra("web_title");
			String url = intent.getStringExtra("web_url");
			LogUtil.logError(logTag, "web  Url" + url + "," + "title:" + pageTitle);
			// With a missing or empty URL nothing is loaded and no clients or listeners are
			// attached, so the page stays blank.
			if (!TextUtils.isEmpty(url)) {
				LogUtil.logDebug("WebActivity", "WebActivity 加载的title === " + pageTitle + " 加载的URL === "
						+ url);
				if (!TextUtils.isEmpty(pageTitle)) {
					titleText.setText(pageTitle);
				}
				AnalyticsHelper.trackScreenView(pageTitle == null ? "" : pageTitle,
						WebActivity.class.getName(), url);
				webView.loadUrl(url);
				webView.getSettings().setJavaScriptEnabled(true);
				// Registered under the name HtmlViewer, which is the object the onPageFinished
				// script calls.
				webView.addJavascriptInterface(new HtmlBridge(), "HtmlViewer");
				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView webView, int progress) {
						// At 100 the bar is hidden. Any lower value shows it again, so a new
						// navigation brings the bar back.
						if (progress == 100) {
							progressBar.setVisibility(android.view.View.INVISIBLE);
						} else {
							if (android.view.View.INVISIBLE == progressBar.getVisibility()) {
								progressBar.setVisibility(android.view.View.VISIBLE);
							}
							progressBar.setProgress(progress);
						}
						super.onProgressChanged(webView, progress);
					}
				});
				webView.setWebViewClient(new WebViewClient() {
					// 解决跳转其他应用问题
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						LogUtil.logError(WebActivity.this.logTag, "url:" + url);
						if (url == null) {
							return false;
						} else {
							// The "http" prefix also matches "https", so both stay in this
							// WebView. Other schemes such as tel: go to an ACTION_VIEW intent, and
							// launch failures are ignored. Returning true stops the WebView's own
							// handling in both cases.
							if (url.startsWith("https") || url.startsWith("http")) {
								view.loadUrl(url);
							} else {
								try {
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									WebActivity.this.startActivity(i);
								} catch (Exception e) {
								}
							}
						}
						return true;
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						// Cancelling means a page with a certificate error is not shown.
						handler.cancel();
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						// Wraps the root element's innerHTML back in html tags and passes it to
						// showHTML on the bridge.
						webView.loadUrl("javascript:window.HtmlViewer.showHTML" + "('<html>'+"
								+ "document.getElementsByTagName('html')[0].innerHTML" + "+'</html>');");
						super.onPageFinished(view, url);
					}
				});
				webView.setDownloadListener(new DownloadListener() {

					@Override
					public void onDownloadStart(String url, String userAgent, String contentDisposition,
							String mimetype, long contentLength) {
						// Downloads are handed to whichever app handles the URL. If no app can
						// handle it, nothing happens.
						Uri uri = Uri.parse(url);

						Intent intent = new Intent(Intent.ACTION_VIEW, uri);

						try {
							startActivity(intent);
						} catch (android.content.ActivityNotFoundException e) {
						}
					}
				});
			}
		}
	}

	/*
	 * 必须放在JavaScriptInterface中，不然事件不会触发
	 */
	private class HtmlBridge {
		@JavascriptInterface
		public void showHTML(String html) {
			LogUtil.logError(logTag, "a:" + titleText.getText());
			// For example, with no title extra and a page containing a title tag with "News", the
			// title view ends up showing "News".
			if (TextUtils.isEmpty(titleText.getText()) && !TextUtils.isEmpty(html)) {
				String pageTitle = VpnUtils.substringBetween(html, "<title>", "</title>", false);
				LogUtil.logError(logTag, "c:" + pageTitle);
				if (!TextUtils.isEmpty(pageTitle)) {
					LogUtil.logError(logTag, "设置title");

					// Posted through the handler because this method runs on the WebView's
					// JavaScript thread, not the main thread.
					Message message = messageHandler.obtainMessage();
					message.what = 4097;
					message.obj = pageTitle;
					messageHandler.sendMessage(message);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown.
		webView.destroy();
		super.onDestroy();
	}

}
