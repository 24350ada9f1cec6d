package com.pelvonor.chat.model;

/**
 * A titled text block of the ward page (ward_privilege, ward_notice).
 */
public class WardTeQuan {
    private String title;
    private String content;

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
}
