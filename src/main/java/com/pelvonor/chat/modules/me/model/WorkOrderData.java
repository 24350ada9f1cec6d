/*
 * Wraps the question list as ListBean rows, each pairing a title with the link its page opens; the
 * outer list stays null until set.
 */
package com.pelvonor.chat.modules.me.model;

import java.util.List;

/**
 * help/list: common questions, each opening its page.
 */
public class WorkOrderData {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static nested class, so rows can be built without an outer instance.
     */
    public static class ListBean {
        private String title;
        private String link;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
