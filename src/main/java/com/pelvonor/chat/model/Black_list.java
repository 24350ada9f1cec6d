/*
 * Binds a list of User entries under the key black_list, which is null when the key is absent.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class Black_list {
    private List<User> black_list;

    public List<User> getBlack_list() {
        return black_list;
    }

    public void setBlack_list(List<User> black_list) {
        this.black_list = black_list;
    }
}
