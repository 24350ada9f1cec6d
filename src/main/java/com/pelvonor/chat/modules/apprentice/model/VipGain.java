/*
 * Titled list of strings. Both fields are null until set, so an absent list is null rather than
 * empty.
 */
package com.pelvonor.chat.modules.apprentice.model;

import java.util.List;

public class VipGain {
    private String title;
    private List<String> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
