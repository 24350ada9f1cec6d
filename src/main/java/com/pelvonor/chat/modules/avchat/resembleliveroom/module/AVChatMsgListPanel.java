/*
 * Builds the text lines of a call's message list. The constructor shows the room notice first;
 * after that, JSON messages passed in through onNewMsg add text and gift lines, and
 * showLocalGiftEffect adds gifts sent from this device. When a gift log created by this user
 * carries coin data, the values go to the listener. unInit drops the list view and the listener,
 * after which both entry points add nothing.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.module;

import android.app.Activity;
import android.text.TextUtils;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatMessageListView;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The message list of a call: the notice first, then texts and gifts of the dating topic and the
 * gifts sent from here.
 */
public class AVChatMsgListPanel {
    private final Activity activity;
    private AVChatMessageListView messageListView;
    private OnChatEntityListener onChatEntityListener;

    public interface OnChatEntityListener {
        void onCoins(long balance, long decToNum);
    }

    /**
     * The notice is added only when it is non-empty.
     */
    public AVChatMsgListPanel(Activity activity, String roomId, AVChatMessageListView messageListView, String roomAnn) {
        this.activity = activity;
        this.messageListView = messageListView;
        if (!TextUtils.isEmpty(roomAnn)) messageListView.addMessage(roomAnn);
    }

    public void setOnChatEntityListener(OnChatEntityListener onChatEntityListener) {
        this.onChatEntityListener = onChatEntityListener;
    }

    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        // A null gift or a panel that has been uninitialised shows nothing.
        if (giftChatEntity == null || messageListView == null) return;
        RoomGiftsManager.getInstance().startMyGiftInfo(giftChatEntity.getGiftModel());
        // The line reads "<sender> 送出 <gift> x<number>", for example "Tom 送出 Rose x3".
        messageListView.addMessage(giftChatEntity.getGiftModel().getFrom_nickname() + " 送出 "
                + giftChatEntity.getGiftModel().getGift_name() + " x" + giftChatEntity.getGiftModel().getNumber());
    }

    /**
     * room_text shows its text; gift_log shows the gift and reports this user's new balance.
     */
    void onNewMsg(String data) {
        // Does nothing after unInit or without an activity.
        if (messageListView == null || activity == null) return;
        try {
            JSONObject json = new JSONObject(data);
            String type = json.optString("type");
            // The type match ignores case; any other type is dropped without a trace.
            if ("room_text".equalsIgnoreCase(type)) {
                JSONObject d = json.optJSONObject("data");
                if (d != null) messageListView.addMessage(d.optString("nickname") + "：" + d.optString("content"));
            } else if ("gift_log".equalsIgnoreCase(type)) {
                // For gift_log, data is an array whose entries can each hold a gift_log object and
                // a coin_log object.
                JSONArray list = json.optJSONArray("data");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject giftLog = list.getJSONObject(i).optJSONObject("gift_log");
                    JSONObject coinLog = list.getJSONObject(i).optJSONObject("coin_log");
                    // Entries without a gift_log object are skipped.
                    if (giftLog == null) continue;
                    // When number is missing, the count defaults to 1.
                    messageListView.addMessage(giftLog.optString("user_nickname") + " 送出 " + giftLog.optString("name") + " x" + giftLog.optInt("number", 1));
                    // Coins are reported only when coin data is present, a listener is set and the
                    // gift's created_by matches this user's id. The has_coins and send_time values
                    // are passed to onCoins.
                    if (coinLog != null && onChatEntityListener != null
                            && giftLog.optLong("created_by") == PreferenceManager.getInstance().getUserId()) {
                        onChatEntityListener.onCoins(coinLog.optLong("has_coins"), coinLog.optLong("send_time"));
                    }
                }
            }
        } catch (Exception e) {
            // Any JSON error, including a bad entry partway through the array, stops the rest of
            // this message without crashing.
            e.printStackTrace();
        }
    }

    public void unInit() {
        messageListView = null;
        onChatEntityListener = null;
    }
}
