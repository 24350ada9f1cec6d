/*
 * Carries an anchor's PK card as plain text fields with getters and setters and no logic.
 */
package com.pelvonor.chat.modules.room.model;

/**
 * The anchor's PK card; pk_blood is a JSON PKBlood.
 */
public class PkInvite {
    private String avatar;
    private String nickname;
    private String live_level;
    private String pk_rule;
    /**
     * Holds a JSON string rather than an object. Per the class comment it parses into PKBlood,
     * whose now and max are ints, so a caller must parse it before reading either value.
     */
    private String pk_blood;
    private String pk_level_star;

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

    public String getLive_level() {
        return live_level;
    }

    public void setLive_level(String live_level) {
        this.live_level = live_level;
    }

    public String getPk_rule() {
        return pk_rule;
    }

    public void setPk_rule(String pk_rule) {
        this.pk_rule = pk_rule;
    }

    public String getPk_blood() {
        return pk_blood;
    }

    public void setPk_blood(String pk_blood) {
        this.pk_blood = pk_blood;
    }

    public String getPk_level_star() {
        return pk_level_star;
    }

    public void setPk_level_star(String pk_level_star) {
        this.pk_level_star = pk_level_star;
    }

}
