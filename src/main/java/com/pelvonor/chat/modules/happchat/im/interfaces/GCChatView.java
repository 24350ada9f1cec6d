/*
 * Callbacks that a group chat screen implements to show a list of messages, add one message, or
 * clear all of them.
 */
package com.pelvonor.chat.modules.happchat.im.interfaces;

import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;

import java.util.List;

public interface GCChatView {

    void showMessages(List<GroupChatMessage> msg, boolean needScrollToBottom);

    void showGCMessage(GroupChatMessage msg);

    void clearAllMessage();
}
