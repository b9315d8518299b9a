/*
 * Shows a modal prompt that offers a rewarded video or a VIP purchase, animating the window's
 * content view in on start and out on close. Callers chain setAdsContent and setBtnClickListener
 * before the first show(), because init reads mInAds only once, when onCreate builds the layout.
 * Tapping the reward button or the banner asks MoPub whether a rewarded video is loaded, reports
 * the answer to the listener and closes at once. The close icon plays the exit animation, whose
 * end callback dismisses. The VIP text opens MyVipActivity.
 */
package in.eltedor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mopub.mobileads.MoPubRewardedVideos;

import in.eltedor.R;
import in.eltedor.ad.entity.AdsSdkContent;
import in.eltedor.ad.view.RoundedCornersTransformation;
import in.eltedor.ui.MyVipActivity;
import android.view.animation.AnimationUtils;

/**
 * 激励视频跳转Dialog
 */

public class RewardVideoDialog extends Dialog implements View.OnClickListener {

    /**
     * Set in init, and null before onCreate. Both animations run on this view, and the exit
     * callback posts its dismissal through it.
     */
    private View     mDialogView;
    private ImageView mBannerImg;

    private AnimationSet enterAnim;
    private AnimationSet quitAnim;
    private onBtnClickListener mBtnClickListener;
    /**
     * Read only in init, so changing it after the dialog has been created does not update the
     * shown text.
     */
    private AdsSdkContent       mInAds;

    /**
     * onShow(true) means MoPub reported a loaded rewarded video; otherwise onShow(false) is sent.
     */
    public interface onBtnClickListener{
        void onShow(boolean isShow);
    }

    public RewardVideoDialog(Context context){
        super(context, R.style.alert_dialog);
        // The back key cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        // The casts need modal_in and modal_out to have a set as their root element; otherwise
        // loading fails with a ClassCastException.
        enterAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_in);
        quitAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_out);
        // Dismiss only after the exit animation has finished
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {

            }

            @Override public void onAnimationRepeat(Animation animation) {

            }

            @Override public void onAnimationEnd(Animation animation) {
                // Posting runs super.dismiss() on a later pass of the view's message queue rather
                // than inside the animation callback.
                mDialogView.post(new Runnable() {
                    public void run() {
                        RewardVideoDialog.super.dismiss();
                    }
                });
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward_video);
        init();
    }

    private void init(){
        if (getWindow() != null) {
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        TextView titleTV = (TextView) findViewById(R.id.id_tv_reward_title);
        mBannerImg = (ImageView) findViewById(R.id.id_iv_reward_banner);
        TextView moreTV = (TextView)findViewById(R.id.id_video_ad_desc);

        findViewById(R.id.id_btn_get_reward_video).setOnClickListener(this);
        findViewById(R.id.id_iv_close_reward_dialog).setOnClickListener(this);
        findViewById(R.id.id_tv_pay_vip).setOnClickListener(this);
        mBannerImg.setOnClickListener(this);

        // The banner is loaded as a Bitmap through RoundedCornersTransformation with
        // CornerType.TOP. The result is set as the view's background, not its image source.
        Glide.with(getContext()).load(R.drawable.reward_video_banner).asBitmap()
                .transform(new RoundedCornersTransformation(getContext(), 20, 0, RoundedCornersTransformation.CornerType.TOP))
                .into(new SimpleTarget<Bitmap>() {

                    @Override public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null) {
                            mBannerImg.setBackground(new BitmapDrawable(getContext().getResources(), resource));
                        }

                    }
                });

        // An empty or null name or description leaves the layout's own text in place.
        if (mInAds != null){
            if (!TextUtils.isEmpty(mInAds.getName())){
                titleTV.setText(mInAds.getName());
            }
            if (!TextUtils.isEmpty(mInAds.getDesc())){
                moreTV.setText(mInAds.getDesc());
            }
        }

        // This is null unless the dialog has an owner Activity; in that case the MoPub
        // rewarded-video SDK is not initialised here.
        Activity activity = getOwnerActivity();
        if(activity != null){
            MoPubRewardedVideos.initializeRewardedVideo(activity);
        }

    }

    /**
     * Returns this, so calls can be chained with setBtnClickListener.
     */
    public RewardVideoDialog setAdsContent(AdsSdkContent ads){
        this.mInAds = ads;
        return this;
    }

    public RewardVideoDialog setBtnClickListener(onBtnClickListener listener){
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
            case R.id.id_btn_get_reward_video:
            // The banner and the button share one action.
            case R.id.id_iv_reward_banner:
                showVideoAd();
                break;
            case R.id.id_iv_close_reward_dialog:
                if (mDialogView != null && quitAnim != null) {
                    mDialogView.startAnimation(quitAnim);
                }
                break;
            case R.id.id_tv_pay_vip:
                // Uses the dialog's context to start the activity, and the dialog stays open.
                Intent vipIntent = new Intent(getContext(), MyVipActivity.class);
                getContext().startActivity(vipIntent);

                break;
        }
    }

    private void showVideoAd(){
        // Only checks whether an ad is ready for the unit; the listener decides what happens next.
        if (MoPubRewardedVideos.hasRewardedVideo("YOUR_MOPUB_REWARDED_AD_UNIT_ID")) {

            if (mBtnClickListener != null){
                mBtnClickListener.onShow(true);
            }

        } else {

            if (mBtnClickListener != null){
                mBtnClickListener.onShow(false);
            }
        }


        // Plain dismiss() closes at once, skipping the exit animation used by the close icon.
        dismiss();
    }
}
