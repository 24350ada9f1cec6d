/*
 * Holds ten user settings, all as ints, with a getter and setter for each and no checks on the
 * values. Every field defaults to 0, so a freshly built object reads 0 for all of them. The class
 * is serializable, so a settings object can be serialized whole.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class User_setting implements Serializable {
    /**
     * No range is enforced, so values other than 0 and 1 are stored as given. Any meaning of the
     * numbers lies with the code that reads them.
     */
    private int voice_notice;
    private int vibration_notice;
    private int video_online;
    private int voice_online;
    private int show_send_gift_log;
    private int show_gift_log;
    private int get_mass_msg;
    private int show_income;
    private int show_location;
    /**
     * Stored and returned like the other settings, with no special handling here.
     */
    private int fake_level;

    public int getVoice_notice() {
        return voice_notice;
    }

    public void setVoice_notice(int voice_notice) {
        this.voice_notice = voice_notice;
    }

    public int getVibration_notice() {
        return vibration_notice;
    }

    public void setVibration_notice(int vibration_notice) {
        this.vibration_notice = vibration_notice;
    }

    public int getVideo_online() {
        return video_online;
    }

    public void setVideo_online(int video_online) {
        this.video_online = video_online;
    }

    public int getVoice_online() {
        return voice_online;
    }

    public void setVoice_online(int voice_online) {
        this.voice_online = voice_online;
    }

    public int getShow_send_gift_log() {
        return show_send_gift_log;
    }

    public void setShow_send_gift_log(int show_send_gift_log) {
        this.show_send_gift_log = show_send_gift_log;
    }

    public int getShow_gift_log() {
        return show_gift_log;
    }

    public void setShow_gift_log(int show_gift_log) {
        this.show_gift_log = show_gift_log;
    }

    public int getGet_mass_msg() {
        return get_mass_msg;
    }

    public void setGet_mass_msg(int get_mass_msg) {
        this.get_mass_msg = get_mass_msg;
    }

    public int getShow_income() {
        return show_income;
    }

    public void setShow_income(int show_income) {
        this.show_income = show_income;
    }

    public int getShow_location() {
        return show_location;
    }

    public void setShow_location(int show_location) {
        this.show_location = show_location;
    }

    public int getFake_level() {
        return fake_level;
    }

    public void setFake_level(int fake_level) {
        this.fake_level = fake_level;
    }
}
