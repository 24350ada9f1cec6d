/*
 * Holds the rules text plus a list of ListBean rows, one per ranked user, each with display
 * fields, a button label and a button_click string.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * rank/diamond: the diamond ranking and its rules text.
 */
public class DiamondRankList {
    private String intro;
    /**
     * Null until set; rows keep the order in which they were given, because this class never sorts
     * them.
     */
    private List<ListBean> list;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        /**
         * uid is a String here, unlike the long uid of other models in this package, so comparing
         * it with those needs a conversion.
         */
        private String uid;
        /**
         * rank_number, score and prize_money are Strings, so sorting them as text puts "10" before
         * "9"; parse them before any numeric use.
         */
        private String rank_number;
        private String avatar;
        private String nickname;
        private String score;
        private String prize_money;
        /**
         * button_text and button_click are carried as plain Strings, and this class does not
         * interpret button_click.
         */
        private String button_text;
        private String button_click;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getRank_number() {
            return rank_number;
        }

        public void setRank_number(String rank_number) {
            this.rank_number = rank_number;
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

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getPrize_money() {
            return prize_money;
        }

        public void setPrize_money(String prize_money) {
            this.prize_money = prize_money;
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
