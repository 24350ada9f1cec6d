/*
 * Row model for a multi-type list. The int type given at construction picks the row kind, and only
 * the fields that kind uses are filled through setters; the others stay null. Every field apart
 * from type is reached through a plain getter and setter that store the value unchanged.
 */
package com.pelvonor.chat.modules.apprentice.model;

import com.pelvonor.chat.model.InviterData;
import com.pelvonor.chat.model.InviterLog;
import com.pelvonor.chat.model.InviterUser;
import com.pelvonor.chat.model.User;

import java.util.List;

/**
 * One row of the apprentice page; type is the adapter's view type.
 */
public class ApprenticeEntity {
    /**
     * Public and not final, so the adapter can read it directly and nothing stops it changing
     * after construction.
     */
    public int type;
    private User user;
    private List<String> rateInfo;
    private String inviter_code;
    private InviterUser inviter_user;
    /**
     * Camel case unlike the snake_case fields around it; each accessor follows its own field's
     * spelling.
     */
    private InviterData inviterData;
    /**
     * Counts are held as strings, so parse before doing arithmetic and expect null when unset.
     */
    private String inviter_number;
    private String inviter_son_num;
    private InviterLog inviter_log;

    /**
     * The only constructor takes just the type, so every other field starts null.
     */
    public ApprenticeEntity(int type) {
        this.type = type;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<String> getRateInfo() {
        return rateInfo;
    }

    public void setRateInfo(List<String> rateInfo) {
        this.rateInfo = rateInfo;
    }

    public String getInviter_code() {
        return inviter_code;
    }

    public void setInviter_code(String inviter_code) {
        this.inviter_code = inviter_code;
    }

    public InviterUser getInviter_user() {
        return inviter_user;
    }

    public void setInviter_user(InviterUser inviter_user) {
        this.inviter_user = inviter_user;
    }

    public InviterData getInviterData() {
        return inviterData;
    }

    public void setInviterData(InviterData inviterData) {
        this.inviterData = inviterData;
    }

    public String getInviter_number() {
        return inviter_number;
    }

    public void setInviter_number(String inviter_number) {
        this.inviter_number = inviter_number;
    }

    public String getInviter_son_num() {
        return inviter_son_num;
    }

    public void setInviter_son_num(String inviter_son_num) {
        this.inviter_son_num = inviter_son_num;
    }

    public InviterLog getInviter_log() {
        return inviter_log;
    }

    public void setInviter_log(InviterLog inviter_log) {
        this.inviter_log = inviter_log;
    }
}
