/*
 * Wraps one list of strings, detail_sex_data, which is null until its setter is called.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class DetailSexData {
    private List<String> detail_sex_data;

    public List<String> getDetail_sex_data() {
        return detail_sex_data;
    }

    public void setDetail_sex_data(List<String> detail_sex_data) {
        this.detail_sex_data = detail_sex_data;
    }

}
