/*
 * Holds the recruit tab's task list: a gain text, and sections that each have a title and a list
 * of entry strings.
 */
package com.pelvonor.chat.modules.me.model;

import java.util.List;

/**
 * The recruit tab's task_list: what recruiting gains and its sections of rules.
 */
public class RecruitTaskResponse {
    private String gain;
    private List<SubContent> contents;

    public String getGain() {
        return gain;
    }

    public void setGain(String gain) {
        this.gain = gain;
    }

    public List<SubContent> getContents() {
        return contents;
    }

    public void setContents(List<SubContent> contents) {
        this.contents = contents;
    }

    /**
     * One section: a title and its entries, in order.
     */
    public static class SubContent {
        private String title;
        /**
         * Entries are plain strings; the list is null until set.
         */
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
}
