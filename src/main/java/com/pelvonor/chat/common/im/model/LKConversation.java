/*
 * Wraps the conversation list in a chat_list object whose list field holds the rows. Either level
 * stays null until it is set.
 */
package com.pelvonor.chat.common.im.model;

import java.util.List;

/**
 * The conversation list: chat_list.list holds one LKChatMessage per conversation.
 */
public class LKConversation {
    private ChatListBean chat_list;

    public ChatListBean getChat_list() {
        return chat_list;
    }

    public void setChat_list(ChatListBean chat_list) {
        this.chat_list = chat_list;
    }

    /**
     * The inner holder of the rows. Its list is null until it is set, so readers have to check
     * both levels.
     */
    public static class ChatListBean {
        private List<LKChatMessage> list;

        public List<LKChatMessage> getList() {
            return list;
        }

        public void setList(List<LKChatMessage> list) {
            this.list = list;
        }
    }
}
