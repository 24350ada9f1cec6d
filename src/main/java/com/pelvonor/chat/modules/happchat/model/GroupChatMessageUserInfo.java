/*
 * Sender details carried inside a message's data. The gift constructor sets id, nickname, gender
 * and noble_level from local preferences. Messages parsed from JSON get whatever the payload
 * carries, and any field left unset stays null, or 0 for id.
 */
package com.pelvonor.chat.modules.happchat.model;

import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;

import java.io.Serializable;

public class GroupChatMessageUserInfo implements Serializable {

    private String avatar;
    private String nickname;
    /**
     * A primitive long, so a missing id reads as 0, and GCMsgClickListener would then pass "0" as
     * the uid extra.
     */
    private long id;
    private String wealth_level;
    private String live_level;
    /**
     * Gender and levels are kept as text; the gift constructor turns the preference value into a
     * string before storing it.
     */
    private String gender;
    /**
     * Nested objects that stay null unless they are set or present in the JSON.
     */
    private Vip_data vip_data;
    private String noble_level;
    private String age;
    private Ward_data ward_data;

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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(String wealth_level) {
        this.wealth_level = wealth_level;
    }

    public String getLive_level() {
        return live_level;
    }

    public void setLive_level(String live_level) {
        this.live_level = live_level;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public Ward_data getWard_data() {
        return ward_data;
    }

    public void setWard_data(Ward_data ward_data) {
        this.ward_data = ward_data;
    }
}
