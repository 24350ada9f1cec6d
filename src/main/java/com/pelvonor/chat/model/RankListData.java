/*
 * Carries a list of rank rows, a separate row for the current user and two intro strings, all set
 * and read through plain accessors. The nested ListBean is the type of every list entry and of
 * myself, so code that shows a list row can show that row as well. Neither this class nor ListBean
 * implements Serializable, unlike most of its sibling models.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * One page of a room rank, and the user's own row.
 */
public class RankListData {
    /**
     * No initializer, so getList returns null until setList is called, and callers must check
     * before iterating; the getter hands back the stored list itself.
     */
    private List<ListBean> list;
    /**
     * A separate ListBean, not an index into list; it stays null if never set.
     */
    private ListBean myself;
    private String intro;
    private String intro_name;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public ListBean getMyself() {
        return myself;
    }

    public void setMyself(ListBean myself) {
        this.myself = myself;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIntro_name() {
        return intro_name;
    }

    public void setIntro_name(String intro_name) {
        this.intro_name = intro_name;
    }

    public static class ListBean {
        private String uid;
        private String avatar;
        /**
         * rank is kept as a String, so ordering rows by it needs parsing, and nothing here checks
         * that it matches a row's position in list.
         */
        private String rank;
        private String nickname;
        /**
         * gender and wealth_level are ints that read 0 when unset, while age, text, in_room and
         * is_live are Strings that read null.
         */
        private int gender;
        private String age;
        private int wealth_level;
        private String text;
        private String in_room;
        private String is_live;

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

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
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

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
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

    }
}
