/*
 * Displays a network- or server-error panel with an image, a note and a retry button. The
 * constructors inflate the layout and cache its children; setErrState picks the picture and
 * message and restores the button, and a tap on the button switches it to a loading state before
 * notifying the RetryListener. The button stays disabled until setErrState or resetBtn is called,
 * which the listener can do on the view passed to onRetry.
 */
package in.eltedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.eltedor.R;

/**
 * 网络失败或错误自定义刷新界面
 *
 */
public class ElteDorErrViewMain extends LinearLayout implements View.OnClickListener {

    /**
     * Only these two values change the panel in setErrState; other values are ignored.
     */
    public static final int STATE_ERR_NET = 0x0101;

    public static final int STATE_ERR_SERVER = 0x0100;

    private ImageView mErrIv;

    private TextView mErrNoteTv;

    private View mRetryBtn;

    private ProgressBar mProgress;

    private TextView mErrBtnTxt;

    private RetryListener mListener;

    private Context context;

    public ElteDorErrViewMain(Context context) {
        this(context, null);
    }

    public ElteDorErrViewMain(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElteDorErrViewMain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Same behaviour as ElteDorErrView, but with its own layout and a callback that passes the
        // view.
        View v = inflate(context, R.layout.layout_server_err_main, this);
        mErrIv = (ImageView) v.findViewById(R.id.id_err_layout_img);
        mErrNoteTv = (TextView) v.findViewById(R.id.id_err_layout_note);
        mRetryBtn = v.findViewById(R.id.id_btn_err_retry);
        // These two lookups search this view rather than v, which is the same tree because inflate
        // returned this as the root.
        mProgress = (ProgressBar) findViewById(R.id.id_load_progress_bar);
        mErrBtnTxt = (TextView) findViewById(R.id.id_tv_err_txt);

        mRetryBtn.setOnClickListener(this);
    }

    public void setErrState(int errState) {
        if(errState == STATE_ERR_NET) {
            mErrIv.setImageResource(R.drawable.pic_net_err);
            mErrNoteTv.setText(context.getString(R.string.common_net_err_note));
            resetBtn();
        } else if(errState == STATE_ERR_SERVER) {
            mErrIv.setImageResource(R.drawable.pic_server_err);
            mErrNoteTv.setText(context.getString(R.string.common_bad_server));
            resetBtn();
        }
    }

    /**
     * Restores the idle button: tappable, spinner hidden and the retry text shown.
     */
    public void resetBtn() {
        mRetryBtn.setClickable(true);
        mProgress.setVisibility(GONE);
        mErrBtnTxt.setText(R.string.common_retry);
    }

    public void setRetryListener(RetryListener retryListener) {
        this.mListener = retryListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_err_retry:
                // Disabled before the callback so repeated taps cannot start several retries at
                // once; the listener receives this panel so it can reset it when the retry ends.
                mRetryBtn.setClickable(false);
                mProgress.setVisibility(VISIBLE);
                mErrBtnTxt.setText(R.string.common_loading);

                if(mListener != null) {
                    mListener.onRetry(ElteDorErrViewMain.this);
                }

                break;
        }

    }

    public interface RetryListener {
        /**
         * Receiving the panel lets a single listener serve several panels and act on the one that
         * was tapped.
         */
        void onRetry(ElteDorErrViewMain errView);
    }
}
