/*
 * Holds one page of followed users as a plain holder. The outer object wraps a single list, and
 * each FavListBean carries one user's profile fields plus the label and click value of a button
 * shown for that user. Every member is a private field with a bare getter and setter, so nothing
 * is checked, converted or defaulted here. Unlike most neighbouring models, neither class is
 * Serializable.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * One page of the users the anchor follows, with the PK invite button state.
 */
public class FavListData {
    /**
     * Starts as null, not as an empty list, so a caller must null-check before iterating when a
     * page arrives without this list.
     */
    private List<FavListBean> fav_list;

    public List<FavListBean> getFav_list() {
        return fav_list;
    }

    public void setFav_list(List<FavListBean> fav_list) {
        this.fav_list = fav_list;
    }

    /**
     * One followed user. gender and wealth_level are ints that read 0 when unset. age, in_room and
     * is_live are strings, so any test on them is a string comparison, for example
     * "1".equals(in_room), which is also false when the value is null.
     */
    public static class FavListBean {
        private String uid;
        private String avatar;
        private String nickname;
        private int gender;
        private String age;
        private int wealth_level;
        private String sign;
        private String in_room;
        private String is_live;
        /**
         * button_text is the label and button_click a separate string kept beside it; this class
         * never interprets either one.
         */
        private String button_text;
        private String button_click;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public int getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(int wealth_level) {
            this.wealth_level = wealth_level;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getIn_room() {
            return in_room;
        }

        public void setIn_room(String in_room) {
            this.in_room = in_room;
        }

        public String getIs_live() {
            return is_live;
        }

        public void setIs_live(String is_live) {
            this.is_live = is_live;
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

    }
}
