/*
 * Shows one message, either as a web page or as title, time and text, and returns to the opener
 * the list position it came from. onCreate reads the position and an optional serialized
 * MessageDetail from the Intent and shows that message at once. It then may read a push string,
 * take a message id from it and fetch the first page of the user's messages on a background
 * executor. The worker posts the outcome to the handler, which closes the loading dialog and, when
 * the id was found, shows that message over what was shown first. On back, from the action bar or
 * the system key, the position is returned with result code 1 when returnResult is 1.
 */
package in.eltedor.ui.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.UserSession;
import in.eltedor.entity.MessageDetail;
import in.eltedor.entity.ServiceData;
import in.eltedor.view.AppMessage;

import java.util.HashMap;
import java.util.Map;

public class MessageDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Only the value 1 makes the back paths return a result; position stays -1 when the Intent has
	 * no "pos" extra.
	 */
	private int returnResult = 1;
	private int position = -1;

	private MessageDetail messageDetail; // 点进来的消息预先带过来的Message固定参数
	private View scrollView;
	private WebView webView;

	private TextView titleView = null;
	private AppMessage loadingDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		// Views and the WebView must be set up before showMessage runs, since it uses webView and
		// scrollView.
		initViews();

		initWebView();

		position = getIntent().getIntExtra("pos", -1);

		messageDetail = (MessageDetail) getIntent().getSerializableExtra(
				"KMessage");

		if (messageDetail != null) {
			showMessage(messageDetail);
		}

		// Runs even after a message from the Intent was shown, so a fetched message can replace
		// it.
		loadMessageFromIntent();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// DOM storage and JavaScript are turned on for the pages loaded from a message URL.
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在当前WebView中加载链接
				view.loadUrl(url);
				// Returning true after loadUrl keeps the navigation inside this WebView instead of
				// passing the link to another app.
				return true;
			}

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel(); // Android默认的处理方式
			}
		});

	}

	private void initViews() {

		findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title))
				.setText(R.string.mine_message_detail);

		scrollView = findViewById(R.id.id_scl_message);
		webView = (WebView) findViewById(R.id.id_wb_message);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_back_btn:
			// Gives the same result as onBackPressed, so both exits hand the opener the "pos" it
			// sent, e.g. 3 back for a message opened at row 3.
			if (1 == returnResult) {
				Intent intent = new Intent();
				intent.putExtra("pos", position);
				setResult(1, intent);
			}
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		if (1 == returnResult) {
			Intent intent = new Intent();
			intent.putExtra("pos", position);
			setResult(1, intent);
		}
		super.onBackPressed();
	}

	/**
	 * 准备展示的消息详情
	 * 
	 * @param msg
	 */
	private void showMessage(MessageDetail msg) {
		// A non-empty URL picks the web view and hides the text area; otherwise the text views are
		// filled and the web view is hidden, so only one of the two is visible.
		if (!TextUtils.isEmpty(msg.getUrl())) {
			webView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);

			webView.loadUrl(msg.getUrl());

		} else {
			webView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.message_detail_content))
					.setText(msg.getContent());

			((TextView) findViewById(R.id.message_detail_title)).setText(msg
					.getTitle());
			((TextView) findViewById(R.id.message_detail_time))
					.setText(msg.getCreateTime());
		}

	}

	/**
	 * Created on the activity's thread, so handleMessage runs there and may touch views even when
	 * the message is posted from the worker. The worker sends 257 for any failed or empty fetch
	 * and 1 with the found MessageDetail in obj.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.logError(logTag, "what:" + msg.what);
			switch (msg.what) {
			case -5:
				if (loadingDialog != null) loadingDialog.cancelProgress();
				break;
			case 257:
				if (loadingDialog != null) {
					loadingDialog.cancelProgress();
				}
				break;

			case 1:
				if (loadingDialog != null) {
					loadingDialog.cancelProgress();
				}

				MessageDetail message = (MessageDetail) msg.obj;

				if (message != null) {
					showMessage(message);
				}

				break;
			}
			return true;
		}
	});

	/**
	 * 从Intent中实例化 加载数据
	 */
	private void loadMessageFromIntent() {
		String pushModel = getIntent().getStringExtra("MessageInfo");
		if (!TextUtils.isEmpty(pushModel)) {
			// The id is everything after "messageId=": e.g. "a=1&messageId=42" gives index 4, then
			// substring(4 + 10) gives "42". A match must come after at least one character because
			// of the > 0 check.
			int kvaluePos = pushModel.indexOf("messageId=");
			String messageId = null;
			if (kvaluePos > 0 && kvaluePos < pushModel.length()) {
				messageId = pushModel.substring("messageId=".length()
						+ kvaluePos);
			}
			if (!TextUtils.isEmpty(messageId)) {
				int currentId = 0;
				// A suffix that is not a plain integer, e.g. "42&b=2", throws here and leaves
				// currentId at 0, so nothing is fetched.
				try {
					currentId = Integer.valueOf(messageId);
				} catch (Exception e) {
				}
				if (currentId > 0) {
					
				// 展示“加载中..."小窗
					if(loadingDialog==null){
						// An existing dialog is reused rather than creating a second one.
						loadingDialog = new AppMessage();
					}
					loadingDialog.showProgress(this,
							this.getString(R.string.common_loading));

					// Copied into a final local so the anonymous Runnable can read it.
					final int cId = currentId;
					AsyncExecutor.execute3(new Runnable() {
						@Override
						public void run() {
							Map<String, Object> params = new HashMap<String, Object>();
							// Only the first page of up to 30 messages is searched, so a message
							// not on it ends as 257.
							params.put("page", 1);
							params.put("pageSize", 30);
							params.put("token",
									UserSession.getInstance().getToken(
											getApplicationContext()));
							params.put("userId", UserSession.getInstance()
									.getUserId(getApplicationContext()));
							params.put("time", DeviceInfo.getTimestamp());
							params.put("lang", DeviceInfo.getLocale(getApplicationContext()));
							ServiceApi api = new ServiceApi();
							ServiceData data = api.fetchServiceData(
									getApplication(), ServicePath.UrlTypeEnum.MyMessage,
									params);
							// Every failure path leaves what as 257: no data, a status other than
							// 1, or an empty or missing list. A match sets 1 and the message,
							// stopping at the first equal id.
							Message msg = handler.obtainMessage();
							if (data != null) {
								if (data.getStatus() == 1) {
									if (data.getFields() != null
											&& data.getFields().getList() != null
											&& data.getFields().getList().size() > 0) {
										boolean exists = false;
										for (MessageDetail test : data
												.getFields().getList()) {
											if (test.getMessageId() == cId) {
												exists = true;
												msg.what = 1;
												msg.obj = test;
												break;
											}
										}
										if (!exists) {
											msg.what = 257;
										}
									} else {
										msg.what = 257;
									}
								} else {
									msg.what = 257;
								}
							} else {
								msg.what = 257;
							}
							handler.sendMessage(msg);
						}
					});
				}
			}
		}
	}

}
