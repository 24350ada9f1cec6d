/*
 * Handles text messages on three paths. The sending constructor marks one Sending, and the
 * server's answer then settles it through setLKCustomTextMessageSuccess or
 * setLKCustomTextMessageFail. A push is parsed and stored at once. A stored LKMessage is wrapped
 * as it is. The push and the success answer both read data.coin_log: one entry is kept on the
 * message, and the current user's entry goes to updateMoney. showMessage renders the content with
 * emoji and the paid status.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.quavovia.huadeng.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text chat message (msg_type 1), with emoji.
 */
public class LKCustomTextMessage extends Message {
    private static final String TAG = "LKCustomTextMessage";

    public LKCustomTextMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Outgoing text to uid, not yet answered by the server.
     */
    public LKCustomTextMessage(String content, String nickname, String avatar, long uid) {
        message = new LKMessage();
        message.setMsg_type(1);
        message.setMsg_uid(uid);
        message.setTo_uid(uid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setMsg_content(content);
        message.setNickname(nickname);
        message.setAvatar(avatar);
        // Unlike the dating invite, the state starts as Sending; the ids and timestamp stay unset
        // until the answer arrives.
        message.setState(LKMessageStatus.Sending);
    }

    /**
     * Pushed text. The coin log shown is the sender's entry (a paid message shows "付费"); the
     * current user's entry refreshes the balance. The message is stored.
     */
    public LKCustomTextMessage(JSONObject jsonObject) {
        try {
            message = LKMessage.fromPush(jsonObject, 1);
            JSONObject data = jsonObject.getJSONObject("data");
            message.setMsg_content(data.optString("content"));
            // The log kept is the one under the push's uid, that is the sender's.
            message.setCoin_log(LKMessage.coinLog(data, jsonObject.getString("uid")));
            JSONObject logs = data.optJSONObject("coin_log");
            if (logs != null) {
                // Looks up the entry under the current user's id as a string, e.g. "123";
                // updateMoney receives null when that entry is absent.
                updateMoney(logs.optJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId())), PreferenceManager.getInstance().getUserId());
            }
            save();
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "LKCustomTextMessage JSONException error");
            if (message == null) message = new LKMessage();
        }
    }

    /**
     * Applies the server's answer of coin/text: ids, time and the current user's coin log.
     */
    public void setLKCustomTextMessageSuccess(JSONObject response) {
        try {
            // A missing msg throws before the state changes, so the message is stored below still
            // marked Sending.
            JSONObject msg = response.getJSONObject("msg");
            message.setState(LKMessageStatus.SendSucc);
            // The fallback argument is evaluated first, so a missing chat_text_id throws even when
            // msg_id is present.
            message.setServer_msg_id(msg.optString("msg_id", msg.getString("chat_text_id")));
            message.setChat_text_id(msg.getString("chat_text_id"));
            // A non-numeric created_at_ms throws after the state and ids are already set, and that
            // partial update is still saved.
            message.setTimestamp(Long.parseLong(msg.getString("created_at_ms")));
            String me = String.valueOf(PreferenceManager.getInstance().getUserId());
            JSONObject data = msg.optJSONObject("data");
            // For a message the current user sent, the log kept is the current user's own entry,
            // not the sender's entry from a push.
            message.setCoin_log(LKMessage.coinLog(data, me));
            JSONObject logs = data == null ? null : data.optJSONObject("coin_log");
            if (logs != null) {
                updateMoney(logs.optJSONObject(me), PreferenceManager.getInstance().getUserId());
            }
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "setLKCustomTextMessageSuccess JSONException error");
        }
        // save sits outside the try, so the row is stored whatever part of the answer failed.
        save();
    }

    public void setLKCustomTextMessageFail() {
        // The same random id fills both ids so the failed row has a key; the timestamp is the
        // device time.
        String id = genRanmdomStr();
        message.setState(LKMessageStatus.SendFail);
        message.setServer_msg_id(id);
        message.setChat_text_id(id);
        message.setTimestamp(System.currentTimeMillis());
        save();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        // The view is built on the application context, while its colour resources come from the
        // passed context.
        TextView tv = new TextView(MyApplication.applicationContext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(context.getResources().getColor(isSelf() ? R.color.white : R.color.black80));
        // MoonUtil turns the emoji tags in the content into spans.
        tv.setText(MoonUtil.makeSpannableStringTags(context, message.getMsg_content(), 0.6f, 0));
        getBubbleView(holder).addView(tv);
        showStatus(holder);
        showPayStatus(holder);
    }

    @Override
    public void repeat(Context context) {
        ((ChatActivity) context).repeatMessage(this);
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    @Override
    public String getSummary() {
        // The summary is the raw content, including any emoji tags.
        return message.getMsg_content();
    }
}
