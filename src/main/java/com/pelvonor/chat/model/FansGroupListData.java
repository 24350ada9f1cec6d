/*
 * Holds a list of ListBean rows, one per ranked member, each with identity and display texts plus
 * two nested parts: a JoinClubDataBean with name, badge, club level and percent strings, and a
 * Ward_data object.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * One page of a fans group's member rank.
 */
public class FansGroupListData {
    /**
     * Null until set, so an empty page and an absent one differ only as an empty list versus null.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        /**
         * uid, rank and age are Strings while gender and wealth_level are ints, so an absent int
         * reads as 0 and an absent String reads as null.
         */
        private String uid;
        private String avatar;
        /**
         * rank is text, so sorting rows by it as a string places "10" before "2"; parse it to get
         * numeric order.
         */
        private String rank;
        private String title;
        private int gender;
        private String age;
        private int wealth_level;
        private String sign;
        /**
         * text and text2 are two independent display strings, and this class never sets one from
         * the other.
         */
        private String text;
        private String text2;
        private JoinClubDataBean join_club_data;
        private Ward_data ward_data;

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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText2() {
            return text2;
        }

        public void setText2(String text2) {
            this.text2 = text2;
        }

        public JoinClubDataBean getJoin_club_data() {
            return join_club_data;
        }

        public void setJoin_club_data(JoinClubDataBean join_club_data) {
            this.join_club_data = join_club_data;
        }

        public Ward_data getWard_data() {
            return ward_data;
        }

        public void setWard_data(Ward_data ward_data) {
            this.ward_data = ward_data;
        }

        /**
         * Has the same four String fields as FansGroupData.JoinClubDataBean but is a separate
         * type, so a value of one cannot be assigned to the other without copying field by field.
         */
        public static class JoinClubDataBean {
            private String name;
            private String badge;
            private String club_level;
            /**
             * percent is a String, so a value such as "45" must be parsed to 45 before it is used
             * as a number.
             */
            private String percent;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getBadge() {
                return badge;
            }

            public void setBadge(String badge) {
                this.badge = badge;
            }

            public String getClub_level() {
                return club_level;
            }

            public void setClub_level(String club_level) {
                this.club_level = club_level;
            }

            public String getPercent() {
                return percent;
            }

            public void setPercent(String percent) {
                this.percent = percent;
            }

        }
    }
}
