/*
 * Binds an outgoing text message into its list-row views. The constructor resolves the avatar,
 * content, date and progress views once and tags the row, and bind sets a fixed avatar, the text
 * content and the status and date line.
 */
package com.kf5.sdk.im.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kf5.sdk.R;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.widget.CircleImageView;

class TextMessageHolder extends BaseMessageHolder {
    private CircleImageView headImg;
    private TextView contentText;
    private TextView dateText;
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;

    TextMessageHolder(View view) {
        super(view.getContext());
        headImg = (CircleImageView) view.findViewById(R.id.kf5_message_item_with_text_head_img);
        contentText = (TextView) view.findViewById(R.id.kf5_message_item_with_text);
        dateText = (TextView) view.findViewById(R.id.kf5_tvDate);
        progressBar = (ProgressBar) view.findViewById(R.id.kf5_progressbar);
        progressLayout = (RelativeLayout) view.findViewById(R.id.kf5_progress_layout);
        view.setTag(this);
    }

    public void bind(IMMessage IMMessage, int position, IMMessage mLastMessage) {

        // Any exception from the three steps is printed and swallowed, so a failure in one step
        // leaves the later steps of this bind undone and the row only partly filled.
        try {
            loadImage(headImg, R.drawable.eltedor_user_profile);
            loadTextData(IMMessage, contentText, position);
            dealMessageStatus(IMMessage, mLastMessage, position, dateText, progressBar, progressLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
