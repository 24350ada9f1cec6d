/*
 * Builds tip lines from a push without fromPush, so a missing field never throws: it falls back to
 * 0, the current user, a random id or "". showMessage hides every chat panel and shows the content
 * only in the system-message view. Subclasses can reuse the protected constructor with another
 * msg_type.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.view.View;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONObject;

/**
 * Tip (type tip, msg_type 7): a line the server shows in the open chat, such as a reminder. Not stored.
 */
public class LKCustomTipMessage extends Message {

    public LKCustomTipMessage(LKMessage message) {
        this.message = message;
    }

    public LKCustomTipMessage(JSONObject jsonObject) {
        // A plain tip uses msg_type 7.
        this(jsonObject, 7);
    }

    /** A pushed line of the given msg_type, shown as a tip in the open chat. */
    protected LKCustomTipMessage(JSONObject jsonObject, int msgType) {
        message = new LKMessage();
        message.setMsg_type(msgType);
        message.setState(LKMessageStatus.SendSucc);
        // An absent uid gives 0.
        message.setFrom_uid(jsonObject.optLong("uid"));
        message.setTo_uid(jsonObject.optLong("to_uid", PreferenceManager.getInstance().getUserId()));
        // e.g. uid equal to the current user with to_uid 9 gives msg_uid 9; otherwise msg_uid is
        // the sender.
        message.setMsg_uid(message.getFrom_uid() == PreferenceManager.getInstance().getUserId() ? message.getTo_uid() : message.getFrom_uid());
        message.setNickname(jsonObject.optString("nickname"));
        message.setAvatar(jsonObject.optString("avatar"));
        // genRanmdomStr runs even when msg_id is present, because the default argument is
        // evaluated first.
        String id = jsonObject.optString("msg_id", genRanmdomStr());
        message.setServer_msg_id(id);
        message.setChat_text_id(id);
        // This is the device time, since the push carries none that is read here.
        message.setTimestamp(System.currentTimeMillis());
        JSONObject data = jsonObject.optJSONObject("data");
        // The search order is data.content, then data.text, then top-level content, then top-level
        // text; e.g. data {"text":"hi"} gives "hi".
        String content = data != null ? data.optString("content", data.optString("text")) : "";
        if (content.isEmpty()) content = jsonObject.optString("content", jsonObject.optString("text"));
        message.setMsg_content(content);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        // clearView is not called; the timestamp and all three panels are hidden instead.
        holder.timestamp.setVisibility(View.GONE);
        holder.leftPanel.setVisibility(View.GONE);
        holder.rightPanel.setVisibility(View.GONE);
        holder.centrePanel.setVisibility(View.GONE);
        holder.systemMessage.setVisibility(View.VISIBLE);
        holder.systemMessage.setText(message.getMsg_content());
    }

    @Override
    public void repeat(Context context) {
    }

    @Override
    public void save() {
    }

    @Override
    public String getSummary() {
        return message.getMsg_content();
    }
}
