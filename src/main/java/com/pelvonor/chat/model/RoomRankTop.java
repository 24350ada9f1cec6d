/*
 * Holds a list of User entries; with no initializer, getList returns null until setList is called.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * The room's top fans.
 */
public class RoomRankTop {
    private List<User> list;

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }

}
