/*
 * Wraps a single list of strings, detail_love_data, which stays null until setDetail_love_data is
 * called.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class DetailLoveData {
    private List<String> detail_love_data;

    public List<String> getDetail_love_data() {
        return detail_love_data;
    }

    public void setDetail_love_data(List<String> detail_love_data) {
        this.detail_love_data = detail_love_data;
    }

}
