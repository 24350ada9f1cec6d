/*
 * Holds the pop-up video-call advert: its display parameters and the user it presents. It is a
 * plain bean with no logic, and its fields are null until set.
 */
package com.pelvonor.chat.modules.avchat.model;

/**
 * The pop-up video-call advert (room/pop-video-chat).
 */
public class RoomPopVideoChat {
    private PopParamBean pop_param;
    private UserBean user;

    public PopParamBean getPop_param() {
        return pop_param;
    }

    public void setPop_param(PopParamBean pop_param) {
        this.pop_param = pop_param;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public static class PopParamBean {
        /**
         * state and interval stay strings and are never parsed here, so callers interpret and
         * convert them.
         */
        private String state;
        private String interval;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getInterval() {
            return interval;
        }

        public void setInterval(String interval) {
            this.interval = interval;
        }

    }

    /**
     * The advertised user, with a uid string, a name, an avatar and the text shown in the pop-up.
     */
    public static class UserBean {
        private String uid;
        private String nickname;
        private String avatar;
        private String content;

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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

    }

}
