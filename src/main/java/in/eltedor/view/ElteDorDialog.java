/*
 * Shows a modal dialog with a title, content text, two buttons and either a VIP background image
 * or a native ad from Google or Facebook. Each setter stores its value in a field and also updates
 * the view if it exists, so setters can be chained before show(), and onCreate replays every
 * stored value. Starting plays an enter animation on the content view. Either button calls the
 * listener and then plays the exit animation, whose end listener performs the real dismiss.
 */
package in.eltedor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAdView;

import in.ads.AdsConst;
import in.ads.NativeAds;
import in.ads.View.InNativeAdView;
import in.eltedor.R;
import android.view.animation.AnimationUtils;

public class ElteDorDialog extends Dialog implements View.OnClickListener {
    public static final String STATE_VIP = "vip";
    /**
     * Defaults used when no text is set before onCreate.
     */
    private String mTitleText = "Prompt:";
    private String mContentText;
    private String mSureBtnText = "OK";
    private String mCancelBtnText = "Cancel";
    private boolean mVipDialogStyle = false;
    private onBtnClickListener mBtnClickListener;
    private TextView mTitleTV;
    private ImageView mAdBackgroundIV;
    private TextView mContentTV;
    private Button mSureBtn;
    private Button mCancelBtn;
    private View mDialogView;
    private String mAdPlatForm; //ad平台
    private NativeAds mNativeAds; // nativeAd
    private LinearLayout mAdLL;  //广告布局容器
    private LinearLayout mAdViewLL; //google广告布局容器
    /**
     * Both animations are loaded once in the constructor, and the casts need each resource to have
     * a set as its root element.
     */
    private AnimationSet enterAnim;
    private AnimationSet quitAnim;

    public ElteDorDialog(Context context) {
        super(context, R.style.alert_dialog);
        // Back cancels the dialog, which closes it with no exit animation and no listener call;
        // taps outside do nothing.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        enterAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_in);
        quitAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_out);

        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dismiss is posted to the content view rather than run inside the animation
                // callback, and goes to the superclass because this class does not override
                // dismiss.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        ElteDorDialog.super.dismiss();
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
        setContentView(R.layout.dialog_eltedor_ad);

        // The content view is the target of both animations; without a window it stays null and no
        // animation runs.
        if (getWindow() != null) {
            mDialogView =
                    getWindow().getDecorView().findViewById(android.R.id.content);
        }
        mAdBackgroundIV = (ImageView) findViewById(R.id.praise_dialog_vip_background_iv);
        mAdLL = (LinearLayout) findViewById(R.id.praise_dialog_ad_ll);
        mAdViewLL = (LinearLayout) findViewById(R.id.id_ad_view_ll);

        mTitleTV = (TextView) findViewById(R.id.praise_dialog_title_tv);
        mContentTV = (TextView) findViewById(R.id.praise_dialog_content_tv);
        mSureBtn = (Button) findViewById(R.id.praise_dialog_ok_btn);
        mCancelBtn = (Button) findViewById(R.id.praise_dialog_cancel_btn);
        mSureBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        // VIP style is applied first so its choice of what is visible comes before the ad, and an
        // ad is rendered only if a platform was set earlier.
        setVipStyleDialog(mVipDialogStyle);

        if (!TextUtils.isEmpty(mAdPlatForm)) {
            setADDialogStyle(mAdPlatForm, mNativeAds);
        }
        setTitleText(mTitleText);
        setContentText(mContentText);
        setSureBtnText(mSureBtnText);
        setCancelBtnText(mCancelBtnText);
    }

    public ElteDorDialog setTitleText(String text) {
        this.mTitleText = text;
        // Before onCreate the view is null and only the field is kept; a null text leaves the
        // current view text unchanged.
        if (mTitleTV != null && mTitleText != null) {
            mTitleTV.setText(mTitleText);
        }
        return this;
    }

    public ElteDorDialog setContentText(String text) {
        this.mContentText = text;
        if (mContentTV != null && mContentText != null) {
            mContentTV.setText(mContentText);
        }
        return this;
    }

    public ElteDorDialog setSureBtnText(String text) {
        this.mSureBtnText = text;
        if (mSureBtn != null && mSureBtnText != null) {
            mSureBtn.setText(mSureBtnText);
        }
        return this;
    }

    public ElteDorDialog setCancelBtnText(String text) {
        this.mCancelBtnText = text;
        if (mCancelBtn != null && mCancelBtnText != null) {
            mCancelBtn.setText(mCancelBtnText);
        }
        return this;
    }

    /**
     * VIP style shows the background image and hides mAdLL; otherwise the reverse.
     */
    public ElteDorDialog setVipStyleDialog(boolean isVipStyle) {
        this.mVipDialogStyle = isVipStyle;
        if (mAdBackgroundIV != null && mAdLL != null) {
            if (mVipDialogStyle) {
                mAdBackgroundIV.setVisibility(View.VISIBLE);
                mAdBackgroundIV.setBackgroundResource(R.drawable.dialog_vip_background);
                mAdLL.setVisibility(View.GONE);
            } else {
                mAdBackgroundIV.setVisibility(View.GONE);
                mAdLL.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    /**
     * 普通广告样式的弹窗需要设置广告内容
     *
     * @param adPlatForm 平台 google ,facebook
     * @param nativeAds  ad广告Bean
     */
    public ElteDorDialog setADDialogStyle(String adPlatForm, NativeAds nativeAds) {
        this.mAdPlatForm = adPlatForm;
        this.mNativeAds = nativeAds;

        // A null ad only stores the fields. The platform is compared case-insensitively with the
        // enum names, and an unknown platform renders nothing.
        if (mNativeAds != null) {
            if (AdsConst.AdsPlatform.google.toString().equalsIgnoreCase(adPlatForm)) {
                //google
                View view = InNativeAdView.renderGoogleNative(getContext(), mNativeAds);
                // Google ads go into mAdViewLL after it is cleared; before onCreate the container
                // is null, so onCreate renders the ad again.
                if (view != null && mAdViewLL != null) {
                    mAdViewLL.removeAllViews();
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);//一个view只能被添加到一个父容器,添加之前先移除它的父容器
                    }
                    mAdViewLL.addView(view);
                }
            } else if (AdsConst.AdsPlatform.facebook.toString().equalsIgnoreCase(adPlatForm)) {
                //facebook
                View view = InNativeAdView.RenderFbNative(getContext(), mNativeAds, NativeAdView.Type.HEIGHT_300);
                // Facebook ads, rendered at the 300 height type, replace everything inside mAdLL.
                if (view != null && mAdLL != null) {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);//一个view只能被添加到一个父容器,添加之前先移除它的父容器
                    }
                    mAdLL.removeAllViews();
                    mAdLL.addView(view);
                }
            }
        }
        return this;
    }

    public ElteDorDialog setBtnClickListener(onBtnClickListener listener) {
        this.mBtnClickListener = listener;
        return this;
    }

    @Override
    protected void onStart() {
        // The enter animation plays each time the dialog starts.
        if (mDialogView != null && enterAnim != null) {
            mDialogView.startAnimation(enterAnim);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.praise_dialog_ok_btn:
                if (mBtnClickListener != null) {
                    mBtnClickListener.onSure();
                }
                break;
            case R.id.praise_dialog_cancel_btn:
                if (mBtnClickListener != null) {
                    mBtnClickListener.onCancel();
                }
                break;
            default:
                break;
        }
        // This runs after either button, so every click ends with the exit animation, and the
        // dialog closes only when that animation ends; if the content view was not found, the
        // dialog stays open.
        if (mDialogView != null && quitAnim != null) {
            mDialogView.startAnimation(quitAnim);
        }
    }

    /**
     * Callbacks for the two buttons; each runs before the exit animation starts.
     */
    public interface onBtnClickListener {
        void onSure();

        void onCancel();
    }
}
