/*
 * Holds a titled list of reward rows. title is one string and list holds ListBean entries, each
 * with uid, nickname, avatar, date, prize_text, button_text, button_click, winner_id and
 * room_enter_cover. All values are strings, and both classes are serializable, so a whole list can
 * be serialized at once.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeacherRewardList implements Serializable {
    private String title;
    /**
     * Starts as an empty ArrayList, so getList gives size 0 instead of null when nothing was set.
     * setList replaces it with the given list as is.
     */
    private List<ListBean> list = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Every field is a String with no checks, so date stays unparsed text and no code here ties
     * winner_id to uid.
     */
    public static class ListBean implements Serializable {
        private String uid;
        private String nickname;
        private String avatar;
        private String date;
        private String prize_text;
        private String button_text;
        private String button_click;
        private String winner_id;
        private String room_enter_cover;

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

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getPrize_text() {
            return prize_text;
        }

        public void setPrize_text(String prize_text) {
            this.prize_text = prize_text;
        }

        public String getButton_text() {
            return button_text;
        }

        public void setButton_text(String button_text) {
            this.button_text = button_text;
        }

        public String getButton_click() {
            return button_click;
        }

        public void setButton_click(String button_click) {
            this.button_click = button_click;
        }

        public String getWinner_id() {
            return winner_id;
        }

        public void setWinner_id(String winner_id) {
            this.winner_id = winner_id;
        }

        public String getRoom_enter_cover() {
            return room_enter_cover;
        }

        public void setRoom_enter_cover(String room_enter_cover) {
            this.room_enter_cover = room_enter_cover;
        }
    }
}
