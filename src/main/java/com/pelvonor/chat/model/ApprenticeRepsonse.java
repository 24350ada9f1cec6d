/*
 * Binds the list of invited users under the key inviter_user, which is null when the answer lacks
 * it.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class ApprenticeRepsonse {
    private List<Apprentice> inviter_user;

    public List<Apprentice> getInviter_user() {
        return inviter_user;
    }

    public void setInviter_user(List<Apprentice> inviter_user) {
        this.inviter_user = inviter_user;
    }
}
