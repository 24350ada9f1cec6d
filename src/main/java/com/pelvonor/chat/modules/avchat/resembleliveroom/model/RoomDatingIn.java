/*
 * Holds the peer's profile and room details for the call screen: identity, favourite flag,
 * location text, signature, room icons, announcement and chat topics. It is a plain bean without
 * logic, so every field is null until filled. Flags and counts are kept as strings, and callers
 * convert them.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.model;

import java.util.List;
import com.pelvonor.chat.model.RoomIcon;

/**
 * The peer's side of a call as room/dating-in answers it.
 */
public class RoomDatingIn {
    private String id;
    private String nickname;
    private String avatar;
    private String gender;
    /**
     * The favourite flag is a String, not a boolean, so compare it against the value the server
     * sends.
     */
    private String is_fav;
    private String distance_text;
    private String city;
    private String sign;
    /**
     * A string flag, left uninterpreted here.
     */
    private String room_show_check_in;
    /**
     * May be null when absent, so check before iterating.
     */
    private List<RoomIcon> room_icon_list;
    private String lucky_star;
    /**
     * The room announcement, a likely source of the roomAnn notice that AVChatMsgListPanel shows
     * first.
     */
    private String room_ann;
    /**
     * Suggested topics as plain strings, or null when absent.
     */
    private List<String> dating_chat_topic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getRoom_show_check_in() {
        return room_show_check_in;
    }

    public void setRoom_show_check_in(String room_show_check_in) {
        this.room_show_check_in = room_show_check_in;
    }

    public List<RoomIcon> getRoom_icon_list() {
        return room_icon_list;
    }

    public void setRoom_icon_list(List<RoomIcon> room_icon_list) {
        this.room_icon_list = room_icon_list;
    }

    public String getLucky_star() {
        return lucky_star;
    }

    public void setLucky_star(String lucky_star) {
        this.lucky_star = lucky_star;
    }

    public String getRoom_ann() {
        return room_ann;
    }

    public void setRoom_ann(String room_ann) {
        this.room_ann = room_ann;
    }

    public List<String> getDating_chat_topic() {
        return dating_chat_topic;
    }

    public void setDating_chat_topic(List<String> dating_chat_topic) {
        this.dating_chat_topic = dating_chat_topic;
    }

}
