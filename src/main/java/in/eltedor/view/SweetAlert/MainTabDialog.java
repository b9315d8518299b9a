/*
 * Shows one pop-up dialog in one of five layouts picked by DialogType: new version, score, VIP,
 * line prompt or use help. setDialogModel only stores the type until onCreate has inflated the
 * layout. After that, the matching init method finds that mode's views and fills the text and
 * resource fields with defaults, and the setters push those fields into the views. onStart plays
 * the in animation. Every click goes through onClick to the registered listeners and then plays
 * the out animation, whose end closes the dialog.
 */
package in.eltedor.view.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;

public class MainTabDialog extends Dialog implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();
    private Button mConfirmBtn, mScoreCancel, mVIPCancel;
    private ImageView mUpdateTitleBg, mScoreImage, mVIPBackground, mLineImage, mUseHelpImage;
    private View mVipEmptyV, mDialogView;
    private RelativeLayout mUpdateLater, mUpdateIgnore;
    private TextView mTitle, mContent, mUpdateLaterTV, mUpdateIgnoreTV;
    private DialogType mDialogType;
    private LinearLayout mUpdateCancelParent, mVIPParent;
    private boolean isOnCreate = false;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    /**
     * Pending texts kept so the setters can be called before the views exist; setDialogModel
     * pushes them to the views once the dialog is created.
     */
    private String mTitleText,
            mContentText,
            mConfirmText,
            mUpdateLaterText,
            mUpdateIgnoreText,
            mScoreCancelText,
            mVIPCancelText;
    /**
     * Drawable resource IDs for each mode's image; 0 means no image, and the setters then leave
     * the view untouched.
     */
    private int mUpdateTitleBgID, mScoreImageID, mVIPBackgroundID, mLineImageID, mUseHelpImageID;
    private int mConfirmBtnBgId;
    /**
     * Listener for the new-version buttons (confirm, later, ignore), despite the field name.
     */
    private onNewVersionClickListener mVipClick;
    private onScoreAndPrivilegeClickListener mScoreAndPrivilegeClick;
    private onLinePromptClickListener mLinePromptClick;

    public enum DialogType {
        NewVersion,//新版本
        Score,//评分
        VIP,//VIP功能项
        LinePrompt,//线路提示
        UseHelp;//使用帮助
    }

    /**
     * Back can cancel the dialog, but a touch outside it cannot.
     */
    public MainTabDialog(Context context) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // The casts rely on both animation resources having a set as their root; any other root
        // would throw ClassCastException here.
        mModalInAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dismiss is posted, so it runs on a later pass of the view's message queue
                // rather than inside the animation callback. mDialogView is set by then, because
                // the out animation only starts from onClick, after onCreate.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        MainTabDialog.super.dismiss();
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
        setContentView(R.layout.main_tab_dialog);
        // The content root is both the parent searched for every child view and the target of the
        // in and out animations.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mConfirmBtn = mDialogView.findViewById(R.id.main_tab_dlg_confirm);
        // From here on setDialogModel may touch views; before this it only records the type.
        isOnCreate = true;
        // Applies the mode chosen before show(). Example: new
        // MainTabDialog(ctx).setDialogModel(DialogType.Score).show(), where the first call just
        // stores Score and this call runs the Score branch.
        setDialogModel(mDialogType);
    }

    /**
     * Returns this for chaining. A null type is stored but builds nothing.
     */
    public MainTabDialog setDialogModel(DialogType type) {
        LogUtil.logWarn(TAG, "MainTabDialog 选择的模式 === " + type);
        mDialogType = type;
        // Each init method assigns defaults to some text and resource fields. A value set through
        // a setter before creation is replaced for those fields, while fields the init method
        // leaves alone, like the content text in NewVersion mode, keep the caller's value.
        if (null != mDialogType && isOnCreate) {
            switch (mDialogType) {
                case NewVersion:
                    initNewVersion();
                    setTitleText(mTitleText);
                    setUpdateTitleBackground(mUpdateTitleBgID);
                    setContentText(mContentText);
                    setConfirmText(mConfirmText);
                    setUpdateLaterText(mUpdateLaterText);
                    setUpdateIgnoreText(mUpdateIgnoreText);
                    break;
                case Score:
                    initScore();
                    setTitleText(mTitleText);
                    setScoreImage(mScoreImageID);
                    setContentText(mContentText);
                    setConfirmText(mConfirmText);
                    setScoreCancelText(mScoreCancelText);
                    break;
                // The VIP branch sets no title or content text, so those views keep whatever the
                // layout gives them. It is the only branch that applies a confirm button
                // background.
                case VIP:
                    initVIP();
                    setVIPBackground(mVIPBackgroundID);
                    setVIPParent();
                    setConfirmText(mConfirmText);
                    setConfirmBg(mConfirmBtnBgId);
                    setVipCancelText(mVIPCancelText);
                    break;
                case LinePrompt:
                    initLinePrompt();
                    setLineImage(mLineImageID);
                    setContentText(mContentText);
                    setConfirmText(mConfirmText);
                    break;
                case UseHelp:
                    initUseHelp();
                    setUseHelpImage(mUseHelpImageID);
                    setContentText(mContentText);
                    setConfirmText(mConfirmText);
                    break;
                default:
                    break;
            }
        }
        return this;
    }

    /**
     * 更新新版本初始化
     */
    private void initNewVersion() {
        // The four new-version views below are found only in this mode, so setUpdateLaterText and
        // setUpdateIgnoreText do nothing in other modes.
        mTitle = mDialogView.findViewById(R.id.main_tab_dlg_title);
        mContent = mDialogView.findViewById(R.id.main_tab_dlg_content);
        mUpdateTitleBg = mDialogView.findViewById(R.id.main_tab_dlg_version_update_background);
        mUpdateCancelParent = mDialogView.findViewById(R.id.main_tab_dlg_version_update_parent);
        mUpdateLater = mDialogView.findViewById(R.id.main_tab_dlg_version_update_later);
        mUpdateLaterTV = mDialogView.findViewById(R.id.main_tab_dlg_version_update_later_text);
        mUpdateIgnore = mDialogView.findViewById(R.id.main_tab_dlg_version_update_ignore);
        mUpdateIgnoreTV = mDialogView.findViewById(R.id.main_tab_dlg_version_update_ignore_text);
        mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        mTitleText = getContext().getString(R.string.dialog_update_version);
        mUpdateTitleBgID = R.drawable.main_update_version_title;
        mConfirmText = getContext().getString(R.string.dialog_update_version_confirm);
        mUpdateLaterText = getContext().getString(R.string.dialog_update_version_later);
        mUpdateIgnoreText = getContext().getString(R.string.dialog_update_version_ignore);
    }

    /**
     * 评分 - 初始化
     */
    private void initScore() {
        mTitle = mDialogView.findViewById(R.id.main_tab_dlg_title);
        mContent = mDialogView.findViewById(R.id.main_tab_dlg_content);
        // The score image shares its view ID with the line prompt and use help images; only one of
        // those fields is filled per dialog.
        mScoreImage = mDialogView.findViewById(R.id.main_tab_dlg_explain_image);
        // The score cancel and VIP cancel buttons use the same view ID, so onClick handles both
        // under one case.
        mScoreCancel = mDialogView.findViewById(R.id.main_tab_dlg_cancel);
        mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.cl3e4242));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        mTitleText = getContext().getString(R.string.mine_praise_str);
        mScoreImageID = R.drawable.eltedor_dialog_person_image;
        mContentText = getContext().getString(R.string.vpn_success_dialog_content_text);
        mConfirmText = getContext().getString(R.string.vpn_success_dialog_surebtn_text);
        mScoreCancelText = getContext().getString(R.string.vpn_success_dialog_cancel_btn);
    }

    /**
     * VIP 功能项 - 初始化
     */
    private void initVIP() {
        mTitle = mDialogView.findViewById(R.id.main_tab_dlg_title);
        mContent = mDialogView.findViewById(R.id.main_tab_dlg_content);
        View contentView = mDialogView.findViewById(R.id.id_main_tab_ll_content);
        mVIPBackground = mDialogView.findViewById(R.id.main_tab_vip_privilege_background);
        mVIPParent = mDialogView.findViewById(R.id.main_tab_dlg_vip_privilege_parent);
        mVIPCancel = mDialogView.findViewById(R.id.main_tab_dlg_cancel);
        mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.cl3e4242));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        mVIPBackgroundID = R.drawable.main_tab_privilege_vip_top;
        mConfirmBtnBgId = R.drawable.main_tab_privilege_vip_confirm;
        mConfirmText = getContext().getString(R.string.main_dialog_vip_privilege_update);
        mVIPCancelText = getContext().getString(R.string.dialog_check_version_cancel);
        // The lookup may return null, hence the check. The cast assumes the view's parent is a
        // RelativeLayout. The margin is changed on the existing params object in place, before the
        // dialog's first layout.
        if (null != contentView) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            params.topMargin = DeviceInfo.dpToPx(getContext(), 63.0F);
        }
    }

    /**
     * Line prompt mode has no title, so mTitle stays null and setTitleText only stores its text.
     */
    private void initLinePrompt() {
        mLineImage = mDialogView.findViewById(R.id.main_tab_dlg_explain_image);
        mContent = mDialogView.findViewById(R.id.main_tab_dlg_content);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        mLineImageID = R.drawable.main_tab_line_prompt_image;
        mContentText = getContext().getString(R.string.eltedor_dialog_txt);
        mConfirmText = getContext().getString(R.string.eltedor_dialog_btn);
    }

    private void initUseHelp() {
        mUseHelpImage = mDialogView.findViewById(R.id.main_tab_dlg_explain_image);
        mContent = mDialogView.findViewById(R.id.main_tab_dlg_content);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        mUseHelpImageID = R.drawable.main_use_help_pic;
        // The two strings are wrapped in font tags with two colors. setContentText parses them
        // with Html.fromHtml, so they show as dark text followed by lighter gray text.
        mContentText = "<font color='#333333'>" + getContext().getString(R.string.main_use_help_a) + "</font>" +
                "<font color='#999999'>" + getContext().getString(R.string.main_use_help_b) + "</font>";
        mConfirmText = getContext().getString(R.string.eltedor_dialog_btn);
    }

    public MainTabDialog setTitleText(String text) {
        mTitleText = text;
        // A null or empty text is still stored, but the view keeps its current visibility and
        // text.
        if (null != mTitle && !TextUtils.isEmpty(mTitleText)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(text);
        }
        return this;
    }

    public MainTabDialog setUpdateTitleBackground(int res) {
        mUpdateTitleBgID = res;
        if (null != mUpdateTitleBg && mUpdateTitleBgID != 0) {
            mUpdateTitleBg.setVisibility(View.VISIBLE);
            mUpdateTitleBg.setBackgroundResource(mUpdateTitleBgID);
        }
        return this;
    }

    public MainTabDialog setContentText(String text) {
        mContentText = text;
        if (null != mContent && !TextUtils.isEmpty(mContentText)) {
            mContent.setVisibility(View.VISIBLE);
            // Any exception from parsing or setting the HTML is swallowed, leaving the content
            // view as it was apart from being made visible.
            try {
                mContent.setText(Html.fromHtml(mContentText));
            } catch (Exception ignored) {
            }
        }
        return this;
    }

    public MainTabDialog setConfirmText(String text) {
        mConfirmText = text;
        if (null != mConfirmBtn && !TextUtils.isEmpty(mConfirmText)) {
            // The confirm click listener is attached only here, so a confirm button given no text
            // also gets no click handling.
            mConfirmBtn.setOnClickListener(this);
            mConfirmBtn.setVisibility(View.VISIBLE);
            mConfirmBtn.setText(mConfirmText);
        }
        return this;
    }

    public MainTabDialog setConfirmBg(int resourceId) {
        mConfirmBtnBgId = resourceId;
        // Unlike the image setters, which test != 0, this accepts only positive resource IDs.
        if (null != mConfirmBtn && mConfirmBtnBgId > 0) {
            mConfirmBtn.setVisibility(View.VISIBLE);
            mConfirmBtn.setBackground(ContextCompat.getDrawable(getContext(), mConfirmBtnBgId));
        }
        return this;
    }

    public MainTabDialog setUpdateLaterText(String text) {
        mUpdateLaterText = text;
        if (null != mUpdateLater && null != mUpdateLaterTV && !TextUtils.isEmpty(mUpdateLaterText)) {
            // mUpdateCancelParent is not null-checked; it is found together with mUpdateLater in
            // initNewVersion, so both are set in that mode.
            mUpdateCancelParent.setVisibility(View.VISIBLE);
            mUpdateLater.setOnClickListener(this);
            mUpdateLaterTV.setText(mUpdateLaterText);
        }
        return this;
    }

    public MainTabDialog setUpdateIgnoreText(String text) {
        mUpdateIgnoreText = text;
        if (null != mUpdateIgnore && null != mUpdateIgnoreTV && !TextUtils.isEmpty(mUpdateIgnoreText)) {
            mUpdateCancelParent.setVisibility(View.VISIBLE);
            mUpdateIgnore.setOnClickListener(this);
            mUpdateIgnoreTV.setText(mUpdateIgnoreText);
        }
        return this;
    }

    public MainTabDialog setScoreImage(int res) {
        mScoreImageID = res;
        if (null != mScoreImage && mScoreImageID != 0) {
            mScoreImage.setVisibility(View.VISIBLE);
            mScoreImage.setBackgroundResource(mScoreImageID);
        }
        return this;
    }

    public MainTabDialog setScoreCancelText(String text) {
        mScoreCancelText = text;
        // Only null is rejected here, so an empty string still shows the cancel button, with a
        // blank label.
        if (null != mScoreCancel && null != mScoreCancelText) {
            mScoreCancel.setOnClickListener(this);
            mScoreCancel.setVisibility(View.VISIBLE);
            mScoreCancel.setText(mScoreCancelText);
        }
        return this;
    }

    public MainTabDialog setVIPBackground(int res) {
        mVIPBackgroundID = res;
        if (null != mVIPBackground && mVIPBackgroundID != 0) {
            mVIPBackground.setVisibility(View.VISIBLE);
            mVIPBackground.setBackgroundResource(mVIPBackgroundID);
        }
        return this;
    }

    /**
     * Takes no argument and only makes the VIP container visible when that view was found.
     */
    public MainTabDialog setVIPParent() {
        if (null != mVIPParent) {
            mVIPParent.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MainTabDialog setVipCancelText(String text) {
        mVIPCancelText = text;
        if (null != mVIPCancel && !TextUtils.isEmpty(mVIPCancelText)) {
            mVIPCancel.setOnClickListener(this);
            mVIPCancel.setVisibility(View.VISIBLE);
            mVIPCancel.setText(mVIPCancelText);
        }
        return this;
    }

    public MainTabDialog setLineImage(int res) {
        mLineImageID = res;
        if (null != mLineImage && mLineImageID != 0) {
            mLineImage.setVisibility(View.VISIBLE);
            mLineImage.setBackgroundResource(mLineImageID);
        }
        return this;
    }

    public MainTabDialog setUseHelpImage(int res) {
        mUseHelpImageID = res;
        if (null != mUseHelpImage && mUseHelpImageID != 0) {
            mUseHelpImage.setVisibility(View.VISIBLE);
            mUseHelpImage.setBackgroundResource(mUseHelpImageID);
        }
        return this;
    }

    /**
     * 显示对话框
     */
    @Override
    protected void onStart() {
        // Runs each time the dialog starts, so the in animation replays on every show().
        mDialogView.startAnimation(mModalInAnim);
    }

    public MainTabDialog setNewVersionClickListener(onNewVersionClickListener listener) {
        mVipClick = listener;
        return this;
    }

    public MainTabDialog setScoreAndPrivilegeClickListener(onScoreAndPrivilegeClickListener listener) {
        mScoreAndPrivilegeClick = listener;
        return this;
    }

    public MainTabDialog setLinePromptClickListener(onLinePromptClickListener listener) {
        mLinePromptClick = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // A confirm click notifies every registered listener, whatever the mode. Example: a Score
        // dialog that also has a line-prompt listener set calls both onSure methods.
        switch (v.getId()) {
            case R.id.main_tab_dlg_confirm:
                if (mVipClick != null) {
                    mVipClick.onSure();
                }
                if (null != mScoreAndPrivilegeClick) {
                    mScoreAndPrivilegeClick.onSure();
                }
                if (null != mLinePromptClick) {
                    mLinePromptClick.onSure();
                }
                break;
            // Only the score-and-privilege listener hears this cancel, because the score and VIP
            // cancel buttons share its ID.
            case R.id.main_tab_dlg_cancel://评分与VIP功能项的取消按钮
                if (null != mScoreAndPrivilegeClick) {
                    mScoreAndPrivilegeClick.onCancel();
                }
                break;
            case R.id.main_tab_dlg_version_update_later:
                if (mVipClick != null) {
                    mVipClick.onLater();
                }
                break;
            case R.id.main_tab_dlg_version_update_ignore:
                if (mVipClick != null) {
                    mVipClick.onIgnore();
                }
                break;
        }
        // Every click, including IDs not listed above, starts the out animation, and its end
        // listener dismisses the dialog. So each handled button both notifies and closes.
        if (null != mDialogView && null != mModalOutAnim) {
            mDialogView.startAnimation(mModalOutAnim);
        }
    }

    /**
     * Callbacks for the new-version buttons: confirm, update later and ignore this version.
     */
    public interface onNewVersionClickListener {
        void onSure();

        void onLater();

        void onIgnore();
    }

    /**
     * Callbacks shared by the Score and VIP modes, whose confirm and cancel buttons both map here.
     */
    public interface onScoreAndPrivilegeClickListener {
        void onSure();

        void onCancel();
    }

    /**
     * Confirm-only callback, fired by the single button in line-prompt or use-help mode.
     */
    public interface onLinePromptClickListener {
        void onSure();
    }
}
