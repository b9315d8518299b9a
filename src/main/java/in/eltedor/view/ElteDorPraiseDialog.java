/*
 * Shows a modal dialog with a title, an optional image, content text and OK/Cancel buttons, and
 * animates its content view in and out. Each setter stores its value in a field and pushes it to
 * the view only once onCreate has found that view. onCreate then replays every stored value, so
 * setters work whether they are called before or after show. A click on either button first
 * notifies the listener, then starts the exit animation, and the end callback of that animation
 * performs the real dismissal.
 */
package in.eltedor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.eltedor.R;
import android.view.animation.AnimationUtils;

public class ElteDorPraiseDialog extends Dialog implements View.OnClickListener {

    /**
     * Both animations are loaded in the constructor, and the casts need the modal_in and modal_out
     * resources to have a set as their root.
     */
    private AnimationSet enterAnim;
    private AnimationSet quitAnim;
    /**
     * Stays null until onCreate finds the content view. Both animation calls are skipped while it
     * is null.
     */
    private View mDialogView;
    private onBtnClickListener mBtnClickListener;

    private TextView mTitleTV;
    private ImageView mImageView;
    private TextView mContentTV;
    private Button mSureBtn;
    private Button mCancelBtn;

    /**
     * These defaults show when no setter is called. A null content text and an image id of 0 leave
     * the layout's own content in place.
     */
    private String mTitleText = "Prompt:";
    private String mContentText;
    private String mSureBtnText = "OK";
    private String mCancelBtnText = "Cancel";
    private int mImageResource;

    public ElteDorPraiseDialog(Context context) {
        super(context, R.style.alert_dialog);
        // The back key can cancel the dialog, but a touch outside it does nothing.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        enterAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                R.anim.modal_in);
        quitAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                R.anim.modal_out);
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting to the view runs the dismissal on a later pass of the main loop, outside
                // the animation callback. super.dismiss closes the window directly.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        ElteDorPraiseDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_eltedor_praise);
        // If there is no window, mDialogView stays null and neither animation is played.
        if(getWindow()!=null) {
            mDialogView = getWindow().getDecorView()
                .findViewById(android.R.id.content);
        }
        mTitleTV= (TextView) findViewById(R.id.praise_dialog_title_tv);
        mImageView= (ImageView) findViewById(R.id.praise_dialog_image);
        mContentTV= (TextView) findViewById(R.id.praise_dialog_content_tv);
        mSureBtn= (Button) findViewById(R.id.praise_dialog_ok_btn);
        mCancelBtn= (Button) findViewById(R.id.praise_dialog_cancel_btn);

        mSureBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        // Replays values set before the views existed. Null text and image id 0 are skipped by the
        // setters, so the layout values stay.
        setTitleText(mTitleText);
        setDialogImage(mImageResource);
        setContentText(mContentText);
        setSureBtnText(mSureBtnText);
        setCancelBtnText(mCancelBtnText);
    }

    /**
     * Chainable. A null title is stored but not shown, so the view keeps its previous text.
     */
    public ElteDorPraiseDialog setTitleText(String text) {
        mTitleText = text;
        if (mTitleTV != null && mTitleText != null) {
            mTitleTV.setText(mTitleText);
        }
        return this;
    }

    public ElteDorPraiseDialog setDialogImage(int resId){
        mImageResource = resId;
        if(mImageView!=null && mImageResource != 0){
            mImageView.setImageResource(mImageResource);
        }
        return this;
    }
    public ElteDorPraiseDialog setContentText(String text) {
        mContentText = text;
        if (mContentTV != null && mContentText != null) {
            mContentTV.setText(mContentText);
        }
        return this;
    }

    public ElteDorPraiseDialog setSureBtnText(String sureBtnText) {
        mSureBtnText = sureBtnText;
        if (mSureBtn != null && mSureBtnText != null) {
            mSureBtn.setText(mSureBtnText);
        }
        return this;
    }

    public ElteDorPraiseDialog setCancelBtnText(String cancelBtnText) {
        mCancelBtnText = cancelBtnText;
        if (mCancelBtn != null && mCancelBtnText != null) {
            mCancelBtn.setText(mCancelBtnText);
        }
        return this;
    }

    public ElteDorPraiseDialog setBtnClickListener(ElteDorPraiseDialog.onBtnClickListener listener){
        mBtnClickListener = listener;
        return this;
    }

    @Override
    protected void onStart() {
        // Plays the enter animation on the content view each time the dialog starts.
        if (mDialogView != null && enterAnim != null) {
            mDialogView.startAnimation(enterAnim);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.praise_dialog_ok_btn:
                if (mBtnClickListener != null) mBtnClickListener.onSure();
                break;
            case R.id.praise_dialog_cancel_btn:
                if (mBtnClickListener != null) mBtnClickListener.onCancel();
                break;
            default:
                break;
        }
        // Runs after the listener for any click. The dialog closes only when this animation ends.
        if (mDialogView != null && quitAnim != null) {
            mDialogView.startAnimation(quitAnim);
        }
    }

    public interface onBtnClickListener{
        void onSure();
        void onCancel();
    }
}
