/*
 * Wraps one InvitationData under a data field, which stays null until set.
 */
package com.pelvonor.chat.model;

public class InvitationInfoResponse {
    private InvitationData data;

    public InvitationData getData() {
        return data;
    }

    public void setData(InvitationData data) {
        this.data = data;
    }
}
