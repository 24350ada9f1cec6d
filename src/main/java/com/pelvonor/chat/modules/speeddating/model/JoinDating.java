/*
 * Mutable card bean with no logic: every accessor reads or writes its field unchanged. String
 * fields stay null when not set and int fields default to 0. The speed-dating history dialog draws
 * the avatar and nickname from this bean and passes the id to its call listener.
 */
package com.pelvonor.chat.modules.speeddating.model;

import java.util.ArrayList;

/**
 * A speed-dating card (room/join-dating*): the woman's profile, price and stream.
 */
public class JoinDating {
    /**
     * id is a string while home_id is an int. The history dialog hands this id, unchanged, to
     * OnCallListener.onCall.
     */
    private String id;
    /**
     * An int, so it reads 0 when not set rather than null.
     */
    private int home_id;
    private String nickname;
    /**
     * A path, not a full address: the history dialog passes it through OtherUtils.getFileUrl
     * before loading it.
     */
    private String avatar;
    private String room_enter_cover;
    /**
     * Held as an int rather than a boolean; 0 when not set.
     */
    private int is_fav;
    private String city;
    /**
     * Age and height are held as text, so they must be parsed before comparing or sorting.
     */
    private String age;
    private String detail_height;
    private String job;
    private String sign;
    /**
     * Prices and the discount are strings; parse them before any arithmetic.
     */
    private String video_chat_price;
    private String bottom_price_text;
    private String chat_noble_discount;
    /**
     * Play address kept as a string; null when not set.
     */
    private String dating_play_url;
    private String mic;
    /**
     * An int, 0 when not set.
     */
    private int dating_next_time;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only an ArrayList. It is null,
     * not empty, until set.
     */
    private ArrayList<String> dating_server_topic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHome_id() {
        return home_id;
    }

    public void setHome_id(int home_id) {
        this.home_id = home_id;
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

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getVideo_chat_price() {
        return video_chat_price;
    }

    public void setVideo_chat_price(String video_chat_price) {
        this.video_chat_price = video_chat_price;
    }

    public String getBottom_price_text() {
        return bottom_price_text;
    }

    public void setBottom_price_text(String bottom_price_text) {
        this.bottom_price_text = bottom_price_text;
    }

    public String getChat_noble_discount() {
        return chat_noble_discount;
    }

    public void setChat_noble_discount(String chat_noble_discount) {
        this.chat_noble_discount = chat_noble_discount;
    }

    public String getDating_play_url() {
        return dating_play_url;
    }

    public void setDating_play_url(String dating_play_url) {
        this.dating_play_url = dating_play_url;
    }

    public String getMic() {
        return mic;
    }

    public void setMic(String mic) {
        this.mic = mic;
    }

    public int getDating_next_time() {
        return dating_next_time;
    }

    public void setDating_next_time(int dating_next_time) {
        this.dating_next_time = dating_next_time;
    }

    public ArrayList<String> getDating_server_topic() {
        return dating_server_topic;
    }

    public void setDating_server_topic(ArrayList<String> dating_server_topic) {
        this.dating_server_topic = dating_server_topic;
    }

}
