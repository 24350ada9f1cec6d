package com.pelvonor.chat.model;

/**
 * Answer of user/inviter-info: the inviter (master) found for an invitation code, under "data".
 */
public class InviterInfoResponse {

    private User data;

    public User getData() {
        return data;
    }

    public void setData(User data) {
        this.data = data;
    }
}
