/*
 * Parses a PK invitation into the two anchors and a timeout. Nested from_user and to_user objects
 * are mapped straight onto PKUser.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;

/**
 * PK_APPLY: an anchor (from_user) invites another (to_user) to a PK, answered within timeout
 * seconds.
 */
public class PKApplyEntity extends CommonChatEntity {

    private PKUser from_user;
    private PKUser to_user;
    private int timeout;

    /**
     * Fields parsed before an exception keep their values, and later ones stay null or 0. A
     * missing key also gives null for a user or 0 for timeout.
     */
    public PKApplyEntity(UIType uiType, String type, String data) {
        super(uiType, type, data);
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            from_user = jsonObject.getObject("from_user", PKUser.class);
            to_user = jsonObject.getObject("to_user", PKUser.class);
            timeout = jsonObject.getIntValue("timeout");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PKUser getFrom_user() {
        return from_user;
    }

    public PKUser getTo_user() {
        return to_user;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Plain bean that fastjson fills by property name; the same type is reused by PKRefuseEntity.
     */
    public static class PKUser {
        /**
         * uid is kept as a string, exactly as mapped from the JSON.
         */
        private String uid;
        private String nickname;
        private String avatar;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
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
    }
}
