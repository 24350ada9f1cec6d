/*
 * Holds the text for one result screen as five strings: title, content, avatar, nickname and
 * button_text. It has no logic, each field is null until set, and the class is serializable, so
 * the object can be serialized as a whole.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class TeacherWinSuccessBean implements Serializable {
    private String title;
    private String content;
    private String avatar;
    private String nickname;
    private String button_text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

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

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }
}
