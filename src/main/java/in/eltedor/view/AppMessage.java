package in.eltedor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 等待提示框：showProgress 显示带文字的等待框，cancelProgress 关闭它；createDialog 建一个确认对话框。
 * One instance holds at most one waiting dialog. Showing again while it is up only changes its
 * text; showing for another context closes the old dialog first.
 */
public class AppMessage {

    private ProgressDialog mProgressDialog;
    private Context mDialogContext;

    /**
     * Does nothing for an activity that is finishing, since it can no longer show a window.
     */
    public void showProgress(Context context, String message) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // Contexts are compared by identity.
        if (mProgressDialog != null && mDialogContext != context) {
            cancelProgress();
            // The old dialog is dropped even if it was not showing, so a new one is built for the
            // new context.
            mProgressDialog = null;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mDialogContext = context;
            mProgressDialog.setIndeterminate(true);
            // The back key closes the dialog; a touch outside does not.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(message);
        // Repeat calls only update the message.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Closes the waiting dialog if it is showing.
     */
    public void cancelProgress() {
        // The instance is kept, so the next showProgress for the same context reuses it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window of the activity was already gone, so the dialog is gone with it.
            }
        }
    }

    /**
     * 确认对话框：确定按钮交给 okListener，取消按钮只关闭对话框。返回的对话框还没有显示。
     */
    public AlertDialog createDialog(Context context, String title, String message,
                                    DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Dialog buttons close the dialog after their listener runs, and okListener may be null.
        builder.setPositiveButton(android.R.string.ok, okListener);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
