/*
 * Holds a list of tag groups under my_type_tag_data, and each TagGroup pairs a category string
 * with its UserTag list. The getter and setter keep the field's snake_case name, and every list
 * stays null until it is set.
 */
package com.pelvonor.chat.modules.userinfo.model;

import java.util.List;

public class UserTagResponse {
    private List<TagGroup> my_type_tag_data;

    /**
     * Static nested, so a group can be created without an outer response instance.
     */
    public static class TagGroup {
        private String category;
        private List<UserTag> list;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public List<UserTag> getList() {
            return list;
        }

        public void setList(List<UserTag> list) {
            this.list = list;
        }
    }

    public List<TagGroup> getMy_type_tag_data() {
        return my_type_tag_data;
    }

    public void setMy_type_tag_data(List<TagGroup> my_type_tag_data) {
        this.my_type_tag_data = my_type_tag_data;
    }

}
