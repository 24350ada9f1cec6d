/*
 * Holds a list of UserItem entries, each only a uid, nickname and avatar string, with plain
 * accessors and no Serializable marker.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * The data of a recommend_online push: users who just came online.
 */
public class RecommendOnLine {
    /**
     * No initializer, so getUser_list returns null until setUser_list is called; the getter
     * returns the stored list itself, not a copy.
     */
    private List<UserItem> user_list;

    public List<UserItem> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<UserItem> user_list) {
        this.user_list = user_list;
    }

    public static class UserItem {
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
