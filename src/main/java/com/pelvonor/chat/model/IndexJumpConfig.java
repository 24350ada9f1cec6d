package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The index_jump entry of the live list: a card with a cover and text that jumps to a home page.
 */
public class IndexJumpConfig implements Serializable {
    public String cover;
    public String text;
    public String jump;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getJump() {
        return jump;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }
}
