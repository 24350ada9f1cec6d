package com.pelvonor.chat.modules.me.fansclub.model;

/**
 * My membership in a fans club: its name, my level and whether I wear its badge ("1").
 */
public class JoinClubData {
    private String name;
    private String club_level;
    private String badge;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClub_level() {
        return club_level;
    }

    public void setClub_level(String club_level) {
        this.club_level = club_level;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }
}
