/*
 * Shows a confirmation dialog when the view is clicked and, on confirm, resends the message
 * through the hosting chat activity. The message is fixed at construction. When the resend button
 * is pressed, the dialog closes, the stored database row is deleted by timestamp, the old list
 * entry is removed and a new send starts for the same text, image file or voice file. Only plain
 * text, AI text, image and AMR voice messages are resent; other types do nothing.
 */
package com.kf5.sdk.im.adapter.listener;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.kf5.sdk.R;
import com.kf5.sdk.im.db.IMSQLManager;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.entity.Upload;
import com.kf5.sdk.im.ui.BaseChatActivity;
import com.kf5.sdk.system.base.BaseClickListener;
import com.kf5.sdk.system.utils.Utils;
import com.kf5.sdk.system.widget.DialogBox;

import java.io.File;
import java.util.Collections;

public class MessageResendListener extends BaseClickListener {
    private IMMessage mIMMessage;

    public MessageResendListener(Context context, IMMessage IMMessage) {
        super(context);
        this.mIMMessage = IMMessage;
    }

    @Override
    public void onClick(View view) {
        try {
            DialogBox dialogBox = new DialogBox(context);
            dialogBox.setMessage(context.getString(R.string.kf5_resend_message_hint))
                    .setLeftButton(context.getString(R.string.kf5_cancel), null)
                    .setRightButton(context.getString(R.string.kf5_resend), new DialogBox.onClickListener() {
                        @Override
                        public void onClick(DialogBox dialogBox) {
                            dialogBox.dismiss();
                            // Nothing happens unless the listener's context is the chat activity
                            // itself, where the send methods live, and a message was given.
                            if (context instanceof BaseChatActivity && mIMMessage != null) {
                                BaseChatActivity chatActivity = (BaseChatActivity) context;
                                switch (mIMMessage.getType()) {
                                    case "chat.msg": {
                                        IMSQLManager.deleteMessageByTimeStamp(context, mIMMessage.getTimeStamp());
                                        // The text is read into a local before removeMessage is
                                        // called, and the new send gets only that text, not the
                                        // old message object.
                                        String message = mIMMessage.getMessage();
                                        chatActivity.removeMessage(mIMMessage);
                                        chatActivity.onSendTextMessage(message);
                                        break;
                                    }
                                    // Same steps as plain text, but the text goes to the AI send
                                    // path.
                                    case "chat.ai_send": {
                                        IMSQLManager.deleteMessageByTimeStamp(context, mIMMessage.getTimeStamp());
                                        String message = mIMMessage.getMessage();
                                        chatActivity.removeMessage(mIMMessage);
                                        chatActivity.onSendAITextMessage(message);
                                        break;
                                    }
                                    case "chat.upload": {
                                        Upload upload = mIMMessage.getUpload();
                                        // An upload with no Upload object, or whose type is
                                        // neither an image nor AMR audio, is left untouched.
                                        if (upload != null) {
                                            String type = upload.getType();
                                            if (Utils.isImage(type)) {
                                                // The database row is deleted before the local path
                                                // is checked, so with an empty path the row is gone
                                                // while the entry stays in the list and nothing is
                                                // resent.
                                                IMSQLManager.deleteMessageByTimeStamp(context, mIMMessage.getTimeStamp());
                                                String path = upload.getLocalPath();
                                                if (!TextUtils.isEmpty(path)) {
                                                    chatActivity.removeMessage(mIMMessage);
                                                    // The image send takes a list, so the single file is
                                                    // wrapped in a one-element list.
                                                    chatActivity.onSendImageMessage(Collections.singletonList(new File(path)));
                                                }
                                            } else if (Utils.isAMR(type)) {
                                                IMSQLManager.deleteMessageByTimeStamp(context, mIMMessage.getTimeStamp());
                                                String path = upload.getLocalPath();
                                                if (!TextUtils.isEmpty(path)) {
                                                    chatActivity.removeMessage(mIMMessage);
                                                    chatActivity.onSendVoiceMessage(path);
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }).show();
        } catch (Exception e) {
            // Errors while building or showing the dialog are printed and swallowed; this catch
            // does not cover the resend callback, which runs later when the button is pressed.
            e.printStackTrace();
        }
    }
}
