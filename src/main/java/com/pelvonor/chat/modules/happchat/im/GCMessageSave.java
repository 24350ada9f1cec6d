/*
 * Turns a group chat message into a conversation-list entry and writes it through ChatRepository.
 * The entry keeps the stored sort order and draft, and the constructor counts unread messages.
 * When the unread count is non-zero it broadcasts a refresh and updates the room's unread state.
 * All work happens in the constructor, and getLKChatMessage returns the built entry, or null when
 * the message was null.
 */
package com.pelvonor.chat.modules.happchat.im;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

public class GCMessageSave {
    private LKChatMessage mChatMessage;

    public GCMessageSave(GroupChatMessage gcMessage) {
        // The one-argument form passes notify as false, which counts the message as unread and
        // allows the unread broadcast.
        this(gcMessage, false);
    }


    public GCMessageSave(GroupChatMessage gcMessage, boolean notify) {
        if (gcMessage == null) {
            return;
        }
        this.mChatMessage = new LKChatMessage();
        this.mChatMessage.setConversation_type(1);
        this.mChatMessage.setUid(gcMessage.getGroupchat_id());
        this.mChatMessage.setNickname(gcMessage.getGroupchat_name());
        this.mChatMessage.setLast_msg(new LKChatMessage.LastMsgBean());
        this.mChatMessage.getLast_msg().setContent(LkMessageUtil.getLastMessageSummary(gcMessage));
        // created_at_ms must parse as a long; it becomes both the last time and the update time,
        // and Long.parseLong throws otherwise.
        this.mChatMessage.setLast_time(Long.parseLong(gcMessage.getCreated_at_ms()));
        this.mChatMessage.setUpdated_at(Long.parseLong(gcMessage.getCreated_at_ms()));
        this.mChatMessage.setSendScuess(gcMessage.getState() == LKMessageStatus.SendSucc);
        com.pelvonor.chat.db.models.LKChatMessage chatMessageDboject
                = ChatRepository.getInstance().queryChatMessage(this.mChatMessage.getUid());

        // Unreads are set only for messages from other users. For example, a stored count of 2
        // with notify false becomes 3, stays 2 with notify true, and drops to 0 if the top
        // activity is this chat.
        if (gcMessage.getData().getUser().getId() != PreferenceManager.getInstance().getUserId()) {
            if (chatMessageDboject != null) {
                this.mChatMessage
                        .setUnreads(
                                OtherUtils.getTopActivityIsChating(this.mChatMessage.getUid()) ? 0 : chatMessageDboject.getUnreads() + (notify ? 0 : 1));
            } else {
                this.mChatMessage.setUnreads(OtherUtils.getTopActivityIsChating(this.mChatMessage.getUid()) ? 0 : (notify ? 0 : 1));
            }
        }
        // A non-zero group id gives a sortable user entry that keeps the stored sort and draft; id
        // 0 gives a system entry with sort 9999999, no sorting and the logo avatar from the asset
        // host.
        if (gcMessage.getGroupchat_id() != 0) {
            if (chatMessageDboject != null) {
                this.mChatMessage.setSort(chatMessageDboject.getSort());
                this.mChatMessage.getLast_msg().setDraft(chatMessageDboject.getDraft());
            }

            this.mChatMessage.setCan_sort(true);
            this.mChatMessage.setChat_type("user");
            this.mChatMessage.setAvatar(gcMessage.getGroupchat_avatar());
        } else {
            this.mChatMessage.setChat_type("system");
            this.mChatMessage.setSort(9999999);
            this.mChatMessage.setCan_sort(false);
            this.mChatMessage.setAvatar(ApiUtils.getAssetHost() + "assets/logo/128.png");
        }

        // The repository's last time is updated only when the message state is SendSucc.
        if (mChatMessage.isSendScuess())
            ChatRepository.getInstance().updateChatMessageLastTime(String.valueOf(mChatMessage.getLast_time()));
        ChatRepository.getInstance().insertOrUpdateChatMessage(mChatMessage, null);
        // The broadcast and the room's unread update happen only when notify is false and the
        // unread count is non-zero.
        if (!notify) {
            if (mChatMessage.getUnreads() != 0) {
                Intent intent = new Intent();
                intent.setAction(BroadCastAction.ACTION_REFRESH_UNREAD);
                intent.putExtra("uid", gcMessage.getGroupchat_id());
                LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intent);
                //更新未读
                RoomController.getInstance().updateUread(gcMessage.getGroupchat_id(), true);
            }
        }
    }


    public LKChatMessage getLKChatMessage() {
        return mChatMessage;
    }
}
