/*
 * Shows a modal confirm dialog with an optional title, content text, text input and one or two
 * buttons, animating in when started and out before it closes. Each setter stores its value in a
 * field and also applies it to the view if the view already exists; onCreate inflates the layout
 * and replays the stored values, so setters work before or after show(). A button click runs the
 * matching listener, with the confirm listener getting the trimmed input or an empty string, and
 * then starts the out animation. When that animation ends, the listener posts the real cancel() or
 * dismiss() according to mCloseFromCancel.
 */
package in.eltedor.view.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.view.ClearEditText;

public class CommonDlg extends Dialog implements View.OnClickListener {

    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    private TextView mTitle, mContentView;
    private TextView mCancelBtn, mConfirmBtn;
    private View mDivideLine;
    private onSureClickListener mSureListener;
    private onCancelClickListener mCancelListener;
    private ClearEditText mInputEt;
    private boolean mNeedInput, mCloseFromCancel, mNeedSoftKey;

    private String mTitleText, mContentText, mConfirmText, mCancelText;

    public interface onSureClickListener {
        void onSure(String text);
    }

    public interface onCancelClickListener {
        void onCancel();
    }

    public CommonDlg(Context context) {
        this(context, 0);
    }

    public CommonDlg(Context context, int themeResId) {
        super(context, R.style.alert_dialog);
        // Back key cancels the dialog, but touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        // Both animation resources must have a set as their root element, or these casts throw
        // ClassCastException.
        mModalInAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_out);
        
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting to the view's queue runs the close on a later message rather than inside
                // the animation callback itself.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // cancel() also notifies any OnCancelListener before dismissing; dismiss()
                        // notifies only the dismiss listener.
                        if (mCloseFromCancel) {
                            CommonDlg.super.cancel();
                        } else {
                            CommonDlg.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        
        mModalInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs only after setNeedSoftKey(); waiting for the in animation to end means the
                // input is on screen before it takes focus and the keyboard opens.
                if (mNeedSoftKey) {
                    mInputEt.setFocusable(true);
                    mInputEt.setFocusableInTouchMode(true);
                    mInputEt.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) mInputEt.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mInputEt, 0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_common);

        // android.R.id.content holds the inflated layout, so both animations move the whole dialog
        // content.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mCancelBtn = (TextView) mDialogView.findViewById(R.id.id_common_dlg_cancel);
        mConfirmBtn = (TextView) mDialogView.findViewById(R.id.id_common_dlg_confirm);
        mInputEt = (ClearEditText) mDialogView.findViewById(R.id.id_common_dlg_input);
        mTitle = (TextView) mDialogView.findViewById(R.id.id_common_dlg_title);
        mContentView = (TextView) mDialogView.findViewById(R.id.id_common_dlg_content);
        mDivideLine = mDialogView.findViewById(R.id.id_common_dlg_divide);

        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

        // Replays values set before show(): the views were null then, so those setters only stored
        // the text; null or empty values leave the layout's defaults.
        setTitleText(mTitleText);
        setContentText(mContentText);
        setCancelText(mCancelText);
        setConfirmText(mConfirmText);
        if (mNeedInput) {
            setNeedInput();
        }
    }

    @Override
    protected void onStart() {
        // onStart runs on every show(), so the in animation replays each time the dialog appears.
        mDialogView.startAnimation(mModalInAnim);
    }

    public CommonDlg setSureClickListener(onSureClickListener lsn) {
        this.mSureListener = lsn;
        return this;
    }

    public CommonDlg setCancelClickListener(onCancelClickListener lsn) {
        this.mCancelListener = lsn;
        return this;
    }

    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * Records how the close should happen; the out animation's end listener reads this flag.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        this.mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_common_dlg_cancel:
                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
                break;
            case R.id.id_common_dlg_confirm:
                if (mSureListener != null) {
                    // Without input mode the listener gets "" rather than null.
                    String text = "";
                    if (mNeedInput) {
                        text = mInputEt.getText().toString().trim();
                    }
                    mSureListener.onSure(text);
                }
                break;
            default:
                break;
        }
        // Every click on either button ends with the out animation, so the dialog closes after the
        // listener runs.
        if (mDialogView != null && mModalOutAnim != null) {
            mDialogView.startAnimation(mModalOutAnim);
        }
    }

    public CommonDlg setTitleText(String text) {
        this.mTitleText = text;
        // Null or empty text changes no view, so setTitleText("") after setTitleText("Hi") keeps
        // showing "Hi" on screen while the stored field becomes "".
        if (mTitle != null && !TextUtils.isEmpty(text)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(text);
        }
        return this;
    }

    public CommonDlg setContentText(String text) {
        this.mContentText = text;
        // Same rule as the title: empty text is stored but leaves the view unchanged.
        if (mContentView != null && !TextUtils.isEmpty(text)) {
            mContentView.setVisibility(View.VISIBLE);
            mContentView.setText(text);
        }
        return this;
    }

    public CommonDlg setNeedInput() {
        this.mNeedInput = true;
        if (mInputEt != null) {
            mInputEt.setVisibility(View.VISIBLE);
            mInputEt.setMyPadding(R.dimen.common_dlg_et_l, R.dimen.common_dlg_et_t,
                    R.dimen.common_dlg_et_r, R.dimen.common_dlg_et_b);
        }
        return this;
    }

    /**
     * Only sets the flag; the focus and keyboard come at the end of the next in animation.
     */
    public CommonDlg setNeedSoftKey() {
        this.mNeedSoftKey = true;
        return this;
    }

    public CommonDlg setCancelText(String text) {
        this.mCancelText = text;
        // A non-empty cancel text is what switches on the two-button layout; without it the cancel
        // button and divider keep their layout visibility.
        if (mCancelBtn != null && !TextUtils.isEmpty(text)) {
            setTwoButtonVisible(true);
            mCancelBtn.setText(text);
        }
        return this;
    }

    public CommonDlg setConfirmText(String text) {
        this.mConfirmText = text;
        if (mConfirmBtn != null && !TextUtils.isEmpty(text)) {
            mConfirmBtn.setText(text);
        }
        return this;
    }

    /**
     * false hides cancel and divider but keeps confirm visible; this state is not stored, so a
     * call before onCreate has no effect and is not replayed.
     */
    public CommonDlg setTwoButtonVisible(boolean visible) {
        if (mCancelBtn != null && mConfirmBtn != null && mDivideLine != null) {
            if (visible) {
                mCancelBtn.setVisibility(View.VISIBLE);
                mDivideLine.setVisibility(View.VISIBLE);
                mConfirmBtn.setVisibility(View.VISIBLE);
            } else {
                mCancelBtn.setVisibility(View.GONE);
                mDivideLine.setVisibility(View.GONE);
                mConfirmBtn.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }


}
