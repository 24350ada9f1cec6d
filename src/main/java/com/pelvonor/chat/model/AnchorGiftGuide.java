/*
 * Binds a guide answer: an int interval and one nested user record with id, nickname, avatar, a
 * package_luck_info text and two cover images.
 */
package com.pelvonor.chat.model;

/**
 * The anchor a new user is guided to (with the gift pack waiting in the room), and how often to
 * show the guide.
 */
public class AnchorGiftGuide {
    /**
     * A primitive int, so it reads as 0 when the answer omits it.
     */
    private int interval;
    /**
     * Null when the answer omits it, so reading any user field needs a null check first.
     */
    private UserData user_data;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public UserData getUser_data() {
        return user_data;
    }

    public void setUser_data(UserData user_data) {
        this.user_data = user_data;
    }

    /**
     * Each field is a String with no initial value, so it stays null when its key is absent.
     */
    public static class UserData {
        private String id;
        private String nickname;
        private String avatar;
        /**
         * Kept as raw text; nothing here parses it.
         */
        private String package_luck_info;
        private String room_cover;
        private String room_enter_cover;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getPackage_luck_info() {
            return package_luck_info;
        }

        public void setPackage_luck_info(String package_luck_info) {
            this.package_luck_info = package_luck_info;
        }

        public String getRoom_cover() {
            return room_cover;
        }

        public void setRoom_cover(String room_cover) {
            this.room_cover = room_cover;
        }

        public String getRoom_enter_cover() {
            return room_enter_cover;
        }

        public void setRoom_enter_cover(String room_enter_cover) {
            this.room_enter_cover = room_enter_cover;
        }
    }
}
