/*
 * Holds one task entry entirely as strings: id, text, intro, prize_intro, pic, style, is_finish,
 * action and link. No field is parsed or checked, so values such as id stay text, and each field
 * is null until its setter runs.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Task implements Serializable {
    private String id;
    private String text;
    private String intro;
    private String prize_intro;
    private String pic;
    private String style;
    /**
     * A String rather than a boolean, so code testing it compares text values. Null means it was
     * never set.
     */
    private String is_finish;
    /**
     * action and link are kept side by side with no rule tying them, so either may be set without
     * the other.
     */
    private String action;
    private String link;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPrize_intro() {
        return prize_intro;
    }

    public void setPrize_intro(String prize_intro) {
        this.prize_intro = prize_intro;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getIs_finish() {
        return is_finish;
    }

    public void setIs_finish(String is_finish) {
        this.is_finish = is_finish;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
