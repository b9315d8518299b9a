/*
 * Shows a single fixed web page inside a WebView tab and passes every link the page tries to
 * follow to WebActivity through the "web_url" extra. initViews sizes the status-bar spacer, finds
 * the views, wires the retry button and then configures and starts the page load. When a load
 * reports an error, the failing URL is kept in pendingUrl and the WebView is swapped for the
 * bad-network view. The retry button reloads that URL and swaps the views back, and onDestroy
 * destroys the WebView.
 */
package in.eltedor.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.eltedor.BaseFragment;
import in.eltedor.R;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.ui.WebActivity;

/**
 * Tab that shows one web page; any link tapped inside it opens in WebActivity instead of
 * navigating this WebView.
 */
public class VideoFragment extends BaseFragment {
    private static final String TAG = VideoFragment.class.getSimpleName();

    private WebView webView;

    private View badNetView;

    private View retryButton;

    /**
     * URL of the last load that reported an error. It stays null until onReceivedError fires, so
     * retry does nothing before the first failure.
     */
    private String pendingUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tab_video;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        View statusBar = view.findViewById(R.id.id_video_status_bar);
        // The spacer gets the status bar's height only from KitKat on; on older versions it keeps
        // the height set in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.getLayoutParams().height = DeviceInfo.getStatusBarHeight(activity);
        }
        webView = (WebView) view.findViewById(R.id.id_web_view_tab);
        badNetView = view.findViewById(R.id.id_video_web_bad_net);
        retryButton = view.findViewById(R.id.id_btn_bad_net_retry);
        // The retry listener reads webView and badNetView, so both must be assigned before it is
        // wired and before the page starts loading.
        initRetryClick();
        loadWebPage();
    }

    private void initRetryClick(){
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.id_btn_bad_net_retry:
                        // An empty pendingUrl means no failure has been recorded, so the click is
                        // ignored and the bad-network view stays visible.
                        if(!TextUtils.isEmpty(pendingUrl)){
                            webView.setVisibility(View.VISIBLE);
                            webView.loadUrl(pendingUrl);
                            badNetView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage() {
        // A non-empty network type is treated as online, and normal cache rules apply. Offline,
        // cached copies are used even when stale, and the network is tried only when no copy
        // exists.
        if (!TextUtils.isEmpty(DeviceInfo.getNetworkType(activity))) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e(TAG, "加载：" + url);
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(activity.getApplicationContext(), WebActivity.class);
                    // CLEAR_TOP reuses an existing WebActivity on the back stack rather than
                    // stacking a new one per tap.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("web_url", url);
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Remembers the failing URL for retry, then hides the page and shows the
                // bad-network view.
                pendingUrl = failingUrl;
                webView.setVisibility(View.GONE);
                badNetView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        });
        webView.requestFocus();
        webView.loadUrl("http://mv.videosite.example/");
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            onVisibleLoad();
        }
    }

    private void onVisibleLoad() {
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView before the base teardown; nothing may use webView after this.
        webView.destroy();
        super.onDestroy();
    }
}
