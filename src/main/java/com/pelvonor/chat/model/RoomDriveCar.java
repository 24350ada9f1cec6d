/*
 * Gathers name, picture, video, animation and sound strings, an animation time, a nickname, avatar
 * and wealth level, and nested Vip_data and Ward_data objects into one Serializable object with
 * plain accessors. RoomStateInfo keeps one of these as its limo field. Nothing here derives or
 * checks a value; each setter stores what it is given.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class RoomDriveCar implements Serializable {
    private String name;
    private String ride;
    private String expensive;
    private String effect_pic;
    private String effect_mp4;
    private String animation_android;
    /**
     * animation_android_time is a long while sound_time is a String, so the two time values are
     * read differently and a caller comparing them must parse sound_time first; neither carries a
     * unit here.
     */
    private long animation_android_time;
    private String sound;
    private String sound_time;
    private String nickname;
    private String avatar;
    /**
     * Reads 0 when unset, as does animation_android_time; every String field reads null.
     */
    private int wealth_level;
    /**
     * Typed as Vip_data here, whereas RoomStateInfo declares its own vip_data as a String, so the
     * same name does not mean the same shape and the two cannot be assigned across directly.
     */
    private Vip_data vip_data;
    /**
     * Both nested objects are null until set; no defaults are created.
     */
    private Ward_data ward_data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRide() {
        return ride;
    }

    public void setRide(String ride) {
        this.ride = ride;
    }

    public String getExpensive() {
        return expensive;
    }

    public void setExpensive(String expensive) {
        this.expensive = expensive;
    }

    public String getEffect_pic() {
        return effect_pic;
    }

    public void setEffect_pic(String effect_pic) {
        this.effect_pic = effect_pic;
    }

    public String getEffect_mp4() {
        return effect_mp4;
    }

    public void setEffect_mp4(String effect_mp4) {
        this.effect_mp4 = effect_mp4;
    }

    public String getAnimation_android() {
        return animation_android;
    }

    public void setAnimation_android(String animation_android) {
        this.animation_android = animation_android;
    }

    public long getAnimation_android_time() {
        return animation_android_time;
    }

    public void setAnimation_android_time(long animation_android_time) {
        this.animation_android_time = animation_android_time;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getSound_time() {
        return sound_time;
    }

    public void setSound_time(String sound_time) {
        this.sound_time = sound_time;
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

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }

    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    public Ward_data getWard_data() {
        return ward_data;
    }

    public void setWard_data(Ward_data ward_data) {
        this.ward_data = ward_data;
    }
}
