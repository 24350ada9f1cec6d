/*
 * Builds a photo message from the current user to user, already marked SendSucc, with no network
 * call. It stores the message in ChatRepository and then announces it to both message observers.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;

/**
 * Records a private photo the server has delivered to user (by a mass send) as a sent message of
 * that user's conversation.
 */
public class PrivatePhotoAction {

    /**
     * Only the static method is meant to be used, so no instance is created.
     */
    private PrivatePhotoAction() {
    }

    public static void sendPhoto(Context context, User user, int photoId) {
        LKMessage message = new LKMessage();
        // 4 is the type this code gives a photo message; PrivateVideoAction uses 5 for videos.
        message.setMsg_type(4);
        message.setState(LKMessageStatus.SendSucc);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setTo_uid(user.getUid());
        // msg_uid is the other party, which files the message under that user's conversation.
        message.setMsg_uid(user.getUid());
        message.setNickname(user.getNickname());
        message.setAvatar(user.getAvatar());
        // With time t and uid 42 the id is "local_t_42". Two calls for the same user within one
        // millisecond would therefore share an id.
        String id = "local_" + System.currentTimeMillis() + "_" + user.getUid();
        message.setServer_msg_id(id);
        message.setChat_text_id(id);
        message.setTimestamp(System.currentTimeMillis());
        Photo photo = new Photo();
        photo.setId(photoId);
        photo.setUid(PreferenceManager.getInstance().getUserId());
        message.setPhoto(photo);
        // The insert runs before either event fires.
        ChatRepository.getInstance().insertMessages(message);
        LKMessageSave save = new LKMessageSave(message);
        // LKChatMessageEvent gets the conversation form built by LKMessageSave, while
        // LKMessageEvent gets the message itself.
        LKChatMessageEvent.getInstance().onNewMessage(save.getLKChatMessage());
        LKMessageEvent.getInstance().onNewMessage(message);
    }
}
