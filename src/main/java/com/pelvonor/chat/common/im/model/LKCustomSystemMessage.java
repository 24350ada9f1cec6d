/*
 * Keeps a pushed system message's whole data object as a JSON string in custom_content and stores
 * it at once. Both showMessage and getSummary build a NoticeText from that same string, so the
 * bubble and the summary come from one source. A parse failure is logged, and message is left
 * non-null with nothing stored.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;

import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.quavovia.huadeng.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * System message (msg_type 17, data_type custom): the whole data object is kept in custom_content and shown through NoticeText.
 */
public class LKCustomSystemMessage extends Message {
    private static final String TAG = "LKCustomSystemMessage";

    public LKCustomSystemMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Pushed message; stored once parsed.
     */
    public LKCustomSystemMessage(JSONObject jsonObject) {
        try {
            message = LKMessage.fromPush(jsonObject, 17);
            JSONObject data = jsonObject.getJSONObject("data");
            // The object is kept as a string rather than as fields; it is read back only through
            // NoticeText.
            message.setCustom_content(data.toString());
            save();
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "LKCustomSystemMessage JSONException error");
            if (message == null) message = new LKMessage();
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        com.tencent.qcloud.timchat.model.NoticeText noticeText = new com.tencent.qcloud.timchat.model.NoticeText(message.getCustom_content());
        // The text is coloured with global_color and laid out for the sender's side through
        // isSelf().
        getBubbleView(holder).addView(MessageViews.text(context, noticeText.getSpannableString(context, null, R.color.global_color), isSelf()));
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
        // Each call builds a fresh NoticeText from the stored string.
        return new com.tencent.qcloud.timchat.model.NoticeText(message.getCustom_content()).getFromateString();
    }
}
