/*
 * Shows a PayPal credit-card approval page in a WebView and works out the payment result from
 * where the page navigates. onCreate binds the views, configures the WebView and registers the
 * local_obj bridge, then loadIntentData reads a PayData extra and loads its approval URL. A
 * WebViewClient checks each page start for the cancel URL and each page finish for the return URL.
 * On the return URL it injects JavaScript that hands the page HTML back to
 * WebSourceBridge.showSource, which parses a JSON status from it. The three URLs and the from
 * extra are fields shared by these callbacks.
 */
package in.eltedor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

import in.eltedor.R;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.PayData;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.shop.OrderListAty;

/**
 * 加载PayPal信用卡 web页面的界面
 */
public class PayPalCreditWebActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;//加载网页的webview
    private ProgressBar progressBar;//进度条
    private LinearLayout backButton;//返回上一个页面
    private TextView titleView;//标题

    private String approvalUrl;//跳转地址
    private String returnUrl;//支付成功后回调地址
    private String cancelUrl;//支付取消后回调地址
    /**
     * Value of the "from" extra; only "goods" makes the cancel and result paths open OrderListAty
     * before finishing.
     */
    private String from;

    private final String tag = "PayPalCreditWebActivity";

    /**
     * bindViews must run first because the later steps use the view fields, and setupWebView must
     * run before loadIntentData so the bridge and settings are in place before the first loadUrl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pal_credit_web);
        bindViews();
        setListeners();
        setupWebView();

        loadIntentData();
    }

    /**
     * 绑定界面控件
     */
    private void bindViews() {
        titleView = findViewById(R.id.actionbar_title);
        backButton = findViewById(R.id.actionbar_back_btn);
        progressBar = findViewById(R.id.pay_pal_credit_activity_pb);
        webView = findViewById(R.id.pay_pal_credit_activity_wb);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * 设置webView的缓存等
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);// 启用js
        webView.getSettings().setDefaultTextEncodingName("utf-8");// 设置文本编码

        //JS 获取网页数据
        WebSourceBridge localObj = new WebSourceBridge();
        // Page scripts reach this bridge as window.local_obj, and the script injected in
        // onPageFinished calls showSource through that name, so the two strings must stay in step.
        webView.addJavascriptInterface(localObj, "local_obj");

        String localIpAddress = DeviceInfo.getLocalIpAddress();

        //缓存设置
        if (TextUtils.isEmpty(localIpAddress)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webView.getSettings().setAppCacheEnabled(true);// 开启 application Cache 功能
    }

    /**
     * 从{@link Intent}中 获取上一个页面传递过来的数据，并加载；网络地址
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (null != intent) {
            String title = intent.getStringExtra("web_title");
            from = intent.getStringExtra("from");
            // The PayData object arrives under the key "web_url", not as a URL string.
            PayData payData = (PayData) intent.getSerializableExtra("web_url");
            //加载数据
            if (null != payData) {
                // The three URLs are stored only together: if any one is empty none is kept,
                // approvalUrl stays null and nothing is loaded. So the clients installed below
                // never see a null returnUrl or cancelUrl.
                if (!TextUtils.isEmpty(payData.getApprovalUrl()) && !TextUtils.isEmpty(payData.getReturnUrl()) && !TextUtils.isEmpty(payData.getCancelUrl())) {
                    approvalUrl = payData.getApprovalUrl();
                    returnUrl = payData.getReturnUrl();
                    cancelUrl = payData.getCancelUrl();
                }
            }

            // Without a title nothing is loaded and no clients are installed, leaving an empty
            // page where only the back button works.
            if (!TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(approvalUrl)) {
                    LogUtil.logWarn(tag, "PayPalCreditWebActivity 加载的title === " + title);
                    LogUtil.logWarn(tag, "PayPalCreditWebActivity 加载的 \napprovalUrl === " + approvalUrl + "\n" + "returnUrl === " + returnUrl + "\n" + "cancelUrl === " + cancelUrl);
                    titleView.setText(title);
                    webView.loadUrl(approvalUrl);

                    //加载进度监听
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            // At 100 the bar is hidden; any lower value shows it again if hidden,
                            // so a later navigation such as the redirect to the return URL shows
                            // progress again.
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

                    // 加载页面监听
                    webView.setWebViewClient(new WebViewClient() {

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Each navigation, redirects included, is kept in this WebView by
                            // loading it here and returning true, so the cancel and return URLs
                            // pass through onPageStarted and onPageFinished.
                            view.loadUrl(url);
                            return true;
                        }

                        /** https 证书校验出错时取消加载*/
                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            // Any certificate error stops the load, and no payment result is
                            // reported for that page.
                            handler.cancel();
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            // The cancel check is a substring match, so a cancel URL followed by
                            // extra query parameters still counts as cancellation.
                            LogUtil.logWarn(tag, "onPageStarted url === " + url);
                            super.onPageStarted(view, url, favicon);
                            //在跳转的URL中截取到返回地址的筛选地址 说明PayPal信用卡支付取消了
                            if (url.contains(cancelUrl)) {
                                //如果是 来自 商品列表 跳过来的，则需要将其返回到 order里面
                                if (from != null && from.equals("goods")) {
                                    startActivity(new Intent(PayPalCreditWebActivity.this, OrderListAty.class));
                                }
                                ToastUtil.showError(PayPalCreditWebActivity.this, getString(R.string.pay_pal_credit_pay_cancel));
                                finish();
                            }
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            LogUtil.logWarn(tag, "onPageFinished === " + url);
                            //执行js 获取网页内容
                            if (url.contains(returnUrl)) {
                                // Passes the full document markup and the current URL to
                                // showSource. The URL goes through toJsStringLiteral so characters
                                // such as quotes in it cannot end the JavaScript string early.
                                view.loadUrl("javascript:window.local_obj.showSource('<html>' +" + "document.getElementsByTagName('html')[0].innerHTML+'</html>'," + toJsStringLiteral(url) + ");");
                            }
                            super.onPageFinished(view, url);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn: {
                finish();
                break;
            }
            default:
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity itself is torn down.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * 将字符串转换为 JS 字符串字面量，非字母数字字符以 \\uXXXX 形式表示
     */
    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (char c : value.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // %04x gives four lowercase hex digits, enough for any Java char, so each UTF-16
                // unit, even half of a surrogate pair, becomes a valid JavaScript escape.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * 自定义元素 JS注入
     */
    private final class WebSourceBridge {

        /**
         * 从js中获取网页内容并判断支付结果
         *
         * @param source 网页内容
         * @param url    加载网页的url地址
         */
        @JavascriptInterface
        public void showSource(String source, String url) {
            LogUtil.logWarn(tag, "获取到的网页 === " + "\n" + source + "\n" + " url === " + url);
            // The return-URL check repeats the one in onPageFinished, since page scripts can also
            // call local_obj.showSource directly.
            if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(url)) {
                //根据网络地址判断支付结果
                if (url.contains(returnUrl)) {
                    //如若 返回结果是错误网页，则显示服务器内部错误信息 并结束当前界面
                    if (source.contains("Error report")) {
                        // A page containing "Error report" is treated as a server error page, and
                        // the activity closes without looking for JSON.
                        ToastUtil.showError(PayPalCreditWebActivity.this, getString(R.string.common_bad_server));
                        finish();
                    } else {
                        //截取json串
                        int jsonStartIndex = source.indexOf("{");
                        // Takes the text from the first '{' to the first '}' inclusive. For
                        // "<body>{"status":1}</body>" that is {"status":1}. If there is no '{', or
                        // the first '}' comes before it, the method returns and the activity stays
                        // open.
                        int jsonEndIndex = source.indexOf("}");
                        if (jsonStartIndex < 0 || jsonEndIndex < jsonStartIndex) {
                            return;
                        }
                        String json = source.substring(jsonStartIndex, jsonEndIndex + 1);
                        LogUtil.logWarn(tag, "截取到的json === " + json);
                        //json串转实体类
                        ServiceData data = JsonUtils.fromJson2(json, ServiceData.class);
                        // If parsing gives null the activity stays open; otherwise it finishes
                        // whatever the status is.
                        if (null != data) {
                            int status = data.getStatus();
                            // A status of 0 or below is a failure shown with its number, and 1 is
                            // success. A value above 1 shows no message but still finishes.
                            if (status <= 0) {//支付失败
                                ToastUtil.showError(PayPalCreditWebActivity.this, String.format(getString(R.string.pay_pal_credit_pay_failed), String.valueOf(status)));
                            } else if (status == 1) {//支付成功
                                ToastUtil.showError(PayPalCreditWebActivity.this, getString(R.string.pay_pal_credit_pay_success));

                            }
                            LogUtil.logVerbose(tag, "跳转的页面是 === " + from);
                            //如果是 来自 商品列表 跳过来的，则需要将其返回到 order里面
                            if (TextUtils.equals(from, "goods")) {
                                Intent intent = new Intent(PayPalCreditWebActivity.this, OrderListAty.class);
                                intent.putExtra("from", "pay");
                                startActivity(intent);
                            }
                            finish();
                        }
                    }

                }
            }
        }
    }

}
