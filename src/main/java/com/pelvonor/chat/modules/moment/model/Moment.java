/*
 * Serializable record of one moment: the poster's nickname and avatar, its time, share count,
 * text, a comment and its image URLs. Every field is a string or a list of strings, stored as set
 * with no parsing or checks. Being Serializable, a Moment can travel as an Intent or Bundle extra;
 * any object put in image must be serializable too.
 */
package com.pelvonor.chat.modules.moment.model;

import java.io.Serializable;
import java.util.List;

public class Moment implements Serializable {
    private String id;
    private String nickname;
    private String avatar;
    private String time;
    /**
     * Share count kept as text, so anyone doing arithmetic on it has to parse it.
     */
    private String share_num;
    private String text_content;
    private String comment;
    /**
     * Null until set, since no empty list is created here; callers should check it before
     * iterating.
     */
    private List<String> image;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getShare_num() {
        return share_num;
    }

    public void setShare_num(String share_num) {
        this.share_num = share_num;
    }

    public String getText_content() {
        return text_content;
    }

    public void setText_content(String text_content) {
        this.text_content = text_content;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

}
