/*
 * Drives a VPN start/stop control: a compound view that inflates its layout and shows one of five
 * connection states. setState changes the text, visibility and clickability of the launch button,
 * success panel, disconnect panel and lock overlay, spins the button and ring while connecting or
 * disconnecting, then reports through clickAbleCallBack whether the control should take input.
 * Clicks on the launch button and the disconnect panel are forwarded to the listener as start and
 * stop requests. One rotate animation instance is shared by both spinning views, and isRotate
 * tracks whether it is running.
 */
package in.eltedor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;

public class VpnSwitchView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = VpnSwitchView.class.getSimpleName();

    private Context mContext;

    private ImageView mLaunch, mLaunchRing;
    private LinearLayout mLaunchSuccess, mLaunchDisConnect;
    private TextView mLaunchTxt, mSuccessTv;
    /**
     * Visible in every state except Connected.
     */
    private View mLockView;
    /**
     * The same instance is started on both mLaunch and mLaunchRing, so they spin in step and stop
     * together.
     */
    private Animation mRotateAnim;

    /**
     * May be null; every use checks it first.
     */
    private ViewClickListener mCalllBack;

    /**
     * Set when a spin starts and back to false when the rotate animation ends, so clearAnim acts
     * only while this flag is true.
     */
    private boolean isRotate;

    public enum State {
        NotConnect,        // 未连接
        Connecting,    // 正在连接
        Connected,         // 连接成功
        DisConnecting,     // 正在断开
        ConnectFailed       // 连接失败
    }

    public interface ViewClickListener {
        public void onToStart();

        public void onToStop();

        /**
         * Default no-op, so implementers need only the start and stop callbacks.
         */
        public default void onClickableChange(boolean b) {
        }
    }

    public VpnSwitchView(Context context) {
        this(context, null);
    }

    public VpnSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VpnSwitchView(Context context, AttributeSet attrs, int deStyleAttr) {
        super(context, attrs, deStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout as children, so the returned view is
        // this layout and lookups search its children.
        View view = View.inflate(mContext, R.layout.layout_vpn_switch, this);
        mLaunch = (ImageView) view.findViewById(R.id.main_launch_btn);
        mLaunchTxt = (TextView) view.findViewById(R.id.main_launch_txt);
        mLaunchSuccess = (LinearLayout) view.findViewById(R.id.main_launch_success);
        mSuccessTv = (TextView) view.findViewById(R.id.id_tv_vpn_disconnected);
        mLaunchDisConnect = (LinearLayout) view.findViewById(R.id.main_launch_disconnect);
        mLaunchRing = (ImageView) view.findViewById(R.id.main_launch_ring);
        mLockView = view.findViewById(R.id.id_view_connect_lock);
        mLaunch.setDrawingCacheEnabled(true);

        mRotateAnim = getRotateAnim(mContext);

        mLaunch.setOnClickListener(this);
        mLaunchDisConnect.setOnClickListener(this);
    }

    public void setState(State state) {
        setState(state, "");
    }

    /**
     * note replaces the default text only for Connecting and Connected; the other states ignore
     * it.
     */
    public void setState(State state, String note) {
        LogUtil.e(TAG, "设置状态" + state + ",note:" + note);
        switch (state) {
            case NotConnect:
                // Repeat count 0 ends the infinite repetition, so a running spin stops after its
                // current turn instead of being cut off.
                mRotateAnim.setRepeatCount(0);
                mLaunchTxt.setVisibility(View.VISIBLE);
                mLockView.setVisibility(View.VISIBLE);
                mLaunchTxt.setText(getResources().getString(R.string.launch));
                mLaunch.setClickable(true);
                mLaunchSuccess.setVisibility(View.GONE);
                mLaunchDisConnect.setVisibility(View.GONE);
                break;
            case Connecting:
                mLockView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(note)) {
                    mLaunchTxt.setText(note);
                } else {
                    mLaunchTxt.setText(getResources().getString(R.string.connecting));
                }
                // Disabled while connecting, so repeated taps cannot call onToStart again.
                mLaunch.setClickable(false);
                // Set to INFINITE before starting, so the spin continues until a later state sets
                // the count back to 0.
                mRotateAnim.setRepeatCount(Animation.INFINITE);
                isRotate = true;
                mLaunch.startAnimation(mRotateAnim);
                mLaunchRing.startAnimation(mRotateAnim);
                break;
            case Connected:
                if (!TextUtils.isEmpty(note)) {
                    mSuccessTv.setText(note);
                } else {
                    mSuccessTv.setText(getResources().getString(R.string.connected));
                }
                mRotateAnim.setRepeatCount(0);
                mLaunch.setClickable(false);
                // After connecting, the launch text hides and the disconnect panel appears; that
                // panel is the click target that maps to onToStop.
                mLaunchTxt.setVisibility(View.GONE);
                mLaunchSuccess.setVisibility(View.VISIBLE);
                mLaunchDisConnect.setVisibility(View.VISIBLE);
                mLockView.setVisibility(View.GONE);
                break;
            case DisConnecting:
                mLaunchSuccess.setVisibility(View.GONE);
                mLaunchDisConnect.setVisibility(View.GONE);
                mLaunchTxt.setVisibility(View.VISIBLE);
                mLaunchTxt.setText(getResources().getString(R.string.disconnecting));
                mLaunch.setClickable(false);
                mRotateAnim.setRepeatCount(Animation.INFINITE);
                isRotate = true;
                mLaunch.startAnimation(mRotateAnim);
                mLaunchRing.startAnimation(mRotateAnim);
                mLockView.setVisibility(View.VISIBLE);
                break;
            // Only the lock, clickability, text and repeat count change here; the success and
            // disconnect panels keep whatever visibility the previous state gave them.
            case ConnectFailed:
                mLockView.setVisibility(View.VISIBLE);
                mLaunch.setClickable(true);
                mLaunchTxt.setText(getResources().getString(R.string.launch));
                mRotateAnim.setRepeatCount(0);
                break;
            default:
                break;
        }
        // Runs after the views are updated, for every state, including a call with the state
        // already current.
        clickAbleCallBack(state);
    }

    @Override
    public void onClick(View v) {
        // Only the launch button and the disconnect panel register this listener, so these two ids
        // are the only cases reached.
        switch (v.getId()) {
            case R.id.main_launch_btn:
                if (mCalllBack != null) {
                    mCalllBack.onToStart();
                }
                break;
            case R.id.main_launch_disconnect:
                if (mCalllBack != null) {
                    mCalllBack.onToStop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 旋转动画
     */
    private Animation getRotateAnim(Context context) {
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        // Linear timing keeps the speed constant across repeats, with no easing at each turn
        // boundary.
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fires once the spin has finished, which after setRepeatCount(0) is at the end of
                // the current turn.
                isRotate = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return rotate;
    }

    /**
     * 清除动画
     */
    public void clearAnim() {
        // Stops both views at once rather than waiting for the current turn to finish; does
        // nothing when no spin is running.
        if (isRotate && mRotateAnim != null) {
            mRotateAnim.cancel();
            mLaunch.clearAnimation();
            mLaunchRing.clearAnimation();
        }
    }

    public void setStateClickListener(ViewClickListener mClickLsn) {
        this.mCalllBack = mClickLsn;
    }

    /**
     * Returns the status TextView, not the launch ImageView.
     */
    public View getLanchView() {
        return mLaunchTxt;
    }
    
    /**
     * Reports false exactly for Connecting and DisConnecting, the two states that spin, and true
     * for NotConnect, Connected and ConnectFailed.
     */
    private void clickAbleCallBack(State state) {
        if (mCalllBack != null) {
            switch (state) {
                case NotConnect:
                    mCalllBack.onClickableChange(true);
                    break;
                case Connecting:
                    mCalllBack.onClickableChange(false);
                    break;
                case Connected:
                    mCalllBack.onClickableChange(true);
                    break;
                case DisConnecting:
                    mCalllBack.onClickableChange(false);
                    break;
                case ConnectFailed:
                    mCalllBack.onClickableChange(true);
                    break;
                default:
                    break;
            }
        }
    }
}
