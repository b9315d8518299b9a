/*
 * Binds a received voice message into its list-row views. The constructor looks up the avatar,
 * voice text, date and progress views once and tags the row view with the holder. bind then fills
 * those views through inherited helpers for the voice data, the agent avatar and the date line.
 */
package com.kf5.sdk.im.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kf5.sdk.R;
import com.kf5.sdk.im.api.FileDownLoadCallBack;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.widget.CircleImageView;

import java.util.List;

class ReceivedVoiceHolder extends BaseMessageHolder {
    private CircleImageView headImg;
    private TextView voiceText;
    private TextView dateText;
    private ProgressBar progressBar;

    ReceivedVoiceHolder(View view) {
        super(view.getContext());
        headImg = (CircleImageView) view.findViewById(R.id.kf5_message_item_with_voice_head_img);
        voiceText = (TextView) view.findViewById(R.id.kf5_message_item_with_voice);
        dateText = (TextView) view.findViewById(R.id.kf5_tvDate);
        progressBar = (ProgressBar) view.findViewById(R.id.kf5_progressbar);
        // Storing the holder in the view's tag lets the code that owns the row get it back with
        // getTag() instead of repeating the lookups.
        view.setTag(this);
    }

    public void bind(final IMMessage imMessage, final int position, IMMessage lastMessage,
                     List<String> mSelectedList, FileDownLoadCallBack callBack) {
        try {
            loadVoiceData(position, imMessage, voiceText, progressBar, mSelectedList, callBack);
            loadHeadImg(headImg, imMessage.getUserId(), R.drawable.kf5_agent);
            dealDate(position, dateText, imMessage, lastMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
