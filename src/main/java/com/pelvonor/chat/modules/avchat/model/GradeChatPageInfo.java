/*
 * Holds the data for the post-call rating page: the rated user, a coin figure and the rating tags
 * grouped by star count. It is a plain bean made of getters and setters with no logic, so every
 * field stays null until a setter or a deserializer fills it, and the nested beans are reached
 * only through the outer object.
 */
package com.pelvonor.chat.modules.avchat.model;

import java.util.List;

/**
 * The rating page after a call (user/info grade_chat_page_info).
 */
public class GradeChatPageInfo {
    private UserInfoBean user_info;
    /**
     * Kept as a String and never parsed here; callers must convert it before doing any arithmetic.
     */
    private String chat_coins;
    /**
     * Groups the selectable tags by the star rating the user picks.
     */
    private StarTag star_tag;

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfoBean user_info) {
        this.user_info = user_info;
    }

    public String getChat_coins() {
        return chat_coins;
    }

    public void setChat_coins(String chat_coins) {
        this.chat_coins = chat_coins;
    }

    public StarTag getStar_tag() {
        return star_tag;
    }

    public void setStar_tag(StarTag star_tag) {
        this.star_tag = star_tag;
    }

    /**
     * The rated user. uid is a String here, unlike the numeric user ids used elsewhere in the call
     * code.
     */
    public static class UserInfoBean {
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

    /**
     * Holds five separate lists, one for each rating from 1 to 5 stars. Any list can be null if it
     * was never set, so check before iterating.
     */
    public static class StarTag {
        private List<TagBean> star_1;
        private List<TagBean> star_2;
        private List<TagBean> star_3;
        private List<TagBean> star_4;
        private List<TagBean> star_5;

        public List<TagBean> getStar_1() {
            return star_1;
        }

        public void setStar_1(List<TagBean> star_1) {
            this.star_1 = star_1;
        }

        public List<TagBean> getStar_2() {
            return star_2;
        }

        public void setStar_2(List<TagBean> star_2) {
            this.star_2 = star_2;
        }

        public List<TagBean> getStar_3() {
            return star_3;
        }

        public void setStar_3(List<TagBean> star_3) {
            this.star_3 = star_3;
        }

        public List<TagBean> getStar_4() {
            return star_4;
        }

        public void setStar_4(List<TagBean> star_4) {
            this.star_4 = star_4;
        }

        public List<TagBean> getStar_5() {
            return star_5;
        }

        public void setStar_5(List<TagBean> star_5) {
            this.star_5 = star_5;
        }

    }

    /**
     * A single rating tag: its id and the text shown for it, both as strings.
     */
    public static class TagBean {
        private String id;
        private String content;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

    }

}
