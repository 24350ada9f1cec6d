/*
 * Builds dating-invite chat messages in three ways: locally for sending, to be settled later by
 * setLKCustomVideoSuccess or setLKCustomVideoFail; from a push, which is stored at once; or around
 * a stored LKMessage. The push and the success answer both pass their data object through parse,
 * so the card fields are read in one place. showMessage stacks the room cover above one caption
 * line joined from the left and right texts.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.widget.LinearLayout;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.ShareDatingMsgModel;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Speed dating invite (msg_type 21, data_type share_dating): the room cover with two captions.
 */
public class LKCustomShareDatingMessage extends Message {
    private static final String TAG = "LKCustomShareDatingMessage";

    public LKCustomShareDatingMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Outgoing invite to uid, not yet answered by the server.
     */
    public LKCustomShareDatingMessage(String nickname, String avatar, int uid) {
        message = new LKMessage();
        message.setMsg_type(21);
        // For an outgoing message the other party is the receiver, so msg_uid and to_uid are both
        // uid.
        message.setMsg_uid(uid);
        message.setTo_uid(uid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setNickname(nickname);
        message.setAvatar(avatar);
        // Gives getShareDatingMsg a non-null model before the server answers; no ids or timestamp
        // are set until then.
        message.setShareDatingMsg(new ShareDatingMsgModel());
    }

    public LKCustomShareDatingMessage(JSONObject jsonObject) {
        try {
            message = LKMessage.fromPush(jsonObject, 21);
            message.setShareDatingMsg(parse(jsonObject.getJSONObject("data")));
            save();
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "LKCustomShareDatingMessage JSONException error");
            if (message == null) message = new LKMessage();
        }
    }

    /**
     * optString turns missing keys into "" rather than null, so a push without bottom_text_left
     * shows an empty left caption, not the default text.
     */
    private static ShareDatingMsgModel parse(JSONObject data) {
        ShareDatingMsgModel model = new ShareDatingMsgModel();
        model.setRoom_cover(data.optString("room_cover"));
        model.setDating_id(data.optString("dating_id"));
        model.setBottom_text_left(data.optString("bottom_text_left"));
        model.setBottom_text_right(data.optString("bottom_text_right"));
        return model;
    }

    /**
     * The server's answer of user/share; its msg (when given) carries the ids, time and card.
     */
    public void setLKCustomVideoSuccess(JSONObject response) {
        message.setState(LKMessageStatus.SendSucc);
        // response can be null. A missing msg, or a msg without chat_text_id, takes the else
        // branch.
        JSONObject msg = response == null ? null : response.optJSONObject("msg");
        if (msg != null && msg.has("chat_text_id")) {
            // msg_id is preferred, and chat_text_id is used when msg_id is absent.
            message.setServer_msg_id(msg.optString("msg_id", msg.optString("chat_text_id")));
            message.setChat_text_id(msg.optString("chat_text_id"));
            // Reads the server time in milliseconds, or the device time when created_at_ms is
            // absent.
            message.setTimestamp(msg.optLong("created_at_ms", System.currentTimeMillis()));
            // The card is replaced only when the answer carries data; otherwise the empty model
            // from the sending constructor stays.
            if (msg.optJSONObject("data") != null) message.setShareDatingMsg(parse(msg.optJSONObject("data")));
        } else {
            // With no server ids, one genRanmdomStr value becomes both ids so the stored row still
            // has a key.
            String id = genRanmdomStr();
            message.setServer_msg_id(id);
            message.setChat_text_id(id);
            message.setTimestamp(System.currentTimeMillis());
        }
        // Both branches set SendSucc and both are stored.
        save();
    }

    public void setLKCustomVideoFail() {
        // The failed row gets a local random id for both ids and the device time, then it is
        // stored with SendFail.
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
        ShareDatingMsgModel model = message.getShareDatingMsg();
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.addView(MessageViews.image(context, model == null ? null : model.getRoom_cover(), 200, 150));
        // The null checks cover rows whose model or left text is null; an empty string from parse
        // passes through unchanged.
        String left = model == null || model.getBottom_text_left() == null ? "邀请你速配" : model.getBottom_text_left();
        String right = model == null || model.getBottom_text_right() == null ? "" : model.getBottom_text_right();
        card.addView(MessageViews.text(context, left + "  " + right, false));
        getBubbleView(holder).addView(card);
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
        return "[邀请速配]";
    }
}
