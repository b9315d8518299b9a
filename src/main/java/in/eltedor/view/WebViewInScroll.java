/*
 * Provides a WebView whose constructors all install a chrome client that reads the page's content
 * height once loading progress reaches 100.
 */
package in.eltedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 放在ScrollView中使用的WebView，加载完成时读取内容高度。
 */
public class WebViewInScroll extends WebView {

    private static final String TAG = WebViewInScroll.class.getSimpleName();

    private Context mContext;

    public WebViewInScroll(Context context) {
        this(context, null);
    }

    public WebViewInScroll(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewInScroll(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // The other constructors chain to this one, so every instance gets this client; a later
        // setWebChromeClient call would replace it.
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 marks the end of the page load.
                if (newProgress == 100) {
                    getContentHeight();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

}
