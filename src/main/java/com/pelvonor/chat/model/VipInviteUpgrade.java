/*
 * Serializable holder of an invite-upgrade entry: a title and condition text, a score kept as a
 * string and a percent kept as an int, each passed through a plain getter and setter with no
 * checks.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class VipInviteUpgrade implements Serializable {
    private String title;
    private String condition;
    private String invite_score;
    /**
     * A primitive int, so an object whose percent is never set reads 0 rather than null.
     */
    private int invite_percent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getInvite_score() {
        return invite_score;
    }

    public void setInvite_score(String invite_score) {
        this.invite_score = invite_score;
    }

    public int getInvite_percent() {
        return invite_percent;
    }

    public void setInvite_percent(int invite_percent) {
        this.invite_percent = invite_percent;
    }
}
