/*
 * Shows a greeting that arrives as a push or is loaded as an LKMessage. The JSON constructor
 * copies content, end_time and the coin log from the "data" object, then saves the message at once
 * through ChatRepository. showMessage puts a received greeting behind a tag that depends on
 * whether end_time has passed, while the summary stays fixed.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;

import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accost message (msg_type 23, data_type strike_up_text): a greeting with a gift that can be
 * answered until end_time (ms).
 */
public class LKCustomAccostMessage extends Message {
    private static final String TAG = "LKCustomAccostMessage";

    public LKCustomAccostMessage(LKMessage message) {
        this.message = message;
    }

    public LKCustomAccostMessage(JSONObject jsonObject) {
        try {
            // If fromPush succeeds but "data" or "uid" is missing, the exception skips save() and
            // keeps the partly filled message without storing it.
            message = LKMessage.fromPush(jsonObject, 23);
            JSONObject data = jsonObject.getJSONObject("data");
            message.setMsg_content(data.optString("content"));
            message.setEnd_time(data.optLong("end_time"));
            message.setCoin_log(LKMessage.coinLog(data, jsonObject.getString("uid")));
            save();
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "LKCustomAccostMessage JSONException error");
            // Makes sure message is never null, so showMessage and getSummary can run after a
            // failed parse.
            if (message == null) message = new LKMessage();
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        // Sent greetings get no tag. For received ones, an end_time still in the future gives the
        // open tag; a missing end_time reads as 0 and is always treated as expired.
        String tag = isSelf() ? "" : (message.getEnd_time() > System.currentTimeMillis() ? "[搭讪礼物] " : "[搭讪礼物已过期] ");
        getBubbleView(holder).addView(MessageViews.text(context, tag + (message.getMsg_content() == null ? "" : message.getMsg_content()), isSelf()));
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
        // The same text for sent and received greetings.
        return "[对方发来搭讪礼物]";
    }
}
