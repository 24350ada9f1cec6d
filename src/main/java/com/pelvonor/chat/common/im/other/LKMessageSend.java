package com.pelvonor.chat.common.im.other;

import android.content.Context;

import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomTextMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;

/**
 * Records a text the server has already delivered (a mass message) in my chat with that user: the
 * message is stored as sent and the conversation list gets it as its last message.
 */
public class LKMessageSend {
    private static LKMessageSend instance;

    public static synchronized LKMessageSend getInstance() {
        if (instance == null) {
            instance = new LKMessageSend();
        }
        return instance;
    }

    public void sendCustomTextMessage(Context context, String content, int uid, String nickname, String avatar) {
        LKCustomTextMessage textMessage = new LKCustomTextMessage(content, nickname, avatar, uid);
        LKMessage message = textMessage.getMessage();
        String id = textMessage.genRanmdomStr();
        message.setState(LKMessageStatus.SendSucc);
        message.setServer_msg_id(id);
        message.setChat_text_id(id);
        message.setTimestamp(System.currentTimeMillis());
        textMessage.save();
        LKMessageEvent.getInstance().onNewMessage(message);
        LKChatMessageEvent.getInstance().onNewMessage(new LKMessageSave(message).getLKChatMessage());
    }
}
