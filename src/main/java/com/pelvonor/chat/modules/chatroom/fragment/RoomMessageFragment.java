package com.pelvonor.chat.modules.chatroom.fragment;

import com.tencent.qcloud.timchat.ui.ConversationFragment;

/**
 * The user's conversations, opened over the room without leaving it.
 */
public class RoomMessageFragment extends ConversationFragment {

    /**
     * Reloads the conversations before the panel is shown again.
     */
    public void refreshData() {
        loadData();
    }
}
