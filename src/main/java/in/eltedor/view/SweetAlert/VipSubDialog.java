/*
 * Shows an animated subscription dialog in one of two modes picked by DialogType. SubManager shows
 * a title image, advantage panel, confirm and cancel texts; SubCancel shows a help image, HTML
 * step instructions and two tabs that swap those steps. Setters store values in fields and push
 * them to views only once the views exist, so values given before show() are applied when onCreate
 * calls setDialogModel. Button clicks notify the registered listeners, then the modal-out
 * animation runs and its end listener performs the real dismiss, while tab clicks leave the dialog
 * open.
 */
package in.eltedor.view.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.UrlUtils;

public class VipSubDialog extends Dialog implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    private int mUpdateTitleBgID;
    private DialogType mDialogType;
    private View mDialogView;
    private Button mConfirmBtn;
    private String mConfirmText;
    private View mVipAdvantageLl;
    private TextView mContent;
    private ImageView mUpdateTitleBg;
    private String mContentText;
    private TextView mScoreCancel;
    private String mScoreCancelText;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private onNewVersionClickListener mVipClick;
    private onScoreAndPrivilegeClickListener mScoreAndPrivilegeClick;
    private onLinePromptClickListener mLinePromptClick;

    private ImageView mUseHelpImage;
    private View mCancelTab;
    private TextView mGoogleTabView;
    private TextView mAppleTabView;

    /**
     * Arguments for setSelectTab, choosing which tab gets the selected colors and background.
     */
    private static final int TAB_GOOGLE = 0;
    private static final int TAB_APPLE = 1;
    private int mUseHelpImageID;
    private String mGoogleCancelText;
    private String mAppleCancelText;

    public VipSubDialog(Context context) {
        super(context, R.style.alert_dialog);

        // Back closes the dialog through the plain dismiss path without the modal-out animation,
        // because only onClick starts that animation; touches outside do nothing.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        // The casts assume each animation resource has a set as its root; any other root type
        // throws ClassCastException here.
        mModalInAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the call until the animation callback has returned; calling
                // Dialog's own dismiss ends the dialog only after the out animation has finished.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        VipSubDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * Stays false until the views are inflated, so setDialogModel called before show() only
     * records the type and onCreate applies it later.
     */
    private boolean isOnCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_sub_dialog);

        // The content frame is the root that both animations run on and that view lookups search.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

        // Looked up before setDialogModel because setConfirmText needs this button to apply the
        // stored text.
        mConfirmBtn = mDialogView.findViewById(R.id.vip_sub_dlg_confirm);

        isOnCreate = true;
        setDialogModel(mDialogType);


        // Built from the same three strings as the SubCancel default content, so choosing
        // TAB_GOOGLE shows the same steps as when the dialog first opens; "<br/>" becomes a line
        // break after UrlUtils.fromHtml.
        mGoogleCancelText =  getContext().getString(R.string.my_vip_renew_cancel_step_a) + "<br/>" + getContext().getString(R.string.my_vip_renew_cancel_step_b) + "<br/>" + getContext().getString(R.string.my_vip_renew_cancel_step_c);
        // Shares the middle step with the TAB_GOOGLE text and differs only in the first and last
        // steps.
        mAppleCancelText =  getContext().getString(R.string.sub_cancel_apple_step_a) + "<br/>" + getContext().getString(R.string.my_vip_renew_cancel_step_b) + "<br/>" + getContext().getString(R.string.sub_cancel_apple_step_c);

    }


    /**
     * A null type is stored and nothing else happens. After onCreate, each call re-runs the init
     * for the mode and re-applies all stored fields, so the mode can be switched on a visible
     * dialog.
     */
    public VipSubDialog setDialogModel(DialogType type) {
        LogUtil.logWarn(TAG, "MainTabDialog 选择的模式 === " + type);
        mDialogType = type;
        if (mDialogType == null) {
            return this;
        }
        if (isOnCreate) {
            switch (mDialogType) {
                case SubManager:
                    // initSubManager overwrites the title image, confirm text and cancel text, so
                    // values set for these before show() are replaced; the stored content text is
                    // kept.
                    initSubManager();
                    setUpdateTitleBackground(mUpdateTitleBgID);
                    setContentText(mContentText);
                    setConfirmText(mConfirmText);
                    setScoreCancelText(mScoreCancelText);
                    break;
                case SubCancel:
                    // initUseHelp overwrites the content and confirm texts, but the help image id
                    // set by the caller is kept.
                    initUseHelp();
                    setUseHelpImage(mUseHelpImageID);
                    setContentText(mContentText);
                    setConfirmText(mConfirmText);
                    break;
            }
        }
        return this;
    }

    private void initSubManager() {
        mContent = mDialogView.findViewById(R.id.vip_sub_dlg_content);
        // Searched through the dialog's window rather than mDialogView, and null-checked below
        // because the layout may lack it.
        mVipAdvantageLl = findViewById(R.id.id_vip_sub_dlg_advantage);
        mUpdateTitleBg = mDialogView.findViewById(R.id.main_tab_dlg_version_update_background);

        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mUpdateTitleBgID = R.drawable.vip_popup_renewal_top;
        mConfirmText = getContext().getString(R.string.my_vip_sub_continue);

        mScoreCancel = mDialogView.findViewById(R.id.vip_sub_dlg_cancel);
        mScoreCancelText = getContext().getString(R.string.my_vip_sub_cancel);

        if (mVipAdvantageLl != null) {
            mVipAdvantageLl.setVisibility(View.VISIBLE);
        }

    }

    private void initUseHelp() {
        mContent = mDialogView.findViewById(R.id.vip_sub_dlg_content);

        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mContentText =  getContext().getString(R.string.my_vip_renew_cancel_step_a) + "<br/>" + getContext().getString(R.string.my_vip_renew_cancel_step_b) + "<br/>" + getContext().getString(R.string.my_vip_renew_cancel_step_c);
        mConfirmText = getContext().getString(R.string.eltedor_dialog_btn);

        mCancelTab = mDialogView.findViewById(R.id.vip_sub_dlg_tab);
        // Tabs and their listeners exist only in SubCancel mode, so setSelectTab can only run
        // after this method has set both tab views.
        mCancelTab.setVisibility(View.VISIBLE);
        mUseHelpImage = mDialogView.findViewById(R.id.main_tab_dlg_explain_image);

        mGoogleTabView = mDialogView.findViewById(R.id.sub_cancel_google);
        mAppleTabView = mDialogView.findViewById(R.id.sub_cancel_apple);

        mGoogleTabView.setOnClickListener(this);
        // No tab is styled as selected here, so the layout's own styling shows until the first tab
        // click.
        mAppleTabView.setOnClickListener(this);
    }

    //    设置弹窗的标题图片
    public VipSubDialog setUpdateTitleBackground(int id) {
        mUpdateTitleBgID = id;
        // A zero id only records the value; with no view yet, the id is applied when
        // setDialogModel runs.
        if (mUpdateTitleBg != null && mUpdateTitleBgID != 0) {
            mUpdateTitleBg.setVisibility(View.VISIBLE);
            mUpdateTitleBg.setBackgroundResource(mUpdateTitleBgID);
        }
        return this;
    }

    public VipSubDialog setContentText(String text) {
        mContentText = text;
        // Null or empty text is stored but leaves the view's current text and visibility
        // unchanged.
        if (mContent != null && !TextUtils.isEmpty(mContentText)) {
            mContent.setVisibility(View.VISIBLE);
            try {
                mContent.setText(UrlUtils.fromHtml(mContentText));
            } catch (Exception e) {

            }
        }
        return this;
    }

    //    设置按钮的本文内容
    public VipSubDialog setConfirmText(String confirmText) {
        mConfirmText = confirmText;
        if (mConfirmBtn != null && !TextUtils.isEmpty(mConfirmText)) {
            // The click listener is attached only here, so the confirm button stays unclickable
            // until a non-empty text is applied.
            mConfirmBtn.setOnClickListener(this);
            mConfirmBtn.setVisibility(View.VISIBLE);
            mConfirmBtn.setText(mConfirmText);
        }
        return this;
    }

    //    设置按钮的本文内容
    public VipSubDialog setScoreCancelText(String cancel) {
        mScoreCancelText = cancel;
        // Only null is rejected, so an empty string still makes the cancel view visible and
        // clickable.
        if (mScoreCancel != null && mScoreCancelText != null) {
            mScoreCancel.setOnClickListener(this);
            mScoreCancel.setVisibility(View.VISIBLE);
            mScoreCancel.setText(mScoreCancelText);
        }
        return this;
    }

    public VipSubDialog setUseHelpImage(int id) {
        mUseHelpImageID = id;
        // Same rule as the title image: zero is recorded but not applied.
        if (mUseHelpImage != null && mUseHelpImageID != 0) {
            mUseHelpImage.setVisibility(View.VISIBLE);
            mUseHelpImage.setBackgroundResource(mUseHelpImageID);
        }
        return this;
    }


    @Override
    protected void onStart() {
        // Runs each time the dialog is shown, replaying the modal-in animation on the content
        // frame.
        mDialogView.startAnimation(mModalInAnim);
    }

    //    新版本更新面相的点击回调
    public interface onNewVersionClickListener {
        void onSure();

        void onCancel();

        void onLater();

        void onIgnore();
    }

    //    五星好评、今日特权面相的点击回调
    public interface onScoreAndPrivilegeClickListener {
        void onSure();

        void onCancel();
    }

    //    更新线路提示面相的点击回调
    public interface onLinePromptClickListener {
        void onSure();
    }

    //设置 新版本更新面相的监听器
    public VipSubDialog setNewVersionClickListener(onNewVersionClickListener listener) {
        mVipClick = listener;
        return this;
    }

    //设置 五星好评、今日特权面相的监听器
    public VipSubDialog setScoreAndPrivilegeClickListener(onScoreAndPrivilegeClickListener listener) {
        mScoreAndPrivilegeClick = listener;
        return this;
    }

    //设置 更新线路提示面相的监听器
    public VipSubDialog setLinePromptClickListener(onLinePromptClickListener listener) {
        mLinePromptClick = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every registered listener is notified, in this fixed order, and the click then falls
            // through to the out animation.
            case R.id.vip_sub_dlg_confirm:
                if (mVipClick != null) {
                    mVipClick.onSure();
                }
                if (mScoreAndPrivilegeClick != null) {
                    mScoreAndPrivilegeClick.onSure();
                }
                if (mLinePromptClick != null) {
                    mLinePromptClick.onSure();
                }
                break;
            case R.id.vip_sub_dlg_cancel:
                // Here the order is reversed: mScoreAndPrivilegeClick before mVipClick;
                // mLinePromptClick is not notified.
                if (mScoreAndPrivilegeClick != null) {
                    mScoreAndPrivilegeClick.onCancel();
                }
                if (mVipClick != null) {
                    mVipClick.onCancel();
                }
                break;
            // Switching tabs keeps the dialog open
            case R.id.sub_cancel_google:
                // Replaces the HTML steps with the TAB_GOOGLE text; returning skips the out
                // animation so the dialog stays open.
                mContentText = mGoogleCancelText;
                setContentText(mContentText);
                setSelectTab(TAB_GOOGLE);
                return;

            case R.id.sub_cancel_apple:
                mContentText = mAppleCancelText;
                setContentText(mContentText);
                setSelectTab(TAB_APPLE);
                return;
        }
        // Both button cases reach here; the out animation's end listener then dismisses the
        // dialog.
        if (mDialogView != null && mModalOutAnim != null) {
            mDialogView.startAnimation(mModalOutAnim);
        }
    }

    /**
     * Paints one tab as selected and the other as unselected; any other value changes nothing.
     */
    private void setSelectTab(int sel) {
        switch (sel) {
            case TAB_GOOGLE:
                mGoogleTabView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                mGoogleTabView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_sub_tab_google_select));

                mAppleTabView.setTextColor(ContextCompat.getColor(getContext(), R.color.clD1B889));
                mAppleTabView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_sub_tab_apple_un_select));
                break;
            case TAB_APPLE:
                mAppleTabView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                mAppleTabView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_sub_tab_apple_select));

                mGoogleTabView.setTextColor(ContextCompat.getColor(getContext(), R.color.clD1B889));
                mGoogleTabView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_sub_tab_google_un_select));
                break;
        }
    }

    public enum DialogType {
        SubManager, SubCancel,
    }
}
