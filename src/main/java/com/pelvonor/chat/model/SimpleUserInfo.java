/*
 * Holds one user's profile fields for list display, with identity decided by the numeric id alone.
 * Most fields are Strings, including age, in_room and is_online, so callers read them as text; id
 * and is_video_auth are ints. equals and hashCode both use only id, which lets hash-based
 * collections and contains checks treat two records as one user.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A user as the same-city and dating lists show them.
 */
public class SimpleUserInfo implements Serializable {
    /**
     * The only field that equals and hashCode read. An unset id is 0, so all records never given
     * an id compare equal to each other.
     */
    private int id;
    /**
     * A separate String id that plays no part in equality: two records with the same uid but ids 3
     * and 4 are different.
     */
    private String uid;
    private String avatar;
    private String nickname;
    private String sign;
    private String job;
    private String age;
    private String detail_height;
    private String distance_text;
    private String in_room;
    private String in_room_text;
    private String room_cover;
    /**
     * Kept as an int while is_online is a String, so the two status fields are read differently.
     */
    private int is_video_auth;
    private String auth_video_filename;
    private String is_online;
    private String last_online_at_text;
    private String video_chat_price_text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getDetail_height() {
        return detail_height;
    }

    public void setDetail_height(String detail_height) {
        this.detail_height = detail_height;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    public String getIn_room_text() {
        return in_room_text;
    }

    public void setIn_room_text(String in_room_text) {
        this.in_room_text = in_room_text;
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public int getIs_video_auth() {
        return is_video_auth;
    }

    public void setIs_video_auth(int is_video_auth) {
        this.is_video_auth = is_video_auth;
    }

    public String getAuth_video_filename() {
        return auth_video_filename;
    }

    public void setAuth_video_filename(String auth_video_filename) {
        this.auth_video_filename = auth_video_filename;
    }

    public String getIs_online() {
        return is_online;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    public String getLast_online_at_text() {
        return last_online_at_text;
    }

    public void setLast_online_at_text(String last_online_at_text) {
        this.last_online_at_text = last_online_at_text;
    }

    public String getVideo_chat_price_text() {
        return video_chat_price_text;
    }

    public void setVideo_chat_price_text(String video_chat_price_text) {
        this.video_chat_price_text = video_chat_price_text;
    }

    /**
     * The lists drop a user they already hold: two entries are the same user when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null and for other types, so equals(null) returns false, while
        // subclass instances can pass. Example: records with id 7 and nicknames A and B are equal.
        return o instanceof SimpleUserInfo && id == ((SimpleUserInfo) o).id;
    }

    @Override
    public int hashCode() {
        // Returns id itself, so equal records (same id) always hash alike; id 7 hashes to 7.
        return id;
    }
}
