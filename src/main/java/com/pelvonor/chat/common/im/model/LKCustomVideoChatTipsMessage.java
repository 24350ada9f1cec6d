/*
 * Parses a pushed call tip into an LKMessage with its content and stores it at once. The bubble
 * text and the summary both put the same prefix before that content. A parse failure is logged,
 * and message is left non-null with nothing stored.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;

import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video call tip (msg_type 20, data_type video_chat_tips): a line of text after a call.
 */
public class LKCustomVideoChatTipsMessage extends Message {
    private static final String TAG = "LKCustomVideoChatTipsMessage";

    public LKCustomVideoChatTipsMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Pushed message; stored once parsed.
     */
    public LKCustomVideoChatTipsMessage(JSONObject jsonObject) {
        try {
            // Missing or non-numeric head fields throw here, so nothing is saved.
            message = LKMessage.fromPush(jsonObject, 20);
            JSONObject data = jsonObject.getJSONObject("data");
            // A missing content becomes "", so only the prefix is shown.
            message.setMsg_content(data.optString("content"));
            save();
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "LKCustomVideoChatTipsMessage JSONException error");
            if (message == null) message = new LKMessage();
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        // The prefix is added when the text is shown, not stored, so the stored content stays
        // bare.
        getBubbleView(holder).addView(MessageViews.text(context, "[视频通话]" + message.getMsg_content(), isSelf()));
        showStatus(holder);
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
        return "[视频通话]" + message.getMsg_content();
    }
}
