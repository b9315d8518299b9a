/*
 * Shows a confirmation dialog after a rewarded video has played. It has a rounded banner and one
 * confirm control, and the content view animates in when the dialog starts. Clicking confirm plays
 * the exit animation, and its end callback dismisses the dialog. Title and image are kept in
 * fields by chainable setters, and init reapplies them when onCreate builds the layout, so they
 * can be set before show().
 */
package in.eltedor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import in.eltedor.R;
import in.eltedor.ad.view.RoundedCornersTransformation;
import android.view.animation.AnimationUtils;

/**
 * 激励视频播放成功
 */

public class RewardVideoSuccessDialog extends Dialog implements View.OnClickListener {

    private View     mDialogView;
    private ImageView mBannerImg;

    private AnimationSet enterAnim;
    private AnimationSet quitAnim;
    /**
     * Stored by setBtnClickListener; onSure and onCancel make up its contract.
     */
    private onBtnClickListener                mBtnClickListener;
    public interface onBtnClickListener{
        void onSure();
        void onCancel();
    }

    /**
     * Used as the title when setTitleText is not called before the layout is created.
     */
    private String mTitleText = "Prompt:";
    /**
     * Stays 0 unless setDialogImage is called.
     */
    private int    mImageResource;
    public RewardVideoSuccessDialog(Context context){
        super(context, R.style.alert_dialog);
        setCancelable(true);
        // The back key cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);

        // The casts need the set root in modal_in and modal_out, as in the other reward dialog.
        enterAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_in);
        quitAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_out);
        // Dismiss only after the exit animation has finished
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {

            }

            @Override public void onAnimationRepeat(Animation animation) {

            }

            @Override public void onAnimationEnd(Animation animation) {
                // Defers super.dismiss() to the view's message queue so that it runs after the
                // animation callback returns.
                mDialogView.post(new Runnable() {
                    public void run() {
                        RewardVideoSuccessDialog.super.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward_video_praise);
        init();
    }

    /**
     * setTitleText writes into this view only when it is non-null; otherwise the text is just kept
     * in mTitleText.
     */
    private TextView mRewardTitleTV;
    private void init(){
        if (getWindow() != null) {
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        mBannerImg = (ImageView) findViewById(R.id.id_reward_vip_banner);
        findViewById(R.id.id_rl_confirm_vip).setOnClickListener(this);

        // Reapplies the values the setters stored before the layout existed.
        setTitleText(mTitleText);
        setDialogImage(mImageResource);

        // Same banner handling as the offer dialog: the bitmap goes through
        // RoundedCornersTransformation with CornerType.TOP and becomes the view's background.
        Glide.with(getContext()).load(R.drawable.reward_video_praise).asBitmap()
                .transform(new RoundedCornersTransformation(getContext(), 20, 0, RoundedCornersTransformation.CornerType.TOP))
                .into(new SimpleTarget<Bitmap>() {

                    @Override public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null) {
                            mBannerImg.setBackground(new BitmapDrawable(getContext().getResources(), resource));
                        }

                    }
                });

    }

    public RewardVideoSuccessDialog setTitleText(String text){
        this.mTitleText = text;
        // A null text is stored, but nothing is written to the view.
        if (mRewardTitleTV != null && this.mTitleText != null){
            mRewardTitleTV.setText(this.mTitleText);
        }
        return this;
    }

    /**
     * Only records the id; init passes it back through here.
     */
    public RewardVideoSuccessDialog setDialogImage(int resId){
        this.mImageResource = resId;
        return this;
    }

    public RewardVideoSuccessDialog setBtnClickListener(onBtnClickListener listener){
        this.mBtnClickListener = listener;

        return this;
    }

    /**
     * Replays the enter animation each time the dialog starts.
     */
    @Override protected void onStart() {
        if (mDialogView != null && enterAnim != null) {
            mDialogView.startAnimation(enterAnim);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            // Confirm closes through the exit animation instead of calling dismiss() directly.
            case R.id.id_rl_confirm_vip:
                if (mDialogView != null && quitAnim != null) {
                    mDialogView.startAnimation(quitAnim);
                }

                break;
        }
    }
}
