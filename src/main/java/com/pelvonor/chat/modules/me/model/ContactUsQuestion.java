/*
 * Holds one ticket of the ticket list: its id, title, and display texts for status and creation
 * time.
 */
package com.pelvonor.chat.modules.me.model;

/**
 * One ticket of ticket/list.
 */
public class ContactUsQuestion {
    /**
     * A string id, passed to the detail screen as the "id" extra.
     */
    private String id;
    private String title;
    /**
     * The status and time fields are strings ready to show, not codes or timestamps.
     */
    private String status_text;
    private String created_at_text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }
}
