/*
 * Binds a sent voice message into its list-row views, looking the views up once in the constructor
 * and filling them in bind through inherited helpers. Unlike the received row, its progress bar
 * and progress layout go to the message-status step along with the date. The avatar comes from a
 * fixed local drawable rather than from the sender's id.
 */
package com.kf5.sdk.im.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kf5.sdk.R;
import com.kf5.sdk.im.api.FileDownLoadCallBack;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.widget.CircleImageView;

import java.util.List;

class SendVoiceHolder extends BaseMessageHolder {
    private CircleImageView headImg;
    private TextView voiceText;
    private TextView dateText;
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;

    SendVoiceHolder(View view) {
        super(view.getContext());
        headImg = (CircleImageView) view.findViewById(R.id.kf5_message_item_with_voice_head_img);
        voiceText = (TextView) view.findViewById(R.id.kf5_message_item_with_voice);
        dateText = (TextView) view.findViewById(R.id.kf5_tvDate);
        progressBar = (ProgressBar) view.findViewById(R.id.kf5_progressbar);
        progressLayout = (RelativeLayout) view.findViewById(R.id.kf5_progress_layout);
        view.setTag(this);
    }

    public void bind(final IMMessage imMessage, final int position, IMMessage lastMessage,
                     List<String> mSelectedList, FileDownLoadCallBack callBack) {
        try {
            // The voice loader gets null where the received row passes its progress bar; this
            // row's bar is handed to dealMessageStatus instead.
            loadVoiceData(position, imMessage, voiceText, null, mSelectedList, callBack);
            loadImage(headImg, R.drawable.eltedor_user_profile);
            dealMessageStatus(imMessage, lastMessage, position, dateText, progressBar, progressLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
