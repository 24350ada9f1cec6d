/*
 * Pair of a display title and a link string, stored and returned as given with no URL checks.
 */
package com.pelvonor.chat.modules.apprentice.model;

public class VipWelfareLink {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
