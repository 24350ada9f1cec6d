/*
 * Holds one row of the conversation list, with plain getters and setters for each field and a
 * nested LastMsgBean for the preview. Identity rests only on uid: equals and hashCode ignore every
 * other field, so two snapshots of the same conversation count as one item in lists and hash sets.
 */
package com.pelvonor.chat.common.im.model;

/**
 * One entry of the conversation list: the other user (or group, conversation_type 1) with the last
 * message, its time, the unread count and the pin order (sort &gt; 0 is pinned; system entries
 * cannot be re-sorted). Two entries are the same conversation when their uid matches.
 */
public class LKChatMessage {
    /**
     * The only field that identity depends on. Changing it on an item already held in a HashSet or
     * HashMap leaves that item in the wrong bucket.
     */
    private long uid;
    private String nickname;
    private String avatar;
    private LastMsgBean last_msg;
    private long last_time;
    /**
     * The unread counter for this conversation. It can change without changing identity, so an
     * updated copy replaces the old one in a list by equality.
     */
    private int unreads;
    /**
     * Pin order. Per the class comment, a value above 0 means pinned.
     */
    private int sort;
    private boolean can_sort;
    private String chat_type;
    private long updated_at;
    /**
     * 1 marks a group conversation.
     */
    private int conversation_type;
    /**
     * Keeps its spelling as it stands, and the getter and setter follow the same spelling.
     */
    private boolean sendScuess;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public LastMsgBean getLast_msg() {
        return last_msg;
    }

    public void setLast_msg(LastMsgBean last_msg) {
        this.last_msg = last_msg;
    }

    public long getLast_time() {
        return last_time;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    public int getUnreads() {
        return unreads;
    }

    public void setUnreads(int unreads) {
        this.unreads = unreads;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isCan_sort() {
        return can_sort;
    }

    public void setCan_sort(boolean can_sort) {
        this.can_sort = can_sort;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public int getConversation_type() {
        return conversation_type;
    }

    public void setConversation_type(int conversation_type) {
        this.conversation_type = conversation_type;
    }

    public boolean isSendScuess() {
        return sendScuess;
    }

    public void setSendScuess(boolean sendScuess) {
        this.sendScuess = sendScuess;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares uid alone. Entries for uid 42 with different unread counts are equal, and a
        // HashSet keeps whichever was added first. A null argument fails instanceof and gives
        // false.
        return obj instanceof LKChatMessage && ((LKChatMessage) obj).uid == uid;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal entries always share a hash
        // code.
        return Long.hashCode(uid);
    }

    /**
     * The preview of the last message; data_type, from_uid and end_time (ms) mark an accost
     * message that is still open.
     */
    public static class LastMsgBean {
        /**
         * The preview text of the last message.
         */
        private String content;
        /**
         * A separate slot from content, holding unsent input for this conversation.
         */
        private String draft;
        private String data_type;
        private long from_uid;
        /**
         * In milliseconds, the same unit as System.currentTimeMillis(), so it can be compared
         * directly with the current time.
         */
        private long end_time;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDraft() {
            return draft;
        }

        public void setDraft(String draft) {
            this.draft = draft;
        }

        public String getData_type() {
            return data_type;
        }

        public void setData_type(String data_type) {
            this.data_type = data_type;
        }

        public long getFrom_uid() {
            return from_uid;
        }

        public void setFrom_uid(long from_uid) {
            this.from_uid = from_uid;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }
    }
}
