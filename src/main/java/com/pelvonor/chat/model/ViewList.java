package com.pelvonor.chat.model;

import java.util.ArrayList;

/**
 * user/info view_list: who visited me; show 0 means I may only see how many (with one avatar).
 */
public class ViewList {
    private int show;
    private String avatar;
    private String count;
    private ArrayList<User> list;

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public ArrayList<User> getList() {
        return list;
    }

    public void setList(ArrayList<User> list) {
        this.list = list;
    }
}
