/*
 * Shows a call record as one text bubble followed by send and pay status. Its summary both fills
 * the bubble and serves as the preview, and save() writes the message through ChatRepository.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;

import com.pelvonor.chat.db.ChatRepository;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

/**
 * Call record (msg_type 3, data_type chat): a voice (av_chat_type 0) or video call with its
 * result text.
 */
public class LKCustomAVChatMessage extends Message {

    public LKCustomAVChatMessage(LKMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        // The bubble shows the same text that getSummary returns, so the row and the preview
        // always match.
        getBubbleView(holder).addView(MessageViews.text(context, getSummary(), isSelf()));
        showStatus(holder);
        showPayStatus(holder);
    }

    @Override
    public void repeat(Context context) {
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    @Override
    public String getSummary() {
        // Any av_chat_type other than 0 counts as video. Type 0 with null content gives "[语音通话]",
        // and type 1 with content "x" gives "[视频通话]x".
        return "[" + (message.getAv_chat_type() == 0 ? "语音通话" : "视频通话") + "]" + (message.getMsg_content() == null ? "" : message.getMsg_content());
    }
}
