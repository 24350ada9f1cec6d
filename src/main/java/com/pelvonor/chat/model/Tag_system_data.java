/*
 * Groups tags in two forms. tag_system_data is a list of categories, each a TagSystemDataBean with
 * a name and its own list of Tag; tag_list is a flat ArrayList of Tag. The outer class is not
 * Serializable while the nested bean is, and both lists stay null until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Tag_system_data {
    private List<TagSystemDataBean> tag_system_data;
    private ArrayList<Tag> tag_list;

    /**
     * One tag category: its name and the tags offered in it.
     */
    public static class TagSystemDataBean implements Serializable {
        private String name;
        private List<Tag> list;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Tag> getList() {
            return list;
        }

        public void setList(List<Tag> list) {
            this.list = list;
        }
    }

    public List<TagSystemDataBean> getTag_system_data() {
        return tag_system_data;
    }

    public void setTag_system_data(List<TagSystemDataBean> tag_system_data) {
        this.tag_system_data = tag_system_data;
    }

    public ArrayList<Tag> getTag_list() {
        return tag_list;
    }

    public void setTag_list(ArrayList<Tag> tag_list) {
        this.tag_list = tag_list;
    }

}
