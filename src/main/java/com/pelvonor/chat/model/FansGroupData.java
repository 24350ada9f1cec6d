/*
 * Gathers the display data for one group page: the anchor's avatar and nickname, two button
 * labels, and four nested beans holding the user's membership, the group's member count and rank,
 * its intro text, and a list of active member avatars. A fifth nested type, TaskListBean, pairs a
 * title and an intro with an int percent. Every field is null until its setter runs.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * An anchor's fans group as the user sees it.
 */
public class FansGroupData {
    private String avatar;
    private String nickname;
    private String in_club_name;
    /**
     * club_coin is a String, so any arithmetic on the coin figure needs parsing first.
     */
    private String club_coin;
    /**
     * Both button labels arrive as text, and this class holds them side by side without choosing
     * between joining and updating.
     */
    private String join_club_button_text;
    private String update_club_button_text;
    /**
     * join_club_data stays null until set, so a null here shows that no membership data was
     * stored; its four fields are all Strings.
     */
    private JoinClubDataBean join_club_data;
    private ClubDataBean club_data;
    private ClubIntroBean club_intro;
    /**
     * Null until set; each entry carries only an avatar string, so no name or id is available per
     * member.
     */
    private List<ClubActUserListBean> club_act_user_list;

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

    public String getIn_club_name() {
        return in_club_name;
    }

    public void setIn_club_name(String in_club_name) {
        this.in_club_name = in_club_name;
    }

    public String getClub_coin() {
        return club_coin;
    }

    public void setClub_coin(String club_coin) {
        this.club_coin = club_coin;
    }

    public String getJoin_club_button_text() {
        return join_club_button_text;
    }

    public void setJoin_club_button_text(String join_club_button_text) {
        this.join_club_button_text = join_club_button_text;
    }

    public String getUpdate_club_button_text() {
        return update_club_button_text;
    }

    public void setUpdate_club_button_text(String update_club_button_text) {
        this.update_club_button_text = update_club_button_text;
    }

    public JoinClubDataBean getJoin_club_data() {
        return join_club_data;
    }

    public void setJoin_club_data(JoinClubDataBean join_club_data) {
        this.join_club_data = join_club_data;
    }

    public ClubDataBean getClub_data() {
        return club_data;
    }

    public void setClub_data(ClubDataBean club_data) {
        this.club_data = club_data;
    }

    public ClubIntroBean getClub_intro() {
        return club_intro;
    }

    public void setClub_intro(ClubIntroBean club_intro) {
        this.club_intro = club_intro;
    }

    public List<ClubActUserListBean> getClub_act_user_list() {
        return club_act_user_list;
    }

    public void setClub_act_user_list(List<ClubActUserListBean> club_act_user_list) {
        this.club_act_user_list = club_act_user_list;
    }

    public static class JoinClubDataBean {
        private String name;
        private String badge;
        private String club_level;
        /**
         * percent is a String here, while TaskListBean.percent is an int, so code that reads both
         * must parse this one, for example "45" to 45.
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

    public static class ClubDataBean {
        /**
         * number and rank are Strings, so ordering by them as text puts "10" before "2"; parse
         * them first.
         */
        private String number;
        private String rank;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

    }

    public static class ClubIntroBean {
        private String intro;
        private String detail_name;

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getDetail_name() {
            return detail_name;
        }

        public void setDetail_name(String detail_name) {
            this.detail_name = detail_name;
        }

    }

    /**
     * Each entry wraps a single avatar string in its own object rather than in a bare list of
     * Strings.
     */
    public static class ClubActUserListBean {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

    }

    /**
     * A static nested type with a title, an intro and an int percent that defaults to 0 when
     * unset.
     */
    public static class TaskListBean {
        private String title;
        private String intro;
        private int percent;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public int getPercent() {
            return percent;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }

    }
}
