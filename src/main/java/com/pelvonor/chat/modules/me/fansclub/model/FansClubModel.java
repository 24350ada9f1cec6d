/*
 * Holds one joined fans club: the anchor's uid and avatar, display texts, a coin value and two
 * flags, plus the user's membership in join_club_data. Everything except uid is kept as a string
 * or an object.
 */
package com.pelvonor.chat.modules.me.fansclub.model;

/**
 * A fans club I joined: its anchor, texts and my membership.
 */
public class FansClubModel {
    /**
     * uid is the only numeric field; the others, including counts and flags, are strings as given.
     */
    private int uid;
    private String avatar;
    private String title;
    private String text;
    private String text2;
    /**
     * Kept as text, so any arithmetic on it needs parsing first.
     */
    private String club_coin;
    /**
     * in_room and is_live are flags held as strings rather than booleans.
     */
    private String in_room;
    private String is_live;
    /**
     * The nested membership object, null until set.
     */
    private JoinClubData join_club_data;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getClub_coin() {
        return club_coin;
    }

    public void setClub_coin(String club_coin) {
        this.club_coin = club_coin;
    }

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    public String getIs_live() {
        return is_live;
    }

    public void setIs_live(String is_live) {
        this.is_live = is_live;
    }

    public JoinClubData getJoin_club_data() {
        return join_club_data;
    }

    public void setJoin_club_data(JoinClubData join_club_data) {
        this.join_club_data = join_club_data;
    }
}
