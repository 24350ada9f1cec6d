/*
 * Describes one comment with an int id, its text, a creation time that is already formatted as
 * text, and two User references, created_by_user and to_user.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Comment implements Serializable {
    private int id;
    private String content;
    private String created_at_text;
    private User created_by_user;
    /**
     * Both User fields default to null; because the class is Serializable, User must also be
     * Serializable, or serializing a Comment with a set user throws NotSerializableException.
     */
    private User to_user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }

    public User getCreated_by_user() {
        return created_by_user;
    }

    public void setCreated_by_user(User created_by_user) {
        this.created_by_user = created_by_user;
    }

    public User getTo_user() {
        return to_user;
    }

    public void setTo_user(User to_user) {
        this.to_user = to_user;
    }
}
