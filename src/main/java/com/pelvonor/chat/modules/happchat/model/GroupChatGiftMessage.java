/*
 * Builds an outgoing group chat gift message and completes it once the server confirms the send.
 * The constructor sets the GIFT_LOG type and seeds the sender from PreferenceManager.
 * setSendMessageSuccess then assigns a generated id and timestamp and attaches the coin and gift
 * logs parsed from the response.
 */
package com.pelvonor.chat.modules.happchat.model;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.modules.happchat.ChatMsgTypeEnum;

import org.json.JSONObject;

public class GroupChatGiftMessage extends GroupChatMessage {

    /**
     * Leaves data null, so setSendMessageSuccess would throw on an instance made this way unless
     * setData is called first.
     */
    public GroupChatGiftMessage() {
    }

    public GroupChatGiftMessage(int groupChatId, String groupChatName, String groupChatAvatar) {
        this.setType(ChatMsgTypeEnum.GIFT_LOG.getKey());
        this.setGroupchat_avatar(groupChatAvatar);
        this.setGroupchat_id(groupChatId);
        this.setGroupchat_name(groupChatName);

        GroupChatMessageData data = new GroupChatMessageData();
        GroupChatMessageUserInfo user = new GroupChatMessageUserInfo();
        user.setId(PreferenceManager.getInstance().getUserId());
        user.setNickname(PreferenceManager.getInstance().getUserNickName());
        user.setGender(PreferenceManager.getInstance().getUserGender() + "");
        user.setNoble_level("2");

        data.setUser(user);
        this.setData(data);
    }


    public void setSendMessageSuccess(JSONObject response) {
        // One generated value serves as both msg_id and chat_text_id, so the two match for a
        // confirmed gift.
        String msgId = genRanmdomStr();
        this.setState(LKMessageStatus.SendSucc);
        this.setCreated_at_ms(System.currentTimeMillis() + "");
        this.setMsg_id(msgId);
        this.setChat_text_id(msgId);

        // 获取金币消息
        CoinLogData coinLogData = JSON.parseObject(response.optString("coin_log"), CoinLogData.class);
        // Each log is read as a string with optString and then parsed again by fastjson before it
        // is stored on data.
        GiftLogData giftLogData = JSON.parseObject(response.optString("gift_log"), GiftLogData.class);
        this.getData().setCoin_log(coinLogData);
        this.getData().setGift_log(giftLogData);
    }
}
