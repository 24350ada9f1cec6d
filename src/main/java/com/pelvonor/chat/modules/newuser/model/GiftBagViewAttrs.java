/*
 * Three colour strings for one card, for the title, background and button. They are stored as
 * given, with no parsing or format check here, so a value in any other form passes through
 * unchanged.
 */
package com.pelvonor.chat.modules.newuser.model;

/**
 * Colours of a gift bag card ("#rrggbb").
 */
public class GiftBagViewAttrs {
    private String title_color;
    private String bg_color;
    private String button_color;

    public String getTitle_color() {
        return title_color;
    }

    public void setTitle_color(String title_color) {
        this.title_color = title_color;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getButton_color() {
        return button_color;
    }

    public void setButton_color(String button_color) {
        this.button_color = button_color;
    }
}
