/*
 * Holds one task entry: an id, code, title and intro, an action string, an int gender and percent,
 * a prize intro, double text and the text, click and lock values for a button, all in a
 * Serializable object with plain accessors. It stores values only; nothing here computes progress
 * or decides what the button does.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class RoomTask implements Serializable {
    /**
     * A String here, while RoomStateInfo keeps its room id as a long.
     */
    private String id;
    private String code;
    private String title;
    private String intro;
    private String action;
    /**
     * gender and percent are the only ints and read 0 when unset; every other field is a String
     * that reads null.
     */
    private int gender;
    /**
     * Set separately from percent_text, so nothing here keeps the number and its text in step.
     */
    private int percent;
    private String percent_text;
    private String prize_intro;
    private String double_text;
    private String button_text;
    private String button_click;
    /**
     * A String, not a boolean, so a caller tests it by string comparison and must treat null as
     * unset.
     */
    private String button_lock;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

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

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getPercent_text() {
        return percent_text;
    }

    public void setPercent_text(String percent_text) {
        this.percent_text = percent_text;
    }

    public String getPrize_intro() {
        return prize_intro;
    }

    public void setPrize_intro(String prize_intro) {
        this.prize_intro = prize_intro;
    }

    public String getDouble_text() {
        return double_text;
    }

    public void setDouble_text(String double_text) {
        this.double_text = double_text;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public String getButton_click() {
        return button_click;
    }

    public void setButton_click(String button_click) {
        this.button_click = button_click;
    }

    public String getButton_lock() {
        return button_lock;
    }

    public void setButton_lock(String button_lock) {
        this.button_lock = button_lock;
    }
}
