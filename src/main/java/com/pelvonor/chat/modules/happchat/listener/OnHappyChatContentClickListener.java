/*
 * Callback fired with the tapped group chat message and its list position.
 */
package com.pelvonor.chat.modules.happchat.listener;

import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;

public interface OnHappyChatContentClickListener {
    void onMsgContentClick(GroupChatMessage item, int position);
}
