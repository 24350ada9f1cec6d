/*
 * Wraps the invite log as a single list of InviterLog entries, which stays null until set.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class InviteLogList {
    private List<InviterLog> inviter_log;

    public List<InviterLog> getInviter_log() {
        return inviter_log;
    }

    public void setInviter_log(List<InviterLog> inviter_log) {
        this.inviter_log = inviter_log;
    }
}
