/*
 * Builds and stores a conversation-list entry in its constructor; getLKChatMessage then returns
 * that entry for posting. The entry copies the party, summary and time from the message, reuses
 * the stored entry's unread count, pin order and draft, is written through ChatRepository and, for
 * an unread message from the other party, triggers an unread broadcast and a RoomController
 * update.
 */
package com.pelvonor.chat.common.im.other;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * Turns a private chat message into its conversation-list entry and stores it: the other party
 * (msg_uid) is the conversation, the message summary its last message, and a message from the
 * other party raises the unread count unless that chat is open. msg_uid 0 is the system
 * conversation, pinned on top.
 */
public class LKMessageSave {
    private LKChatMessage mChatMessage;

    public LKMessageSave(LKMessage message) {
        // With a null message nothing is built or stored and getLKChatMessage returns null.
        if (message == null) {
            return;
        }
        mChatMessage = new LKChatMessage();
        mChatMessage.setConversation_type(0);
        mChatMessage.setUid(message.getMsg_uid());
        mChatMessage.setNickname(message.getNickname());
        mChatMessage.setAvatar(message.getAvatar());
        mChatMessage.setLast_msg(new LKChatMessage.LastMsgBean());
        mChatMessage.getLast_msg().setContent(LkMessageUtil.getLastMessageSummary(message));
        mChatMessage.getLast_msg().setFrom_uid(message.getFrom_uid());
        // Only type 23 copies end_time into last_msg; other types leave data_type and end_time as
        // a new LastMsgBean has them.
        if (message.getMsg_type() == 23) {
            mChatMessage.getLast_msg().setData_type("strike_up_text");
            mChatMessage.getLast_msg().setEnd_time(message.getEnd_time());
        }
        // A timestamp of 0 counts as unset, so last_time and updated_at fall back to now.
        long time = message.getTimestamp() == 0 ? System.currentTimeMillis() : message.getTimestamp();
        mChatMessage.setLast_time(time);
        mChatMessage.setUpdated_at(time);
        mChatMessage.setSendScuess(message.getState() == LKMessageStatus.SendSucc);

        // Read before the write below, so the kept count, order and draft come from the previous
        // entry.
        com.pelvonor.chat.db.models.LKChatMessage stored = ChatRepository.getInstance().queryChatMessage(mChatMessage.getUid());
        if (message.getFrom_uid() != PreferenceManager.getInstance().getUserId()) {
            int before = stored != null ? stored.getUnreads() : 0;
            // Example: stored unreads 3 and a message from the other party gives 4, or 0 when that
            // chat is on top; a first message with no stored entry gives 1.
            mChatMessage.setUnreads(OtherUtils.getTopActivityIsChating(mChatMessage.getUid()) ? 0 : before + 1);
        } else if (stored != null) {
            mChatMessage.setUnreads(stored.getUnreads());
        }
        if (mChatMessage.getUid() != 0) {
            if (stored != null) {
                mChatMessage.setSort(stored.getSort());
                mChatMessage.getLast_msg().setDraft(stored.getDraft());
            }
            mChatMessage.setCan_sort(true);
            mChatMessage.setChat_type("user");
        } else {
            mChatMessage.setChat_type("system");
            // The system entry gets a fixed sort far above the 1 that LKConversationPresenter sets
            // for a pin.
            mChatMessage.setSort(9999999);
            mChatMessage.setCan_sort(false);
            mChatMessage.setNickname("系统消息");
            mChatMessage.setAvatar(ApiUtils.getAssetHost() + "assets/logo/128.png");
        }

        if (mChatMessage.isSendScuess())
            ChatRepository.getInstance().updateChatMessageLastTime(String.valueOf(mChatMessage.getLast_time()));
        ChatRepository.getInstance().insertOrUpdateChatMessage(mChatMessage, null);
        // The unread refresh goes out only for the other party's messages whose count ended
        // non-zero, so a message arriving in the open chat sends nothing.
        if (mChatMessage.getUnreads() != 0 && message.getFrom_uid() != PreferenceManager.getInstance().getUserId()) {
            Intent intent = new Intent();
            intent.setAction(BroadCastAction.ACTION_REFRESH_UNREAD);
            intent.putExtra("uid", mChatMessage.getUid());
            LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intent);
            RoomController.getInstance().updateUread(mChatMessage.getUid(), true);
        }
    }

    public LKChatMessage getLKChatMessage() {
        return mChatMessage;
    }
}
