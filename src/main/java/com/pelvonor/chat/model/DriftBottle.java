/*
 * Uses one bean type, BottleBean, for both answers, so a caller reads bottle or list according to
 * the request it made and must expect the other field to be null.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * A drift bottle: bottle/find answers one picked bottle ("bottle"), bottle/list a page of the
 * user's own bottles ("list"). Each carries its writer, the text and when it was thrown
 * (created_at, seconds).
 */
public class DriftBottle {
    private BottleBean bottle;
    /**
     * Null until set, so an answer without a list leaves this null rather than empty; check it
     * before iterating.
     */
    private List<BottleBean> list;

    public BottleBean getBottle() {
        return bottle;
    }

    public void setBottle(BottleBean bottle) {
        this.bottle = bottle;
    }

    public List<BottleBean> getList() {
        return list;
    }

    public void setList(List<BottleBean> list) {
        this.list = list;
    }

    public static class BottleBean {
        /**
         * id is a String while uid is a long; they identify the bottle and its writer separately
         * and must not be swapped.
         */
        private String id;
        private long uid;
        private String nickname;
        private String avatar;
        /**
         * gender and age are ints that default to 0 when absent, so a 0 cannot be told apart from
         * a missing value.
         */
        private int gender;
        private int age;
        private String content;
        /**
         * created_at counts seconds, so it must be multiplied by 1000 before use with
         * java.util.Date or System.currentTimeMillis; for example, 1,000,000 seconds becomes
         * 1,000,000,000 ms.
         */
        private long created_at;
        private int reply_count;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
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

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public int getReply_count() {
            return reply_count;
        }

        public void setReply_count(int reply_count) {
            this.reply_count = reply_count;
        }
    }
}
