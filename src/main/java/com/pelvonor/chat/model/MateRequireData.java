/*
 * Wraps one list of strings under detail_mate_require_data. The list stays null until set, and its
 * entries are kept as given.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class MateRequireData {
    private List<String> detail_mate_require_data;

    public List<String> getDetail_mate_require_data() {
        return detail_mate_require_data;
    }

    public void setDetail_mate_require_data(List<String> detail_mate_require_data) {
        this.detail_mate_require_data = detail_mate_require_data;
    }

}
